package com.neusoft.neuchild.data;

/**
 * A book's entry in the download queue. State: 0 none, 1 downloading, 2 paused, 3 stopped by a
 * failure, 4 waiting, 5 finished. Type: which file of the book, {@link Book#TYPE_BOOK} or the trial
 * {@link Book#TYPE_TRIAL}.
 */
public class DownloadQueue {
    private int bookid;
    private int type;
    private int state;
    private int progress;

    public DownloadQueue(int bookid, int type, int state) {
        this.bookid = bookid;
        this.type = type;
        this.state = state;
    }

    public int getBookid() {
        return bookid;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Percent done, 0 to 100.
     */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
