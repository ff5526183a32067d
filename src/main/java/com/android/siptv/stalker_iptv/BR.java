/*
 * Holds binding-resource ids; only _all, numbered 0, is defined.
 */
package com.android.siptv.stalker_iptv;

public class BR {
    public static final int _all = 0;
}
