/*
 * Mutable holder for one class: its id, name, number and avatar, its school, its student count and
 * the head teacher's details.
 */
package com.torreto.lexue.student.Model;

public class ClassesModel {
    private int id;
    private String name;
    /**
     * Kept as a String, so leading zeros or letters stay exactly as given.
     */
    private String number;
    private String avatar;
    /**
     * The int ids stay 0 until set, and every String field stays null, so callers must handle null
     * names and avatars.
     */
    private int schoolid;
    private String schoolname;
    private String schoolcity;
    /**
     * Student count as given; nothing here keeps it in step with any list of students.
     */
    private int stu_count;
    private int teacherid;
    private String headteacher;
    private int teachersex;
    private String teacheravatar;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setSchoolid(int schoolid) {
        this.schoolid = schoolid;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public String getSchoolcity() {
        return schoolcity;
    }

    public void setSchoolcity(String schoolcity) {
        this.schoolcity = schoolcity;
    }

    public int getStu_count() {
        return stu_count;
    }

    public void setStu_count(int stu_count) {
        this.stu_count = stu_count;
    }

    public void setTeacherid(int teacherid) {
        this.teacherid = teacherid;
    }

    public String getHeadteacher() {
        return headteacher;
    }

    public void setHeadteacher(String headteacher) {
        this.headteacher = headteacher;
    }

    public void setTeachersex(int teachersex) {
        this.teachersex = teachersex;
    }

    public String getTeacheravatar() {
        return teacheravatar;
    }

    public void setTeacheravatar(String teacheravatar) {
        this.teacheravatar = teacheravatar;
    }
}
