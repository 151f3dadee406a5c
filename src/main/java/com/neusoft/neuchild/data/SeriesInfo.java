package com.neusoft.neuchild.data;

/**
 * A series as the series page shows it. bundle_id is the series bundle sold as a whole (0 or -1
 * when the series is not sold as one); purchased tells whether the user has bought it.
 */
public class SeriesInfo extends BaseModel {
    private int id;
    private String name;
    private String logo_path;
    private String desc;
    private String publisher_name;
    private String ages_text;
    private int bundle_id;
    private String price;
    private boolean purchased;
    private int vip_state;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo_path() {
        return logo_path;
    }

    public String getDesc() {
        return desc;
    }

    public String getPublisher_name() {
        return publisher_name;
    }

    public void setPublisher_name(String publisher_name) {
        this.publisher_name = publisher_name;
    }

    public String getAges_text() {
        return ages_text;
    }

    public void setAges_text(String ages_text) {
        this.ages_text = ages_text;
    }

    public int getBundleId() {
        return bundle_id;
    }

    /**
     * The price of the whole series bundle.
     */
    public String getPrice() {
        return price;
    }

    public boolean isPurchased() {
        return purchased;
    }

    /**
     * 1 when the series' books are VIP books.
     */
    public int getBookVipState() {
        return vip_state;
    }
}
