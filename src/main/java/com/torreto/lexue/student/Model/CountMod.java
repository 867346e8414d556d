package com.torreto.lexue.student.Model;

import java.util.List;

/**
 * Filled by Gson from the messages reply; field names are the JSON keys.
 */
public class CountMod {
    private List<ValueBean> value;

    public List<ValueBean> getValue() {
        return value;
    }

    public static class ValueBean {
        private int isReaded;

        public int getIsReaded() {
            return isReaded;
        }
    }
}
