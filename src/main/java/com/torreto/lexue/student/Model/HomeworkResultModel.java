package com.torreto.lexue.student.Model;

import java.io.Serializable;
import java.util.List;

/**
 * Travels in Intent extras, so both lists and their elements must be serializable too.
 */
public class HomeworkResultModel implements Serializable {
    private double accuracy;
    private int time;
    private int ranking;
    private List<QuestionModel> questionlist;
    private List<KnowledgePoint> pointlist;

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    /**
     * Returns the stored reference, which is null until set.
     */
    public List<QuestionModel> getQuestionlist() {
        return questionlist;
    }

    /**
     * Keeps the caller's list reference; for serialization the list must be serializable, e.g. an ArrayList.
     */
    public void setQuestionlist(List<QuestionModel> questionlist) {
        this.questionlist = questionlist;
    }

    /**
     * Keeps the caller's list reference; for serialization the list must be serializable, e.g. an ArrayList.
     */
    public void setPointlist(List<KnowledgePoint> pointlist) {
        this.pointlist = pointlist;
    }
}
