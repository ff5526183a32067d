package com.android.siptv.stalker_iptv.util;

/**
 * The parser reports 1 when creating or opening the connection throws.
 */
public interface XmlEpgCallback {

    // getResult 1 is failure.
    public void onXmlComplete(int getResult);
}
