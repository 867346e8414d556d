package com.torreto.lexue.student.Model;

/**
 * Filled by Gson from the login reply; field names are the JSON keys.
 */
public class LoginMod {
    private ValueBean value;

    public ValueBean getValue() {
        return value;
    }

    public static class ValueBean {
        private int id;
        private String avatar;

        public int getId() {
            return id;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
