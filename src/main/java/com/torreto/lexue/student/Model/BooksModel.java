/*
 * Holds the parsed books reply as a tree: the outer value carries a list of homework entries, and
 * each entry pairs a class and a book with an unfinished count. The beans have only getters, so
 * within this code Gson is the only writer of their fields.
 */
package com.torreto.lexue.student.Model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Filled by Gson from the books reply; field names are the JSON keys.
 */
public class BooksModel {
    private ValueBean value;

    public ValueBean getValue() {
        return value;
    }

    public static class ValueBean {
        /**
         * Null, not an empty list, when the reply has no homeworks key.
         */
        private List<HomeworksBean> homeworks;

        public List<HomeworksBean> getHomeworks() {
            return homeworks;
        }
    }

    public static class HomeworksBean {
        /**
         * Gson reads the key "clas" and also accepts "class", which cannot be a Java field name;
         * if both keys appear, the last one read wins.
         */
        @SerializedName(value = "clas", alternate = {"class"})
        private ClasBean clas;
        private BookBean book;
        /**
         * Stays 0 when the key is absent, because Gson leaves primitive fields at their defaults.
         */
        private int unfinish;

        public ClasBean getClas() {
            return clas;
        }

        public BookBean getBook() {
            return book;
        }

        public int getUnfinish() {
            return unfinish;
        }
    }

    public static class BookBean {
        private int id;
        private int index;
        private String cover;

        public int getId() {
            return id;
        }

        public int getIndex() {
            return index;
        }

        public String getCover() {
            return cover;
        }
    }

    public static class ClasBean {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
