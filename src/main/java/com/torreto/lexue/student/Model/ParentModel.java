/*
 * Holds the parsed parents reply: a result code and a list of parent entries, each with an id, a
 * name, a number, a status and an avatar.
 */
package com.torreto.lexue.student.Model;

import java.util.List;

/**
 * Filled by Gson from the user's parents reply; field names are the JSON keys.
 */
public class ParentModel {
    /**
     * 0 when the reply has no result key.
     */
    private int result;
    /**
     * Null when the reply lacks the key, so callers should test it before iterating.
     */
    private List<ValueBean> value;

    public int getResult() {
        return result;
    }

    public List<ValueBean> getValue() {
        return value;
    }

    public static class ValueBean {
        private int id;
        private String realName;
        private String number;
        /**
         * Has a getter but no setter, unlike id, realName and number, so within this code only
         * Gson sets it.
         */
        private int status;
        private String avatar;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getRealName() {
            return realName;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public int getStatus() {
            return status;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
