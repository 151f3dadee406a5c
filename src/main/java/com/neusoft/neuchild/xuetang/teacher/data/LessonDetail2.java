package com.neusoft.neuchild.xuetang.teacher.data;

import java.util.List;

/**
 * A homework: title, text, pictures and the classes it goes to.
 */
public class LessonDetail2 extends BaseRecord {
    /** Homework id. */
    private int lessonId;
    /** Title. */
    private String title;
    /** Text. */
    private String summary;
    /** Time given. */
    private String note;
    /** Picture paths or URLs. */
    private List<String> materials;
    /** Online hand-in flag, sent as online_submission. */
    private int pageCount;
    /** Teacher id. */
    private int duration;
    /** Ids of the classes; null for all of the teacher's classes. */
    private List<Integer> pageNumbers;

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public List<String> getMaterials() {
        return materials;
    }

    public void setMaterials(List<String> materials) {
        this.materials = materials;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPageNumbers(List<Integer> pageNumbers) {
        this.pageNumbers = pageNumbers;
    }

    /**
     * The class ids joined with "|", or null when the homework goes to all classes.
     */
    public String joinPageNumbers() {
        if (pageNumbers == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Integer number : pageNumbers) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(number);
        }
        return sb.toString();
    }
}
