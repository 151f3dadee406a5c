package com.neusoft.neuchild.data;

import java.util.List;

/**
 * A page of books: a recommended list, a category, search results.
 */
public class BookList extends BaseModel {
    private List<Book> books;

    public List<Book> getBooks() {
        return books;
    }
}
