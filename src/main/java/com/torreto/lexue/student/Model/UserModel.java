/*
 * Serializable holder for one user: id, real name, avatar, sex and type.
 */
package com.torreto.lexue.student.Model;

import java.io.Serializable;

public class UserModel implements Serializable {
    private int id;
    private String realname;
    private String avatar;
    /**
     * sex and type are plain ints stored as given; both stay 0 until set.
     */
    private int sex;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setType(int type) {
        this.type = type;
    }
}
