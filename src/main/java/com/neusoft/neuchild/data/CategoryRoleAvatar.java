package com.neusoft.neuchild.data;

/**
 * A story character's picture; it opens the character's series.
 */
public class CategoryRoleAvatar extends CategoryTag {
    private String avatarUrl;

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
