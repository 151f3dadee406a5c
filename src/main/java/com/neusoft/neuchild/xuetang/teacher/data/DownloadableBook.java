package com.neusoft.neuchild.xuetang.teacher.data;

import com.neusoft.neuchild.data.Book;

/**
 * A lesson or unit package a student downloads. The comments say what each value is.
 */
public class DownloadableBook extends Book {
    /** Lesson id. */
    private int lessonId;
    /** Size of the package. */
    private String totalSize;
    /** Size of the package on the SD card. */
    private String fileSizeSd;
    /** Package path on the SD card. */
    private String fileUrlForSD;
    /** Lesson or unit number. */
    private int serialNo;
    /** Thumbnail URL. */
    private String thumbPath;
    /** Extension on the SD card. */
    private String extSd;

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public void setTotalSize(String totalSize) {
        this.totalSize = totalSize;
    }

    public void setFileSizeSd(String fileSizeSd) {
        this.fileSizeSd = fileSizeSd;
    }

    /**
     * The package URL: the book's file URL, which the download manager fetches.
     */
    public void setFilePath(String filePath) {
        setFileUrl(filePath);
    }

    public void setFileUrlForSD(String fileUrlForSD) {
        this.fileUrlForSD = fileUrlForSD;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setExtSd(String extSd) {
        this.extSd = extSd;
    }

    /**
     * The lesson or unit number (serialNo): the lesson cells read it under this name.
     */
    public int getProgress() {
        return serialNo;
    }
}
