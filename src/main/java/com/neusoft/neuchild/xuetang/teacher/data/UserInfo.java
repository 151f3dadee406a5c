/*
 * Holds the student shown with a recording. UserInfoStore.loadUserInfo fills it from the kept
 * student record, taking the id from its subject id and the gender from its start page.
 */
package com.neusoft.neuchild.xuetang.teacher.data;

/**
 * The signed-in student as a recording shows it: student id, name, avatar and gender (1 boy).
 */
public class UserInfo {
    private int userId;
    private String userName;
    private String avatarUrl;
    /**
     * Only the value 1 has a meaning here.
     */
    private int gender;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
