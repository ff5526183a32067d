/*
 * Describes one recorded file: name, path, an optional thumbnail Bitmap, and hd and page ints that
 * default to 0. The class is Serializable, but the bitmap is transient, so after deserialization
 * it is null until setBitmap is called.
 */
package com.android.siptv.stalker_iptv.define;

import android.graphics.Bitmap;

import com.android.siptv.stalker_iptv.util.Logp;

import java.io.Serializable;

public class RecFileInfo implements Serializable {
    private static final String TAG = "RecFileInfo";

    private transient Bitmap bitmap;
    /**
     * Starts as an empty string, not null, so getId never returns null before id is assigned.
     */
    private String id = "";
    private String name;
    private String path;
    private int hd;
    private int page;

    public RecFileInfo(String name, String path, Bitmap bitmap) {
        this.name = name;
        this.path = path;
        this.bitmap = bitmap;

        // Logs each construction at error level through Logp.e, even though nothing has failed.
        Logp.e(TAG, "RecFileInfo >> name : " + name);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String str) {
        this.name = str;
    }

    public String getPath() {
        return path;
    }

    public int getHd() {
        return this.hd;
    }

    public void setHd(int hd) {
        this.hd = hd;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
