/*
 * Callback through which a list of Epg entries is delivered.
 */
package com.android.siptv.stalker_iptv.net;

import com.android.siptv.stalker_iptv.define.Epg;

import java.util.ArrayList;

public interface HttpCallbackAllEpg {
    void response(ArrayList<Epg> response);
}
