package com.neusoft.neuchild.xuetang.teacher.data;

import java.io.Serializable;
import java.util.List;

/**
 * A homework in one class, with the students who handed it in and those who did not.
 */
public class LessonProgress2 implements Serializable {
    /** Class id. */
    private int completed;
    /** Grade. */
    private int total;
    /** Class number. */
    private int score;
    /** Classes of the same grade and number before this one. */
    private int rank;
    /** The homework. */
    private LessonDetail2 lesson;
    /** Students who handed it in. */
    private List<LessonDetail> answers;
    /** Students who did not. */
    private List<LessonDetail> hints;

    public int getCompleted() {
        return completed;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public LessonDetail2 getLesson() {
        return lesson;
    }

    public void setLesson(LessonDetail2 lesson) {
        this.lesson = lesson;
    }

    public List<LessonDetail> getAnswers() {
        return answers;
    }

    public void setAnswers(List<LessonDetail> answers) {
        this.answers = answers;
    }

    public List<LessonDetail> getHints() {
        return hints;
    }

    public void setHints(List<LessonDetail> hints) {
        this.hints = hints;
    }
}
