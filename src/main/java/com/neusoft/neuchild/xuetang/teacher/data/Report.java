package com.neusoft.neuchild.xuetang.teacher.data;

import java.util.List;

/**
 * A published homework with its hand-in counts per class.
 */
public class Report {
    /** Homework ids, one per class, as sent back to the server. */
    private String title;
    /** Class ids. */
    private String subject;
    /** Title. */
    private String comment;
    /** Text. */
    private String date;
    /** One per class. */
    private List<Cell> cells;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<Cell> getCells() {
        return cells;
    }

    public void setCells(List<Cell> cells) {
        this.cells = cells;
    }

    /**
     * The counts of one class.
     */
    public static class Cell {
        /** Class id. */
        private int row;
        /** Grade. */
        private int column;
        /** Class number. */
        private int width;
        /** Classes of the same grade and number before this one. */
        private int height;
        /** Students of the class. */
        private int spanX;
        /** Students who handed it in. */
        private int spanY;

        public int getRow() {
            return row;
        }

        public void setRow(int row) {
            this.row = row;
        }

        public int getColumn() {
            return column;
        }

        public void setColumn(int column) {
            this.column = column;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getSpanX() {
            return spanX;
        }

        public void setSpanX(int spanX) {
            this.spanX = spanX;
        }

        public int getSpanY() {
            return spanY;
        }

        public void setSpanY(int spanY) {
            this.spanY = spanY;
        }
    }
}
