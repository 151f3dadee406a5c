/*
 * Holds two strings, set and read only through plain getters and setters. Because it is
 * Serializable, an instance can be written out and restored whole with Java serialization.
 */
package com.neusoft.neuchild.xuetang.teacher.data;

import java.io.Serializable;

/**
 * A school: its id and name.
 */
public class Credential implements Serializable {
    /** School id. */
    private String username;
    /** School name. */
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
