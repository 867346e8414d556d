/*
 * Mutable holder for one exam as listed: id, name, level, subject, question total, a finish flag,
 * a date string and the ParentBean that goes with it.
 */
package com.torreto.lexue.student.Model;

public class ExamModel {
    private int id;
    private String name;
    private int level;
    private int subject;
    /**
     * Stored as given; nothing here compares it with any question list.
     */
    private int questionTotal;
    /**
     * The accessors are isIsFinish and setIsFinish, named after the field including its is prefix.
     */
    private boolean isFinish;
    /**
     * Kept as text; nothing here parses or checks its format.
     */
    private String date;
    /**
     * The reference is stored as given, so two exams can share one ParentBean, and a change to it
     * shows in both.
     */
    private ParentBean parent;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSubject() {
        return subject;
    }

    public void setSubject(int subject) {
        this.subject = subject;
    }

    public int getQuestionTotal() {
        return questionTotal;
    }

    public void setQuestionTotal(int questionTotal) {
        this.questionTotal = questionTotal;
    }

    public boolean isIsFinish() {
        return isFinish;
    }

    public void setIsFinish(boolean isFinish) {
        this.isFinish = isFinish;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ParentBean getParent() {
        return parent;
    }

    public void setParent(ParentBean parent) {
        this.parent = parent;
    }

    /**
     * Static nested, so it can be built without an ExamModel; ExamDetilModel uses it for its
     * parent field too.
     */
    public static class ParentBean {
        private int id;
        private String realName;
        /**
         * Stored as a plain int and 0 until set; nothing here checks its range.
         */
        private int gender;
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

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
