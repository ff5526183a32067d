package com.android.siptv.stalker_iptv;

import java.io.IOException;
import java.io.UncheckedIOException;

import stubs.server.StandInServers;

/**
 * Starts the stand-in servers once for the tests of one Robolectric sandbox and points the app at them. Call it before
 * the test touches the app's classes that read the settings (Define, TmdbApiService, StoApiService).
 */
public final class StandIns {
    private static StandInServers sServers;

    private StandIns() {
    }

    public static synchronized StandInServers get() {
        if (sServers == null) {
            try {
                sServers = StandInServers.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            sServers.setSystemProperties();
        }
        return sServers;
    }
}
