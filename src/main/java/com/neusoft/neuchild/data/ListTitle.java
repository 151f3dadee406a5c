package com.neusoft.neuchild.data;

/**
 * The title row of a section in a list, and whether the section is opened out.
 */
public class ListTitle {
    private String name;
    private boolean expanded;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
