package com.torreto.lexue.student.Model;

/**
 * Filled by Gson from the homework result reply; field names are the JSON keys.
 */
public class HomeworkResultForAll {
    private ValueBean value;

    public ValueBean getValue() {
        return value;
    }

    public static class ValueBean {
        private StudentBean student;

        public StudentBean getStudent() {
            return student;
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
