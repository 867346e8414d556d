package com.torreto.lexue.student.Model;

import java.util.List;

/**
 * Filled by Gson from the user's classes reply; field names are the JSON keys.
 */
public class GetUserClassMod {
    private List<ValueBean> value;

    public List<ValueBean> getValue() {
        return value;
    }

    public static class ValueBean {
        private int id;
        /**
         * 0 means applied, anything else joined.
         */
        private int status;

        public int getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }
    }
}
