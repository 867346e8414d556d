/*
 * Mutable serializable holder for one push: ids of the push, its owner and a class, a title,
 * content, a dismiss flag, a type and a UserModel.
 */
package com.torreto.lexue.student.Model;

import java.io.Serializable;

/**
 * Travels in Intent extras, so the user it holds must be serializable too.
 */
public class PushModel implements Serializable {
    private int id;
    private int ownerId;
    private String title;
    private String content;
    /**
     * Read by isDismiss() and written by setDismiss(); false until set.
     */
    private boolean isDismiss;
    private int classId;
    private int type;
    /**
     * Stored by reference; UserModel is Serializable, so writing this object also writes the user.
     */
    private UserModel user;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isDismiss() {
        return isDismiss;
    }

    public void setDismiss(boolean isDismiss) {
        this.isDismiss = isDismiss;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }
}
