package com.neusoft.neuchild.xuetang.teacher.data;

import java.io.Serializable;

/**
 * A teacher as the school server describes one: the signed-in teacher kept by UserInfoStore, or
 * the head teacher shown to a class. The comments say what each value is.
 */
public class BookInfo implements Serializable {
    /** Subjects taught. */
    private String description;
    /** Avatar URL. */
    private String cover;
    /** Identity on the server. */
    private String language;
    /** Name. */
    private String subtitle;
    /** Teacher id. */
    private String author;
    /** Id of the account the teacher belongs to. */
    private int chapterCount;
    /** School id. */
    private int year;
    /** Unread messages. */
    private int status;
    /** School name. */
    private String publisher;

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }
}
