/*
 * A plain holder that Gson fills from the JSON keys of the same names. Gson sets the private
 * fields directly, so loading needs no setters. Any key missing from an entry leaves its field
 * null.
 */
package com.music.radio.malayalam.pojo;

import java.util.ArrayList;

/**
 * One station of the catalogue, read by Gson from the catalogue file; the field names are the
 * file's keys.
 */
public class Shoutcast {

    private String fm_name;
    private String icon_name;
    private String streaming_url;
    private String language;
    /**
     * Has no setter, and stays null for an entry without the tag key.
     */
    private ArrayList<String> tag;

    public String getFm_name() {
        return fm_name;
    }

    public void setFm_name(String fm_name) {
        this.fm_name = fm_name;
    }

    public String getIcon_name() {
        return icon_name;
    }

    public void setIcon_name(String icon_name) {
        this.icon_name = icon_name;
    }

    public String getStreaming_url() {
        return streaming_url;
    }

    public void setStreaming_url(String streaming_url) {
        this.streaming_url = streaming_url;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public ArrayList<String> getTag() {
        return tag;
    }
}
