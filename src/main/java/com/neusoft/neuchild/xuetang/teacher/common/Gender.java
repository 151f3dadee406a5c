/*
 * Gender constants, each with a fixed integer code: NONE 0, GIRL 1, BOY 2.
 */
package com.neusoft.neuchild.xuetang.teacher.common;

public enum Gender {
    NONE(0), GIRL(1), BOY(2);
    private final int value;
    private Gender(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
