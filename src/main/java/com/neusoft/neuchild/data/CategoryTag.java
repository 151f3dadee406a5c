package com.neusoft.neuchild.data;

import java.io.Serializable;

/**
 * A tag; in the listening group a tag stands for a series.
 */
public class CategoryTag implements Serializable {
    private String tagId;
    private String tag;
    private String seriesId;

    public String getTagId() {
        return tagId;
    }

    public String getTag() {
        return tag;
    }

    public String getSeriesId() {
        return seriesId;
    }
}
