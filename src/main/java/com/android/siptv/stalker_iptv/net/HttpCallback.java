/*
 * Receives a request's result map, or null when the request failed.
 */
package com.android.siptv.stalker_iptv.net;

import java.util.Map;

public interface HttpCallback {
    void response(Map<String, ?> response);
}
