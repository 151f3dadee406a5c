package com.neusoft.neuchild.data;

/**
 * What one share sends: the link, the text, the picture (a drawable) and the title.
 */
public class ShareInfo {
    public String url;
    public String content;
    public int image;
    public String title;

    public ShareInfo(String url, String content, int image, String title) {
        this.url = url;
        this.content = content;
        this.image = image;
        this.title = title;
    }
}
