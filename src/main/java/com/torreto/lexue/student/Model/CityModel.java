/*
 * Plain serializable holder for one city: id, display name, a top flag and two pinyin forms of the
 * name, each set and read through paired accessors.
 */
package com.torreto.lexue.student.Model;

import java.io.Serializable;

public class CityModel implements Serializable {
    private String id;
    private String name;
    /**
     * Read by isTop() and written by setTop(), not by setIsTop(); false until set.
     */
    private boolean isTop;
    private String pinYinName;
    private String pinyinFull;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean isTop) {
        this.isTop = isTop;
    }

    public String getPinYinName() {
        return pinYinName;
    }

    public void setPinYinName(String pinYinName) {
        this.pinYinName = pinYinName;
    }

    public String getPinyinFull() {
        return pinyinFull;
    }

    public void setPinyinFull(String pinyinFull) {
        this.pinyinFull = pinyinFull;
    }
}
