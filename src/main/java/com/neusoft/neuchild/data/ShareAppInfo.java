package com.neusoft.neuchild.data;

/**
 * The text and link used when the app itself is shared.
 */
public class ShareAppInfo extends BaseModel {
    private String text;
    private String url;

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
