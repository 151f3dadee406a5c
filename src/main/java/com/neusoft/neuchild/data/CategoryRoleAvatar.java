package com.neusoft.neuchild.data;

/**
 * A story role shown as an avatar in the store's category lists; it opens the role's series.
 */
public class CategoryRoleAvatar extends CategoryTag {
    private String avatarUrl;

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
