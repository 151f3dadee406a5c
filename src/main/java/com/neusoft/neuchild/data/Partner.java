package com.neusoft.neuchild.data;

import java.io.Serializable;

/**
 * A partner (publisher or author), a tag whose books can be searched.
 */
public class Partner implements Serializable {
    private String tagId;
    private String tag;
    private String tagIconUrl;

    public String getTagId() {
        return tagId;
    }

    public String getTag() {
        return tag;
    }

    public String getTagIconUrl() {
        return tagIconUrl;
    }
}
