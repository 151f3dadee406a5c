package com.neusoft.neuchild.xuetang.teacher.data;

import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;

import java.io.Serializable;

/**
 * A student as the school server describes one: the signed-in student kept by UserInfoStore,
 * or an entry of a class roster. Getters keep the names the screens read; the comments say what
 * each value is.
 */
public class LessonDetail implements Serializable {
    /** Gender: 1 boy, 2 girl. */
    private int startPage;
    /** Student id. */
    private int subjectId;
    /** Class id; -1 when the student has no class. */
    private int sectionNo;
    /** Name. */
    private String imageUrl;
    /** Nick name. */
    private String coverUrl;
    /** Avatar URL. */
    private String teacherName;
    /** Birth month, "yyyy-M". */
    private String schoolName;
    /** Time the student joined. */
    private String remark;
    /** Student number in the class. */
    private String summary;
    /** Student id of the account's other child, if any. */
    private String title;
    /** Name of the account's other child, if any. */
    private String author;
    /** Mark of the student. */
    private String videoUrl;
    /** Class number. */
    private String token;
    /** Grade. */
    private String salt;
    /** Beans earned. */
    private String note;
    /** Unread messages. */
    private String tag;
    /** Id of the account the student belongs to. */
    private int duration;
    /** Keys of the learning modules open to the student. */
    private String path;
    /** 1 when the student is the class's duty monitor. */
    private int rating;
    /** Age. */
    private int level;

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getSectionNo() {
        return sectionNo;
    }

    public void setSectionNo(int sectionNo) {
        this.sectionNo = sectionNo;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * The class label built from grade and class number, e.g. "三年级2班".
     */
    public String getResolvedUrl() {
        return Course.label(StringUtils.toInt(salt), StringUtils.toInt(token));
    }
}
