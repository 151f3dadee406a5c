/*
 * Holds one splash image record as plain fields, each with a getter and setter. The fields cover
 * the image, the yyyy-MM-dd start and end dates bounding when it shows, and the campaign's name,
 * description page and share texts. It extends BaseModel, so it also carries the status fields
 * BaseModel defines.
 */
package com.neusoft.neuchild.data;

/**
 * One splash image record: shown from start_date to end_date (yyyy-MM-dd), with the campaign it
 * opens.
 */
public class ScreenModel extends BaseModel {
    private String imageUrl;
    /**
     * Both dates stay strings; nothing here parses or compares them with today, so a malformed
     * date is stored as given.
     */
    private String start_date;
    private String end_date;
    private String active_name;
    /**
     * The page behind the campaign; the share title and intro below are the text that goes with
     * sharing it.
     */
    private String activity_des_url;
    private String share_active_title;
    private String share_active_intro;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getActive_name() {
        return active_name;
    }

    public void setActive_name(String active_name) {
        this.active_name = active_name;
    }

    public String getActivity_des_url() {
        return activity_des_url;
    }

    public void setActivity_des_url(String activity_des_url) {
        this.activity_des_url = activity_des_url;
    }

    public String getShare_active_title() {
        return share_active_title;
    }

    public void setShare_active_title(String share_active_title) {
        this.share_active_title = share_active_title;
    }

    public String getShare_active_intro() {
        return share_active_intro;
    }

    public void setShare_active_intro(String share_active_intro) {
        this.share_active_intro = share_active_intro;
    }
}
