package com.android.siptv.stalker_iptv.util;

/**
 * The parser reports 0 once the whole document is read, 1 when reading or parsing it fails.
 */
public interface XmlEpgCallback {

    // getResult 1 is failure.
    public void onXmlComplete(int getResult);
}
