package com.neusoft.neuchild.data;

/**
 * The server's answer for a book page.
 */
public class BookData extends BaseModel {
    private Book book;

    public Book getBook() {
        return book;
    }
}
