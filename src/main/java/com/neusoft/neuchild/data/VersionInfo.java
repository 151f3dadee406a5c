/*
 * Holds the newest version the server offers as read-only fields: its version string, description,
 * download url and a force flag; nothing here compares it with the installed version.
 */
package com.neusoft.neuchild.data;

/**
 * The latest version the server offers.
 */
public class VersionInfo extends BaseModel {
    private String version;
    private String description;
    private String url;
    private boolean force;

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public boolean isForce() {
        return force;
    }
}
