package com.torreto.lexue.student.Model;

/**
 * Filled by Gson from the push payload; field names are the JSON keys.
 */
public class PushMod {
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
