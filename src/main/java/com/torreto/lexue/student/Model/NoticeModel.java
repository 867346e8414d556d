package com.torreto.lexue.student.Model;

import java.util.List;

/**
 * Filled by Gson from the notice reply; field names are the JSON keys.
 */
public class NoticeModel {
    private List<ValueBean> value;

    public List<ValueBean> getValue() {
        return value;
    }

    public static class ValueBean {
        private String content;
        private String url;
        private int level;
        private String date;

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }

        public int getLevel() {
            return level;
        }

        public String getDate() {
            return date;
        }
    }
}
