/*
 * Mutable holder for one message: id, title, content, type, read flag, date string, a typeid with
 * its typestatus, and the sender as a UserModel.
 */
package com.torreto.lexue.student.Model;

public class MessageModel {
    private int id;
    private String title;
    private String content;
    private int type;
    /**
     * 0 means unread.
     */
    private int isRead;
    /**
     * Kept as text; nothing here parses or checks its format.
     */
    private String date;
    /**
     * typeid and typestatus are plain ints stored as given; nothing here checks them against type
     * or against each other.
     */
    private int typeid;
    private int typestatus;
    /**
     * Held by reference; setSender does not copy the UserModel.
     */
    private UserModel sender;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public int getTypestatus() {
        return typestatus;
    }

    public void setTypestatus(int typestatus) {
        this.typestatus = typestatus;
    }

    public UserModel getSender() {
        return sender;
    }

    public void setSender(UserModel sender) {
        this.sender = sender;
    }
}
