/*
 * Callback that delivers a Bitmap together with an int position.
 */
package com.android.siptv.stalker_iptv.net;

import android.graphics.Bitmap;

public interface HttpCallback_LoadImage {
    void response(Bitmap bitmap, int position);
}
