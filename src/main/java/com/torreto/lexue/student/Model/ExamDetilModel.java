/*
 * Mutable holder for one exam's details and its questions, reusing ExamModel.ParentBean for the
 * parent field.
 */
package com.torreto.lexue.student.Model;

import java.util.List;

public class ExamDetilModel {
    private int id;
    private String name;
    private int level;
    private int subject;
    private int totalcount;
    /**
     * Kept as text; nothing here parses or checks its format.
     */
    private String date;
    private int questionFinish;
    private ExamModel.ParentBean parent;
    /**
     * setQuestionlist keeps the caller's reference, so later changes to that list show through
     * getQuestionlist.
     */
    private List<QuestionModel> questionlist;
    private int type;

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

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSubject(int subject) {
        this.subject = subject;
    }

    /**
     * totalcount is stored apart from questionlist, and nothing here keeps the two equal.
     */
    public void setTotalcount(int totalcount) {
        this.totalcount = totalcount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setQuestionFinish(int questionFinish) {
        this.questionFinish = questionFinish;
    }

    /**
     * Stores the reference as given, so this object and an ExamModel can share one ParentBean.
     */
    public void setParent(ExamModel.ParentBean parent) {
        this.parent = parent;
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

    /**
     * Nothing sets it, so it stays 0.
     */
    public int getType() {
        return type;
    }
}
