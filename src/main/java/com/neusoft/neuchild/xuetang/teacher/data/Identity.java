package com.neusoft.neuchild.xuetang.teacher.data;

import com.neusoft.neuchild.data.BaseModel;

/**
 * Whether a class takes new students (RequestSender model).
 */
public class Identity extends BaseModel {
    /** 0 when students may join by code, 1 when joining is closed. */
    private int sequence;

    public int getSequence() {
        return sequence;
    }
}
