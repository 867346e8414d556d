/*
 * Holds the parsed exam result: value carries one right-or-wrong flag per question and the
 * student's record with the finish time.
 */
package com.torreto.lexue.student.Model;

import java.util.List;

/**
 * Filled by Gson from the exam result reply; field names are the JSON keys.
 */
public class ExamForAllMod {
    private ValueBean value;

    public ValueBean getValue() {
        return value;
    }

    public static class ValueBean {
        /**
         * Null, not empty, when the reply has no questions key.
         */
        private List<QuestionsBean> questions;
        private StudentBean student;

        public List<QuestionsBean> getQuestions() {
            return questions;
        }

        public StudentBean getStudent() {
            return student;
        }
    }

    public static class QuestionsBean {
        /**
         * Gson fills this from the key "isRight"; a missing key leaves it false.
         */
        private boolean isRight;

        public boolean isIsRight() {
            return isRight;
        }
    }

    public static class StudentBean {
        /**
         * In seconds.
         */
        private int finishTime;

        public int getFinishTime() {
            return finishTime;
        }
    }
}
