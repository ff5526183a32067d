/*
 * Receives whether a storage volume was found and the matching files.
 */
package com.android.siptv.stalker_iptv.util;

import java.io.File;
import java.util.List;

public interface GetFileListRunner {
    void run(boolean state, List<File> fileList);
}
