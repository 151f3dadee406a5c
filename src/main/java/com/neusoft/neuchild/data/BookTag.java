package com.neusoft.neuchild.data;

import java.io.Serializable;

/**
 * A tag shown under a book's details, such as a theme or an award.
 */
public class BookTag implements Serializable {
    private String text;

    public String getText() {
        return text;
    }
}
