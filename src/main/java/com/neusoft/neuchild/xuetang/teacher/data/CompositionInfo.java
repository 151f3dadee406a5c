/*
 * Holds one composition as plain fields and makes it Parcelable. writeToParcel writes the nine
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order. A field added or moved on one side must be added or moved at the same place on
 * the other. Otherwise every value after it is read from the wrong slot.
 */
package com.neusoft.neuchild.xuetang.teacher.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A student's composition, written or photographed. Parcelable, since picked compositions go back
 * to the hand-in screen in an intent. The comments say what each value is.
 */
public class CompositionInfo extends BaseRecord implements Parcelable {
    /** Composition id; -1 before the server has given one. */
    private int compositionId;
    /** Title. */
    private String title;
    /** Text. */
    private String author;
    /** Kind: "_word" written, "_image" photographed. */
    private String cover;
    /** Picture paths or URLs. */
    private ArrayList<String> keywords;
    /** Time written. */
    private String description;
    /** Score. */
    private String url;
    /** Likes. */
    private int pageCount;
    /** 1 when the user has liked it. */
    private int duration;

    public CompositionInfo() {
    }

    /**
     * Each read mirrors writeToParcel field for field: ints by readInt, strings by readString, and
     * the picture list by createStringArrayList, which builds a new ArrayList.
     */
    protected CompositionInfo(Parcel in) {
        compositionId = in.readInt();
        title = in.readString();
        author = in.readString();
        cover = in.readString();
        // Pairs with writeStringList in writeToParcel; a null list written there comes back as
        // null here.
        keywords = in.createStringArrayList();
        description = in.readString();
        url = in.readString();
        pageCount = in.readInt();
        duration = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel; newArray lets
     * the framework allocate typed arrays.
     */
    public static final Creator<CompositionInfo> CREATOR = new Creator<CompositionInfo>() {
        @Override
        public CompositionInfo createFromParcel(Parcel in) {
            return new CompositionInfo(in);
        }

        @Override
        public CompositionInfo[] newArray(int size) {
            return new CompositionInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 reports that the flattened form holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the layout: compositionId, title, author, cover, keywords,
        // description, url, pageCount, duration.
        dest.writeInt(compositionId);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(cover);
        dest.writeStringList(keywords);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeInt(pageCount);
        dest.writeInt(duration);
    }

    public int getCompositionId() {
        return compositionId;
    }

    public void setCompositionId(int compositionId) {
        this.compositionId = compositionId;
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

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public ArrayList<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(ArrayList<String> keywords) {
        this.keywords = keywords;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUrl(String url) {
        this.url = url;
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
}
