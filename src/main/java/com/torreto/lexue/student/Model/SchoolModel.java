/*
 * Data holder for a school with an id, a name and short and full pinyin strings; four constructors
 * fill more fields in turn and leave the rest at their defaults.
 */
package com.torreto.lexue.student.Model;

import java.io.Serializable;

public class SchoolModel implements Serializable {
    private int id;
    private String name;
    private String pinyinShort;
    private String pinyinFull;
    /**
     * Leaves id at 0 and all three strings null until the setters fill them.
     */
    public SchoolModel() {
    }

    /**
     * Sets only the name; id stays 0 and both pinyin fields stay null.
     */
    public SchoolModel(String name) {
        this.name = name;
    }

    /**
     * Leaves pinyinFull null, so getPinyinFull returns null unless setPinyinFull is called later.
     */
    public SchoolModel(int id, String name, String pinyinShort) {
        this.id = id;
        this.name = name;
        this.pinyinShort = pinyinShort;
    }

    public SchoolModel(int id, String name, String pinyinShort, String pinyinFull) {
        this.id = id;
        this.name = name;
        this.pinyinShort = pinyinShort;
        this.pinyinFull=pinyinFull;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPinyinFull() {
        return pinyinFull;
    }

    public void setPinyinFull(String pinyinFull) {
        this.pinyinFull = pinyinFull;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyinShort() {
        return pinyinShort;
    }

    public void setPinyinShort(String pinyinShort) {
        this.pinyinShort = pinyinShort;
    }

}
