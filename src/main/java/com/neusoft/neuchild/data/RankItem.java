package com.neusoft.neuchild.data;

/**
 * An entry of a ranking board: a series (type 1) or a book (type 2). A book entry carries the
 * book's own fields, so its cover tag is the book's.
 */
public class RankItem extends Book {
    private String uniqueid;
    private int type;
    private String image;
    private String brief;
    private String description;
    private int ageFrom;
    private int ageTo;
    private int bundle;

    /**
     * The id of the series or book.
     */
    public String getUniqueid() {
        return uniqueid;
    }

    public int getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public String getBrief() {
        return brief;
    }

    public String getDescription() {
        return description;
    }

    public int getAgeFrom() {
        return ageFrom;
    }

    public int getAgeTo() {
        return ageTo;
    }

    /**
     * The bundle a series is sold as.
     */
    public int getBundle() {
        return bundle;
    }

    public int getVip() {
        return getBookVipState();
    }
}
