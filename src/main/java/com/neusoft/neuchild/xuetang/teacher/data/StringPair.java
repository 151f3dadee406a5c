package com.neusoft.neuchild.xuetang.teacher.data;

import java.io.Serializable;

/**
 * A city: its name and area id.
 */
public class StringPair implements Serializable {
    /** City name. */
    private String first;
    /** Area id. */
    private String second;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
