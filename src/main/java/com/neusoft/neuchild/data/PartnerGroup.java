package com.neusoft.neuchild.data;

import java.util.List;

/**
 * The partners of one kind, a tag group.
 */
public class PartnerGroup extends BaseModel {
    private String groupId;
    private List<Partner> tags;

    public String getGroupId() {
        return groupId;
    }

    public List<Partner> getTags() {
        return tags;
    }
}
