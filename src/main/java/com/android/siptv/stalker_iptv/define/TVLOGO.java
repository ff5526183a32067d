/*
 * Pairs a logo name with its decoded Bitmap, and both can be replaced later.
 */
package com.android.siptv.stalker_iptv.define;

import android.graphics.Bitmap;

public class TVLOGO {
    private String mName;
    private Bitmap mbitmap;

    public TVLOGO(String name, Bitmap bitmap) {
        mName = name;
        mbitmap = bitmap;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public Bitmap getbitmap() {
        return mbitmap;
    }

    public void setbitmap(Bitmap bitmap) {
        mbitmap = bitmap;
    }
}
