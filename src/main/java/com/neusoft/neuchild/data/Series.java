package com.neusoft.neuchild.data;

import java.io.Serializable;

/**
 * The series a book belongs to, as the book carries it: its price for the whole series and logo.
 */
public class Series extends BaseModel implements Serializable {
    private int id;
    private String name;
    private String price;
    private String original_price;
    private String logo_path;
    private String logo_path_loc;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginalPrice() {
        return original_price;
    }

    public String getLogo_path() {
        return logo_path;
    }

    /**
     * The logo's file on this device, once it has been saved.
     */
    public String getLogo_path_loc() {
        return logo_path_loc;
    }
}
