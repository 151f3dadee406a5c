package com.neusoft.neuchild.xuetang.teacher.data;

import java.util.List;

/**
 * A page of class-circle moments.
 */
public class PackageData {
    /** Time of the page, sent back to ask for the next one. */
    private String name;
    /** The user the page was asked for. */
    private MediaResource meta;
    /** Moments. */
    private List<TaskDetail> items;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MediaResource getMeta() {
        return meta;
    }

    public void setMeta(MediaResource meta) {
        this.meta = meta;
    }

    public List<TaskDetail> getItems() {
        return items;
    }

    public void setItems(List<TaskDetail> items) {
        this.items = items;
    }
}
