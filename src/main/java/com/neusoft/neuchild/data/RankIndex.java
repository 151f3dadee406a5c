package com.neusoft.neuchild.data;

import java.io.Serializable;

/**
 * A ranking board; type 1 ranks series, type 2 books.
 */
public class RankIndex implements Serializable {
    private String uniqueid;
    private String title;
    private int type;

    public String getUniqueid() {
        return uniqueid;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
