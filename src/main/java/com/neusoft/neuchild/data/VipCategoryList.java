package com.neusoft.neuchild.data;

import java.io.Serializable;
import java.util.List;

/**
 * The VIP plans on sale.
 */
public class VipCategoryList extends BaseModel {
    private List<VipCategory> categories;

    public List<VipCategory> getCategories() {
        return categories;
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
