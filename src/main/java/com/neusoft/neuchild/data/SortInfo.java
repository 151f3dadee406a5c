/*
 * Describes one store category as a tree node: a name, a cat code, a logo and the child SortInfo
 * categories beneath it.
 */
package com.neusoft.neuchild.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A category of the store, with its picture and its sub-categories.
 */
public class SortInfo implements Serializable {
    private String name;
    private String cat;
    private String logo;
    private ArrayList<SortInfo> subSortList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * The children have no setter and the field starts null, so check for null before iterating.
     */
    public ArrayList<SortInfo> getSubSortList() {
        return subSortList;
    }
}
