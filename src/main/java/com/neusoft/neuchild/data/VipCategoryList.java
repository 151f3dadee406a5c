package com.neusoft.neuchild.data;

import java.io.Serializable;
import java.util.List;

/**
 * The VIP plans on sale, with the VIP page's banner and the gift of a paid order.
 */
public class VipCategoryList extends BaseModel {
    private List<VipCategory> categories;
    private List<String> banners;
    private String gift;

    public List<VipCategory> getCategories() {
        return categories;
    }

    /**
     * Images of the VIP page's banner.
     */
    public List<String> getBanners() {
        return banners;
    }

    /**
     * The gift sent with a paid VIP order ("支付有礼"), or null when there is none; it needs a
     * delivery address.
     */
    public String getGift() {
        return gift;
    }

    /**
     * A plan: days of VIP reading for a price, plus delay bonus days; discount_price 0 means no
     * discount.
     */
    public static class VipCategory implements Serializable {
        private int id;
        private String name;
        private float price;
        private float discount_price;
        private int days;
        private int delay;
        private boolean is_default;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public float getPrice() {
            return price;
        }

        public float getDiscountPrice() {
            return discount_price;
        }

        public int getDays() {
            return days;
        }

        public int getDelay() {
            return delay;
        }

        public boolean isDefault() {
            return is_default;
        }
    }
}
