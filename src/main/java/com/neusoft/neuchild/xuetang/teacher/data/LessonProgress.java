package com.neusoft.neuchild.xuetang.teacher.data;

import java.io.Serializable;

/**
 * A review of a composition. The comments say what each value is.
 */
public class LessonProgress implements Serializable {
    /** Reviewer's avatar URL. */
    private String description;
    /** Reviewer's name. */
    private String code;
    /** Reviewer's gender. */
    private int progress;
    /** Review id. */
    private int total;
    /** Reviewer's identity: 1 teacher, 2 student. */
    private int rank;
    /** Review text. */
    private String name;
    /** Reviewer's id. */
    private int score;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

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

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
