package com.neusoft.neuchild.xuetang.teacher.data;

/**
 * The footer of a moment list: its text and whether more moments are loading.
 */
public class FlaggedItem extends BaseItem {
    /** Text shown. */
    private String name;
    /** True while more moments load. */
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
