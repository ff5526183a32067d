/*
 * Callback given whether a storage volume was found and the matching paths.
 */
package com.android.siptv.stalker_iptv.util;

import java.util.List;

public interface StorageFileListRunner {
    void run(boolean foundVolume, List<String> result);
}
