package com.neusoft.neuchild.utils;

import com.neusoft.neuchild.data.Book;

import java.util.Comparator;

/**
 * Orders the books of a series by serial numbers that are not plain numbers, as text; a book
 * without one comes first.
 */
public class SeriesNumberComparator implements Comparator<Book> {

    @Override
    public int compare(Book a, Book b) {
        String first = a.getSerial_number() == null ? "" : a.getSerial_number();
        String second = b.getSerial_number() == null ? "" : b.getSerial_number();
        return first.compareTo(second);
    }
}
