package com.neusoft.neuchild.net;

import com.neusoft.neuchild.data.BookData;

/**
 * Receives a book page's data.
 */
public class BookDataCallback extends ResponseCallback2<BookData> {

    public BookDataCallback(Object owner) {
        super(owner);
    }
}
