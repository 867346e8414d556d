/*
 * Holds only static fields, so the whole process shares one copy of each value.
 */
package com.torreto.lexue.student.Model;

public class Bean {
    public static String str;
    public static int classId;
    /**
     消息
     */
    public static int mesStatus;
}
