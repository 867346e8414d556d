package com.torreto.lexue.student.Model;

/**
 * Filled by Gson from the homework detail reply; field names are the JSON keys.
 */
public class HomeDetailMod {
    private ValueBean value;

    /**
     * Null when the reply has no value.
     */
    public ValueBean getValue() {
        return value;
    }

    public static class ValueBean {
        /**
         * Time limit in minutes.
         */
        private int time;

        public int getTime() {
            return time;
        }
    }
}
