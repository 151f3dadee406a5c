package com.neusoft.neuchild.data;

import java.util.List;

/**
 * The newest comments on a book and the share of high scores among all of them (e.g. "80%").
 */
public class BookReview extends BaseModel {
    private String score_ratio;
    private List<CommentModel> comments;

    public String getScoreRatio() {
        return score_ratio;
    }

    public List<CommentModel> getComments() {
        return comments;
    }
}
