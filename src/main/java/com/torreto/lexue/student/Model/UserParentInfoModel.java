/*
 * Holds the parsed parent info reply: a result code and one value object with id, QR code, avatar,
 * gender, real name and number.
 */
package com.torreto.lexue.student.Model;

/**
 * Filled by Gson from the parent info reply; field names are the JSON keys.
 */
public class UserParentInfoModel {
    /**
     * 0 when the reply has no result key.
     */
    private int result;
    /**
     * Null when the reply has no value key, and getValue returns it as is.
     */
    private ValueBean value;

    public int getResult() {
        return result;
    }

    public ValueBean getValue() {
        return value;
    }

    public static class ValueBean {
        private int id;
        /**
         * Kept as a String; this class neither decodes nor renders it.
         */
        private String qrcode;
        private String avatar;
        private int gender;
        private String realName;
        private String number;

        public int getId() {
            return id;
        }

        public String getQrcode() {
            return qrcode;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getGender() {
            return gender;
        }

        public String getRealName() {
            return realName;
        }

        public String getNumber() {
            return number;
        }
    }
}
