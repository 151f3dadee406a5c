/*
 * Pairs one bookshelf series with the shelf's books of that series. Setters fill it and getters
 * read it back, with no checks on any value.
 */
package com.neusoft.neuchild.data;

import java.io.Serializable;
import java.util.List;

/**
 * A series of the bookshelf with the shelf's books of that series.
 */
public class SeriesDetail implements Serializable {
    private int id;
    private String name;
    private String logo_path;
    /**
     * logo_path is the logo's address from the server; logo_path_loc is the copy saved on this
     * device.
     */
    private String logo_path_loc;
    private List<Book> mSeriesBooks;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLogo_path(String logo_path) {
        this.logo_path = logo_path;
    }

    public void setLogo_path_loc(String logo_path_loc) {
        this.logo_path_loc = logo_path_loc;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to the caller's list show here
     * too.
     */
    public void setmSeriesBooks(List<Book> seriesBooks) {
        this.mSeriesBooks = seriesBooks;
    }

    public String getName() {
        return name;
    }

    public String getLogo_path() {
        return logo_path;
    }

    public String getLogo_path_loc() {
        return logo_path_loc;
    }

    public List<Book> getmSeriesBooks() {
        return mSeriesBooks;
    }
}
