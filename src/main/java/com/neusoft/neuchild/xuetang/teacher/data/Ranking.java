package com.neusoft.neuchild.xuetang.teacher.data;

/**
 * The count of new class-circle messages and the time it was counted at.
 */
public class Ranking {
    /** New messages. */
    private int rank;
    /** Time of the count, sent back with the next request. */
    private String name;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
