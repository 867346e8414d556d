/*
 * Serializable holder for one knowledge point: its id, its name and a pid, all set and read
 * through plain accessors.
 */
package com.torreto.lexue.student.Model;

import java.io.Serializable;

public class KnowledgePoint_adapter implements Serializable {
    private int id;
    private String name;
    /**
     * A plain int that is 0 until set; nothing here checks that it names another point.
     */
    private int pid;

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

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }
}
