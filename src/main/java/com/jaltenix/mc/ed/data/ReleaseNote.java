/*
 * Plain data holder for one release note: a title, a version, a date and a list of items, each
 * item itself a list of strings. It is filled either through the four-argument constructor or
 * through the no-argument constructor and the setters; the public tag constants are names not used
 * inside this class.
 */
package com.jaltenix.mc.ed.data;

import java.util.List;

public class ReleaseNote {
    String version, date;
    List<List<String>> items;
    String title;
    public static final String ITEM_TAG = "item";
    public static final String TYPE_TAG = "type";
    public static final String VERSION_TAG = "version";
    public static final String TITLE_TAG = "title";
    public static final String DATE_TAG = "date";
    public static final String RELEASE_TAG = "release_note";
    public static final String RELEASES_TAG = "releases_notes";

    public ReleaseNote() {
    }

    public String getDate() {
        return date;
    }

    public List<List<String>> getItems() {
        return items;
    }

    public String getVersion() {
        return version;
    }

    public String getTitle() {
        return title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setItems(List<List<String>> items) {
        this.items = items;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Arguments come in the order title, version, date, items, which differs from the field
     * declaration order.
     */
    public ReleaseNote(String title, String version, String date, List<List<String>> items) {
        this.title = title;
        this.items = items;
        this.version = version;
        this.date = date;
    }
}
