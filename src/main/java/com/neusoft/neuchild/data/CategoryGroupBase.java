/*
 * Holds the fields shared by the groups of the category search page: an id, a title, an icon and a
 * type code that tells the page which kind of group it is.
 */
package com.neusoft.neuchild.data;

import android.support.annotation.IntDef;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A group of the category search page.
 */
public class CategoryGroupBase implements Serializable {

    /**
     * 0 tags, 1 partners, 2 listening by series, 3 hot tags, 4 role avatars.
     */
    @IntDef({0, 1, 2, 3, 4})
    @Retention(RetentionPolicy.SOURCE)
    public @interface GroupType {
    }

    private String groupId;
    private String title;
    /**
     * The GroupType annotation has only SOURCE retention, so it limits values to 0 through 4 at
     * lint time; values read at run time are not checked.
     */
    @GroupType
    private int groupType;
    private String iconUrl;

    public String getGroupId() {
        return groupId;
    }

    public String getTitle() {
        return title;
    }

    @GroupType
    public int getGroupType() {
        return groupType;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
