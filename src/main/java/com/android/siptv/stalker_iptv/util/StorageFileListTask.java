/*
 * Scans the subdirectories of /storage on a background thread and hands the result to a
 * StorageFileListRunner on the UI thread. doInBackground sets mFoundVolume and builds the path
 * list, and onPostExecute passes both to the runner. AsyncTask runs onPostExecute only after
 * doInBackground finishes, so the flag is complete when it is read.
 */
package com.android.siptv.stalker_iptv.util;

import android.os.AsyncTask;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Lists files directly inside each mounted volume whose names end with one of the suffixes passed
 * to execute().
 */
public class StorageFileListTask extends AsyncTask<String, Void, List<String>> {
    private static final String TAG = StorageFileListTask.class.getSimpleName();
    private StorageFileListRunner mPostRunnable;
    private boolean mFoundVolume;

    public StorageFileListTask(StorageFileListRunner runnable) {
        mPostRunnable = runnable;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<String> doInBackground(String... param) {
        List<String> result = new LinkedList<>();
        File file = new File("/storage");
        try {
            // If /storage cannot be listed, requireNonNull throws and the catch swallows it, so
            // the task returns an empty list with no volume found.
            for (File item : Objects.requireNonNull(file.listFiles())) {
                if ("self".equals(item.getName()) || "emulated".equals(item.getName())) {
                    continue;
                }
                // Only directories whose listing succeeds count as volumes.
                if (item.isDirectory() && item.listFiles() != null) {
                    mFoundVolume = true;
                    for (File listItem : Objects.requireNonNull(item.listFiles())) {
                        for (String suffix : param) {
                            if (listItem.getName().endsWith(suffix)) {
                                result.add(listItem.getAbsolutePath());
                                // Stopping at the first matching suffix means a name that matches
                                // several suffixes, such as list.txt with txt and .txt, is added
                                // only once.
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!mFoundVolume) Logp.e(TAG, "No USB Storage. Please insert");
        else if (result.size() == 0) Logp.e(TAG, "No " + param[0] + "file ");
        return result;
    }

    @Override
    protected void onPostExecute(List<String> result) {
        if (mPostRunnable != null) {
            mPostRunnable.run(mFoundVolume, result);
        }
        super.onPostExecute(result);
    }
}
