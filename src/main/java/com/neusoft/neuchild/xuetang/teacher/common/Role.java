/*
 * Role constants, each with a fixed integer code: NONE 0, TEACHER 1, STUDENT 2.
 */
package com.neusoft.neuchild.xuetang.teacher.common;

public enum Role {
    NONE(0), TEACHER(1), STUDENT(2);
    private final int value;
    private Role(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
