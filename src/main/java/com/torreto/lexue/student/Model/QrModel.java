/*
 * Declares no fields or methods, so an instance carries no data beyond its type.
 */
package com.torreto.lexue.student.Model;

public class QrModel {
}
