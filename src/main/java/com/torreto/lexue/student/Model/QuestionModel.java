/*
 * Serializable holder for one question and its result: content and url, type, level and option
 * count, a favourite flag, the knowledge point, whether it was answered right, the correct and the
 * student's answers, right and wrong counts and a date string.
 */
package com.torreto.lexue.student.Model;

import java.io.Serializable;

public class QuestionModel implements Serializable {
    private int id;
    private String content;
    private String url;
    private int type;
    private int level;
    /**
     * Stored as given; nothing here checks it against the content or the answers.
     */
    private int optionCount;
    /**
     * Read by getIsFavorite and written by setIsFavorite; false until set.
     */
    private boolean isFavorite;
    /**
     * pointid and pointname are set separately, and nothing here keeps them in step.
     */
    private int pointid;
    private String pointname;
    /**
     * Read by isRight() and written by setRight(); false until set.
     */
    private boolean isRight;
    /**
     * answer and studentAnswer are separate Strings; nothing here compares them or derives isRight
     * from them, so isRight must be set on its own.
     */
    private String answer;
    private String studentAnswer;
    /**
     * Id of the favourite entry, not of the question.
     */
    private int fav_id;
    /**
     * wrongtimes and righttimes are independent counters; neither setter rejects negative values.
     */
    private int wrongtimes;
    private int righttimes;
    /**
     * Kept as text; nothing here parses or checks its format.
     */
    private String date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getOptionCount() {
        return optionCount;
    }

    public void setOptionCount(int optionCount) {
        this.optionCount = optionCount;
    }

    public boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setPointid(int pointid) {
        this.pointid = pointid;
    }

    public String getPointname() {
        return pointname;
    }

    public void setPointname(String pointname) {
        this.pointname = pointname;
    }

    public boolean isRight() {
        return isRight;
    }

    public void setRight(boolean isRight) {
        this.isRight = isRight;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getStudentAnswer() {
        return studentAnswer;
    }

    public void setStudentAnswer(String studentAnswer) {
        this.studentAnswer = studentAnswer;
    }

    public int getFav_id() {
        return fav_id;
    }

    public void setFav_id(int fav_id) {
        this.fav_id = fav_id;
    }

    public int getWrongtimes() {
        return wrongtimes;
    }

    public void setWrongtimes(int wrongtimes) {
        this.wrongtimes = wrongtimes;
    }

    public int getRighttimes() {
        return righttimes;
    }

    public void setRighttimes(int righttimes) {
        this.righttimes = righttimes;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
