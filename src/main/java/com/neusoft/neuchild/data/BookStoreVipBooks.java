package com.neusoft.neuchild.data;

import java.io.Serializable;
import java.util.List;

/**
 * The VIP store: the user's VIP state and deadline, and the VIP books by section.
 */
public class BookStoreVipBooks extends BaseModel {
    private String vipStatus;
    private String vipDeadline;
    private List<Item> items;

    public String getVipStatus() {
        return vipStatus;
    }

    public String getVipDeadline() {
        return vipDeadline;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    /**
     * One section of VIP books.
     */
    public static class Item implements Serializable {
        private String name;
        private List<Book> books;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<Book> getBooks() {
            return books;
        }

        public void setBooks(List<Book> books) {
            this.books = books;
        }
    }
}
