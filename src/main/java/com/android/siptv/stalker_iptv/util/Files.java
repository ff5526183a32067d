/*
 * Static helpers for the app's files: locating or creating its output and cache directories,
 * creating, renaming, moving and deleting files, and writing text or bitmaps. The private
 * constructor keeps the class from being instantiated. Failures are reported as false or null, or
 * only printed, rather than thrown.
 */
package com.android.siptv.stalker_iptv.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Files {
    private static final String TAG = "Files";

    private Files() {
    }

    /**
     * Returns "siptv_kali" under primary external storage, creating any missing parent directories
     * with mkdirs. Returns null if the directory cannot be created.
     */
    public static File getOutputMediaPath(Context context) {
        File file = new File(Environment.getExternalStorageDirectory(), "siptv_kali");
        Logp.e(TAG, "Output directory : " + file.toString());
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Logp.e(TAG, "Fail to create directory : " + file.toString());
                return null;
            }

            Logp.d(TAG, "Create directory : " + file.toString());
        }
        return file;
    }

    public static File getCachePath(Context context) {
        File file = context.getCacheDir();
        Logp.e(TAG, "Output directory : " + file.toString());
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Logp.e(TAG, "Fail to create directory : " + file.toString());
                return null;
            }

            Logp.d(TAG, "Create directory : " + file.toString());
        }
        return file;
    }

    /**
     * mkdir creates only the last path component, so nothing is created when the parent is
     * missing, and the result is ignored.
     */
    public static void makeDir(String path) {
        File dir = new File(path);
        if (dir.exists() == false) {
            dir.mkdir();
        }
    }

    /**
     * Does nothing if the file already exists. An IOException, for example from a missing
     * directory, is only printed.
     */
    public static void createFile(String path, String fileName) {
        File file = new File(path + File.separator + fileName);
        try {
            if (file.exists() == false) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both names are resolved inside path. Returns false if the source is missing or if renameTo
     * fails.
     */
    public static boolean renameFile(String path, String currName, String destName) {
        File currFile = new File(path + File.separator + currName);
        File newFile = new File(path + File.separator + destName);

        if (currFile.exists()) {
            return currFile.renameTo(newFile);
        } else {
            return false;
        }
    }


    /**
     * createNewFile leaves an existing file in place, and FileOutputStream then truncates it. The
     * result is whatever compress returns. The finally block closes the stream after the return
     * value has been computed.
     */
    public static boolean bitmapToFile(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        File file = new File(path);
        OutputStream fOut = null;
        try {
            file.createNewFile();
            fOut = new FileOutputStream(file);
            return bitmap.compress(format, quality, fOut);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if(fOut != null)
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * The directory is created with mkdir, so only one missing level can be added. An existing
     * file is deleted and recreated so the text replaces it. getBytes() uses the platform default
     * charset.
     */
    public static boolean writeTextToFile(Context context, String path, String fileName, String text) {
        File directory = new File(path);
        if (!directory.exists()) {
            if (directory.mkdir() == false) {
                return false;
            }
        }

        File file = new File(path + File.separator + fileName);
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(text.getBytes());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Moves by copying in 1 MB chunks and then deleting the source. The result of delete is
     * ignored, so true is returned whenever the copy succeeds. Returns false when the source is
     * missing or the copy throws.
     */
    public static boolean moveFile(String inputFile, String outputFile) {
        boolean result = false;

        File file = new File(inputFile);
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                try {
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    try {
                        int buflen = 1024 * 1024;
                        byte[] buf = new byte[buflen];
                        int byteRead;
                        while ((byteRead = fis.read(buf, 0, buflen)) != -1) {
                            fos.write(buf, 0, byteRead);
                        }
                    } finally {
                        fos.close();
                    }
                } finally {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // keep the source when the copy failed
                return false;
            }

            file.delete();
            result = true;
        }
        return result;
    }

    public static boolean deleteFile(String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Matches ext anywhere in the name, not only at the end, so ".ts" also matches "a.ts.bak".
     * Only the top level is scanned. Returns quietly when path is not a listable directory.
     */
    public static void deleteExtFile(String path, String ext) {
        File filePath = new File(path); // 파일 경로
        File[] fileList = filePath.listFiles(); // 파일 리스트 얻어오기
        if (fileList == null) {
            return;
        }

        for (int i = 0; i < fileList.length; i++) {
            String file = fileList[i].getName();
            if (file.contains(ext)) {
                Logp.d(TAG, "File deleted : " + file);
                fileList[i].delete(); // 파일 삭제!
            }
        }
    }
}
