package com.neusoft.neuchild.xuetang.teacher.data;

import com.neusoft.neuchild.data.BaseModel;

import java.util.List;

/**
 * The new likes and comments on the user's moments (RequestSender model).
 */
public class MemberGroup extends BaseModel {
    /** Time of the list, sent back to ask only for newer ones. */
    private String groupName;
    /** Likes and comments, newest first. */
    private List<Member> members;

    public String getGroupName() {
        return groupName;
    }

    public List<Member> getMembers() {
        return members;
    }
}
