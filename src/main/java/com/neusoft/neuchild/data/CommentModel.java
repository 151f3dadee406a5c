package com.neusoft.neuchild.data;

import java.io.Serializable;

/**
 * A reader's comment on a book, with a score of 0 to 5 and a yyyy-MM-dd HH:mm:ss time.
 */
public class CommentModel implements Serializable {
    private String user_name;
    private String score;
    private String creation_time;
    private String comment;

    public String getUser_name() {
        return user_name;
    }

    public String getScore() {
        return score;
    }

    public String getCreation_time() {
        return creation_time;
    }

    public String getComment() {
        return comment;
    }
}
