package com.neusoft.neuchild.xuetang.teacher.data;

import java.io.Serializable;

/**
 * A message to a teacher or a student. The comments say what each value is.
 */
public class ChapterItem implements Serializable {
    /** Message id. */
    private int id;
    /** Teacher id. */
    private int rank;
    /** Homework id. */
    private int page;
    /** Title. */
    private String title;
    /** Text. */
    private String subtitle;
    /** Kind of message. */
    private int order;
    /** Time sent. */
    private String coverUrl;
    /** True while unread. */
    private boolean unlocked;
    /** True when the homework is handed in. */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
