package com.neusoft.neuchild.data;

import java.io.Serializable;

/**
 * The status part of every server answer: 200 is success, anything else an error with its text.
 */
public class BaseModel implements Serializable {
    private int statuscode = 200;
    private String error;

    public int getStatuscode() {
        return statuscode;
    }

    public String getError() {
        return error;
    }

    public void setStatuscode(int statuscode) {
        this.statuscode = statuscode;
    }

    public void setError(String error) {
        this.error = error;
    }
}
