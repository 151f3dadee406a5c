package com.neusoft.neuchild.data;

import java.util.List;

/**
 * The banner ads of one place in the store.
 */
public class AdvertisementList extends BaseModel {
    private List<Advertisement> ads;

    public List<Advertisement> getAds() {
        return ads;
    }

    /**
     * One banner picture.
     */
    public static class Advertisement extends StoreLink {
    }
}
