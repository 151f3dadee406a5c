package com.neusoft.neuchild.utils;

import com.neusoft.neuchild.data.Book;

import java.util.Comparator;

/**
 * Orders the books of a series by their numeric serial numbers (2 before 10).
 */
public class SerialNumberComparator implements Comparator<Book> {

    @Override
    public int compare(Book a, Book b) {
        return Double.compare(Double.parseDouble(a.getSerial_number()), Double.parseDouble(b.getSerial_number()));
    }
}
