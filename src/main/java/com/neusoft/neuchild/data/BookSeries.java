package com.neusoft.neuchild.data;

import java.util.List;

/**
 * The server's answer for a series page: the series and its books.
 */
public class BookSeries extends BaseModel {
    private SeriesInfo series;
    private List<Book> books;

    public SeriesInfo getSeries() {
        return series;
    }

    public List<Book> getBooks() {
        return books;
    }
}
