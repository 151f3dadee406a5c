package com.neusoft.neuchild.xuetang.teacher.data;

import java.io.Serializable;

/**
 * A homework of one student, handed in or not.
 */
public class Note implements Serializable {
    /** Time it was given. */
    private String createdAt;
    /** Id of the hand-in; 0 when not handed in. */
    private int status;
    /** Homework id. */
    private int id;
    /** Homework text. */
    private String content;
    /** Homework title. */
    private String title;

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
