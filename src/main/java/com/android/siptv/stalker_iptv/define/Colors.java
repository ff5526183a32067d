/*
 * Holds a table of eight color ints as an interface constant, so the array reference is implicitly
 * public static final.
 */
package com.android.siptv.stalker_iptv.define;

public interface Colors {
    int[] colors = {
            0xFFD55400,
            0xFF2B3E51,
            0xFF00BD9C,
            0xFF227FBB,
            0xFF7F8C8D,
            0xFFFFCC5C,
            0xFFD55400,
            0xFF1AAF5D
    };
}
