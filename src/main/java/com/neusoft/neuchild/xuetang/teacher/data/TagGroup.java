package com.neusoft.neuchild.xuetang.teacher.data;

import java.util.List;

/**
 * A student's hand-in: its text and picture paths or URLs.
 */
public class TagGroup extends BaseRecord {
    /** Text. */
    private String name;
    /** Pictures. */
    private List<String> tags;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
