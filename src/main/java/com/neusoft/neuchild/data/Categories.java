package com.neusoft.neuchild.data;

import java.util.List;

/**
 * The category search page: the suggested keyword, role avatars and tag groups.
 */
public class Categories extends BaseModel {
    private String queryKeyword;
    private String queryHint;
    private List<CategoryRoleAvatar> roleAvatars;
    private List<CategoryTagGroup> tagGroups;

    /**
     * Searched for when the box is empty.
     */
    public String getQueryKeyword() {
        return queryKeyword;
    }

    public String getQueryHint() {
        return queryHint;
    }

    public List<CategoryRoleAvatar> getRoleAvatars() {
        return roleAvatars;
    }

    public List<CategoryTagGroup> getTagGroups() {
        return tagGroups;
    }
}
