package com.android.siptv.stalker_iptv.m3u;

/**
 * The #EXTM3U line of a playlist, with the attributes it carries (url-tvg, x-tvg-url, ...).
 */
public class M3UHeader
{
    private String mHeader;

    public M3UHeader(String header)
    {
        this.mHeader = header;
    }

    @Override
    public String toString() {
        return mHeader;
    }
}
