/*
 * Holds the values of one recommended book, each stored exactly as its setter receives it, with no
 * checks or conversion. Most values are strings, even ages, sizes and scores, so their format is
 * whatever the caller passes. Only the id and the VIP flag are ints. Four values can be read back:
 * the id, the book name, the cover URL and the VIP flag.
 */
package com.neusoft.neuchild.xuetang.teacher.data;

/**
 * A book recommended to a student. The comments say what each value is.
 */
public class TeachingResource {
    /** Book id. */
    private int sortOrder;
    /** Price. */
    private String title;
    /** Book name. */
    private String author;
    /** Publication date. */
    private String publisher;
    /** Orientation. */
    private String coverPath;
    /** Time updated. */
    private String filePath;
    /** Description. */
    private String fileSize;
    /** Cover URL. */
    private String pubDate;
    /** Thumbnail URL. */
    private String subject;
    /** Lowest age. */
    private String grade;
    /** Highest age. */
    private String unit;
    /** Publisher id. */
    private String version;
    /** Publisher name. */
    private String chapter;
    /** Publisher short name. */
    private String keywords;
    /** Series id. */
    private String language;
    /** Series name. */
    private String format;
    /** Category id. */
    private String url;
    /** Size. */
    private String level;
    /** Size on the SD card. */
    private String createTime;
    /** Size of the trial. */
    private String status;
    /** Average score. */
    private String owner;
    /** Raters. */
    private String tag;
    /** Free tag. */
    private String creator;
    /** Epub list. */
    private String creatorId;
    /** 1 for a VIP book. */
    private int count;

    /**
     * The book id, which is 0 until setSortOrder is called, since an int field starts at 0.
     */
    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the value kept in author, which its field comment gives as the book name; title is a
     * separate field that holds the price.
     */
    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Publisher takes the publication date as a plain string; no date format is parsed or checked.
     */
    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Returns the value kept in pubDate, which its field comment gives as the cover URL; it is
     * null until set.
     */
    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Grade and unit take the lowest and highest age as strings, each stored as passed, so keeping
     * the lowest below the highest is up to the caller.
     */
    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    /**
     * The VIP flag as an int: its field comment gives 1 for a VIP book, and no other value is
     * given a meaning here.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
