package com.neusoft.neuchild.xuetang.teacher.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A student's recording of a lesson. Parcelable, since picked recordings go back to the hand-in
 * screen in an intent. The comments say what each value is.
 */
public class Record extends BaseRecord implements Parcelable {
    /** Recording id. */
    private int grade;
    /** Audio URL. */
    private String url;
    /** Time uploaded. */
    private String thumbnail;
    /** Lesson number. */
    private int lessonNo;
    /** Unit number. */
    private int unitNo;

    public Record() {
    }

    protected Record(Parcel in) {
        grade = in.readInt();
        url = in.readString();
        thumbnail = in.readString();
        lessonNo = in.readInt();
        unitNo = in.readInt();
    }

    public static final Creator<Record> CREATOR = new Creator<Record>() {
        @Override
        public Record createFromParcel(Parcel in) {
            return new Record(in);
        }

        @Override
        public Record[] newArray(int size) {
            return new Record[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(grade);
        dest.writeString(url);
        dest.writeString(thumbnail);
        dest.writeInt(lessonNo);
        dest.writeInt(unitNo);
    }

    /**
     * The lesson the recording is of, e.g. "第2单元第3课".
     */
    public String getDisplayName() {
        return "第" + unitNo + "单元第" + lessonNo + "课";
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getLessonNo() {
        return lessonNo;
    }

    public void setLessonNo(int lessonNo) {
        this.lessonNo = lessonNo;
    }

    public int getUnitNo() {
        return unitNo;
    }

    public void setUnitNo(int unitNo) {
        this.unitNo = unitNo;
    }
}
