package com.neusoft.neuchild.xuetang.teacher.data;

import java.io.Serializable;
import java.util.List;

/**
 * A class with its students, as the student lists show it.
 */
public class ChapterInfo implements Serializable {
    /** Head teacher (lists read by a student). */
    private BookInfo book;
    /** Students. */
    private List<LessonDetail> lessons;
    /** Class number. */
    private int lessonCount;
    /** Class id. */
    private int chapterNo;
    /** Grade. */
    private int pageCount;

    public BookInfo getBook() {
        return book;
    }

    public void setBook(BookInfo book) {
        this.book = book;
    }

    public List<LessonDetail> getLessons() {
        return lessons;
    }

    public void setLessons(List<LessonDetail> lessons) {
        this.lessons = lessons;
    }

    public void setLessonCount(int lessonCount) {
        this.lessonCount = lessonCount;
    }

    public void setChapterNo(int chapterNo) {
        this.chapterNo = chapterNo;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
