package com.torreto.lexue.student.Model;

/**
 * Filled by Gson from the class card reply; field names are the JSON keys.
 */
public class ClassCardMod {
    private int result;
    private ValueBean value;

    public int getResult() {
        return result;
    }

    public ValueBean getValue() {
        return value;
    }

    public static class ValueBean {
        private int id;

        public int getId() {
            return id;
        }
    }
}
