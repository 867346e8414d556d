package com.torreto.lexue.student.Tree;

/**
 * One row of the favourite point tree. The tree adapter reads the annotated fields by
 * reflection, so they need no accessors.
 */
public class FileBean {
    @TreeNodeId
    private int _id;
    @TreeNodePid
    private int parentId;
    @TreeNodeLabel
    private String name;

    /**
     * A parent id of 0 marks a top-level row.
     */
    public FileBean(int _id, int parentId, String name) {
        this._id = _id;
        this.parentId = parentId;
        this.name = name;
    }
}
