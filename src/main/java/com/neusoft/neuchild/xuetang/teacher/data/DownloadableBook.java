package com.neusoft.neuchild.xuetang.teacher.data;

import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.Series;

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
    /** Package URL. */
    private String filePath;
    /** Package path on the SD card. */
    private String fileUrlForSD;
    /** Lesson or unit number. */
    private int serialNo;
    /** Thumbnail URL. */
    private String thumbPath;
    /** Extension on the SD card. */
    private String extSd;
    /** Extension. */
    private String ext;
    /** Series of the package. */
    private Series series;
    /** Download progress in percent. */
    private int progress;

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

    public void setFilePath(String filePath) {
        this.filePath = filePath;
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

    public void setExt(String ext) {
        this.ext = ext;
    }

    public Series getSeries() {
        return series;
    }

    public void setSeries(Series series) {
        this.series = series;
    }

    public int getProgress() {
        return progress;
    }
}
