/*
 * Mutable holder for one option of a multi-select list: its id, its content text and whether it is
 * selected.
 */
package com.torreto.lexue.student.Model;

public class hw_multselect_Item {
    private int id;
    private String content;
    /**
     * False until setSelect(true); setSelect both sets and clears it.
     */
    private boolean select;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
