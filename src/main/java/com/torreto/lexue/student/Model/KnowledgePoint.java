/*
 * Plain data holder for a knowledge point: an id, a name, two integer ability values, a pid and a
 * list of KnowledgePoint_adapter entries, each with a getter and setter that check nothing.
 */
package com.torreto.lexue.student.Model;

import java.io.Serializable;
import java.util.List;

/**
 * For an instance with a non-empty list to serialize, the list and its KnowledgePoint_adapter
 * elements must also be serializable.
 */
public class KnowledgePoint implements Serializable {
    private int id;
    private String name;
    private int abilityOriginal;
    private int abilityUpdate;
    private int pid;
    /**
     * The setter stores and the getter returns the same list reference, so a caller's later
     * changes to that list show up here.
     */
    private List<KnowledgePoint_adapter> adapterlist;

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

    public int getAbilityOriginal() {
        return abilityOriginal;
    }

    public void setAbilityOriginal(int abilityOriginal) {
        this.abilityOriginal = abilityOriginal;
    }

    public int getAbilityUpdate() {
        return abilityUpdate;
    }

    public void setAbilityUpdate(int abilityUpdate) {
        this.abilityUpdate = abilityUpdate;
    }

    public List<KnowledgePoint_adapter> getAdapterlist() {
        return adapterlist;
    }

    public void setAdapterlist(List<KnowledgePoint_adapter> adapterlist) {
        this.adapterlist = adapterlist;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }
}
