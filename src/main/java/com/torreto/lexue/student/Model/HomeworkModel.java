/*
 * Mutable holder for one homework: id, name, difficulty, subject, type, question count, finish
 * flag, date string, the teacher as a UserModel and the question list.
 */
package com.torreto.lexue.student.Model;

import java.util.List;

public class HomeworkModel {
    private int id;
    private String name;
    private int difficult;
    private int subject;
    private int type;
    /**
     * Stored apart from questionlist, and nothing here keeps the two equal, so it can differ from
     * the list's size.
     */
    private int totalcount;
    /**
     * The accessors are isIsfinished and setIsfinished, named after the field.
     */
    private boolean isfinished;
    private String date;
    /**
     * Held by reference; setTeacher does not copy the UserModel.
     */
    private UserModel teacher;
    /**
     * setQuestionlist keeps the caller's reference, so later changes to that list show through
     * getQuestionlist.
     */
    private List<QuestionModel> questionlist;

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

    public int getDifficult() {
        return difficult;
    }

    public void setDifficult(int difficult) {
        this.difficult = difficult;
    }

    public int getSubject() {
        return subject;
    }

    public void setSubject(int subject) {
        this.subject = subject;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTotalcount() {
        return totalcount;
    }

    public void setTotalcount(int totalcount) {
        this.totalcount = totalcount;
    }

    public boolean isIsfinished() {
        return isfinished;
    }

    public void setIsfinished(boolean isfinished) {
        this.isfinished = isfinished;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public UserModel getTeacher() {
        return teacher;
    }

    public void setTeacher(UserModel teacher) {
        this.teacher = teacher;
    }

    /**
     * Returns the stored reference, which is null until set.
     */
    public List<QuestionModel> getQuestionlist() {
        return questionlist;
    }

    public void setQuestionlist(List<QuestionModel> questionlist) {
        this.questionlist = questionlist;
    }
}
