package com.neusoft.neuchild.data;

import java.io.Serializable;

/**
 * A book series of the store.
 */
public class Series extends BaseModel implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
