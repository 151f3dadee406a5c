package com.neusoft.neuchild.data;

import java.io.Serializable;

/**
 * A picture of a book's gallery; the cover is among them but is not shown in the gallery.
 */
public class BookPicture implements Serializable {
    private String url;
    private boolean cover;

    public String getOriginalUrl() {
        return url;
    }

    public boolean isCover() {
        return cover;
    }
}
