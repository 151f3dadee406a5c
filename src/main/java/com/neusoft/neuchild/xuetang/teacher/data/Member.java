package com.neusoft.neuchild.xuetang.teacher.data;

import com.neusoft.neuchild.xuetang.teacher.common.Role;

/**
 * A like or a comment on one of the user's moments. The comments say what each value is.
 */
public class Member {
    /** Moment id. */
    private int id;
    /** Who liked or commented: teacher or student. */
    private Role role;
    /** Their avatar URL. */
    private String name;
    /** Their gender. */
    private int level;
    /** Their nick name. */
    private String email;
    /** Time. */
    private String phone;
    /** 0 comment, 1 like. */
    private int kind;
    /** Comment text. */
    private String avatarText;

    public int getId() {
        return id;
    }

    public Role getRole() {
        return role;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public int getKind() {
        return kind;
    }

    public String getAvatarText() {
        return avatarText;
    }
}
