package com.neusoft.neuchild.data;

import java.io.Serializable;

/**
 * A picture in the store that leads somewhere: type 4 or 5 to a recommended list, 6 to a campaign
 * page, 2 to a web page. Banner ads and programs are both links.
 */
public class StoreLink implements Serializable {
    private int id;
    private String title;
    private String imageUrl;
    private int typeCode;
    private int recommendId;
    private String externalUrl;
    private String description;
    private String activeName;
    private String shareActiveTitle;
    private String shareActiveIntro;
    private boolean shareFlag;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getTypeCode() {
        return typeCode;
    }

    /**
     * The recommended list a type 4 or 5 link opens.
     */
    public int getRecommendId() {
        return recommendId;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The campaign's name, shown on top of its page.
     */
    public String getActiveName() {
        return activeName;
    }

    public String getShareActiveTitle() {
        return shareActiveTitle;
    }

    public String getShareActiveIntro() {
        return shareActiveIntro;
    }

    /**
     * Whether the campaign page may be shared.
     */
    public boolean getShareFlag() {
        return shareFlag;
    }
}
