package com.neusoft.neuchild.data;

/**
 * A program of the store home: a picture leading to its list or page. Past programs are listed
 * apart, behind an entry item at the end of the list.
 */
public class Program extends StoreLink {
    private boolean previous;
    private boolean enter;
    private boolean hasPrevious;

    public boolean isPrevious() {
        return previous;
    }

    /**
     * True for the entry item that opens the past programs.
     */
    public boolean isEnter() {
        return enter;
    }

    public boolean hasPrevious() {
        return hasPrevious;
    }

    /**
     * The entry item of the past programs; hasPrevious tells whether there are any to open.
     */
    public static Program makePreviousEnter(boolean enter, boolean hasPrevious) {
        Program program = new Program();
        program.enter = enter;
        program.hasPrevious = hasPrevious;
        return program;
    }
}
