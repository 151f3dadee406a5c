package com.neusoft.neuchild.xuetang.teacher.data;

/**
 * A person of the class circle: a moment's author, someone who liked or commented, or the user.
 */
public class MediaResource extends BaseItem {
    /** Teacher or student id. */
    private int resourceId;
    /** True for a teacher. */
    private boolean enabled;
    /** Nick name. */
    private String title;
    /** Gender. */
    private int size;
    /** Class number. */
    private String thumbnail;
    /** Grade. */
    private String mimeType;
    /** Avatar URL. */
    private String url;

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
