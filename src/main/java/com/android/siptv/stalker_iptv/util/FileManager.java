/*
 * Static file-system helpers that hold no state: cleaning file names, copying, reading text, bytes
 * or JSON, removing duplicate strings, measuring free space, and finding mounted storage by
 * scanning /proc/mounts. Most methods catch their own exceptions and signal failure through the
 * return value (false, an empty or partial string, null or 0) instead of throwing.
 * readJsonFromFile builds on readFile, and copy checks its source with existFile first.
 */
package com.android.siptv.stalker_iptv.util;

import android.os.Environment;
import android.os.StatFs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class FileManager {

    private final static String TAG = FileManager.class.getSimpleName();


    /**
     * <pre>
     * 사용할 수 없는 문자 제거
     * | ? * / : < >
     * </pre>
     *
     * @param fileName
     * @return
     */
    public static String checkName(String fileName) {
        // Removes / : | ? " \ * > < wherever they appear, so "a:b?c.txt" becomes "abc.txt". The
        // brackets are needed because |, ? and * are regex metacharacters, and "\\\\" is the regex
        // for one backslash.
        String str = fileName.replaceAll("/", "");
        str = str.replaceAll(":", "");
        str = str.replaceAll("[|]", "");
        str = str.replaceAll("[?]", "");
        str = str.replaceAll("\"", "");
        str = str.replaceAll("\\\\", "");
        str = str.replaceAll("[*]", "");
        str = str.replaceAll(">", "");
        str = str.replaceAll("<", "");


        return str;
    }

    /**
     * <pre>
     * 파일 복사해주는 함수
     * </pre>
     *
     * @param src  - 원본파일
     * @param dest - 복사될파일
     * @return
     */
    public static boolean copy(String src, String dest) {
        // Returns false when the source is missing or when any read or write throws. An existing
        // dest is overwritten, because FileOutputStream truncates it.
        if (!existFile(src)) {
            Logp.d(TAG, "file not exist : " + src);
            return false;
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        int readCount = 0;

        byte[] buffer = new byte[1444];
        try {
            File f = new File(src);
            if (f.exists() == true) {

                fis = new FileInputStream(src);
                fos = new FileOutputStream(dest);

                int total = 0;
                // Each read returns the number of bytes filled, from 1 up to the buffer length, or
                // -1 at end of file; only that many bytes are written, so a short last chunk is
                // not padded.
                while (true) {
                    readCount = fis.read(buffer);

                    if (readCount == -1) {
                        break;
                    }
                    total += readCount;
                    fos.write(buffer, 0, readCount);
                }

                fis.close();
                fos.close();

                Logp.v(TAG, "Successfully copied " + total + "bytes. ");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }


    /**
     * <pre>
     * 파일이 존재하는지 확인합니다.
     * </pre>
     *
     * @param file
     * @return
     */
    public static boolean existFile(String file) {
        return new File(file).exists();
    }

    /**
     * <pre>
     * jsonToken parser.
     * split token.
     * </pre>
     *
     * @param text
     * @param tk
     * @return token count 만큼의 메모리 할당.
     */
    public static String[] jsonToken(String text, String tk) {
        // Splits text into pieces that each begin at an occurrence of tk and run up to the next
        // one, dropping any text before the first occurrence. With text "xAyAz" and tk "A", the
        // matches are found at 1 and 3, giving ["Ay", "Az"]. If tk does not occur, the result is
        // an empty array.
        List<Object> list = new ArrayList<Object>();
        int prv = 0;
        int nxt = text.indexOf(tk);
        int count = 0;
        while (nxt > -1) {
            count++;
            prv = nxt;
            list.add(prv);

            // Searching resumes at nxt + 1, not after the whole token, so overlapping matches
            // count: "aa" in "aaa" is found at 0 and 1, giving ["a", "aa"].
            nxt = text.indexOf(tk, nxt + 1);
        }
        Logp.d(TAG, "jsonToken Count : " + count);
        String val[] = new String[count];

        for (int i = 0; i < count; i++) {
            if (i + 1 != count) {

                val[i] = text.substring((Integer) list.get(i), (Integer) list.get(i + 1));
            } else {
                val[i] = text.substring((Integer) list.get(i));
            }
        }

        return val;
    }

    /**
     * <pre>
     * 파일 읽어오기
     * </pre>
     *
     * @param path
     *            - file path;
     * @param value
     *            - buffer size;
     * @return
     */
    public static String readFile(String path, int value) {
        // Reads the file as UTF-8 and joins its lines with the line breaks stripped. value is the
        // BufferedReader buffer size and must be positive; zero makes the constructor throw, which
        // is caught, and "" is returned. A missing file returns "". An exception part-way through
        // returns the lines read so far.
        String xml = "";
        try {
            File f = new File(path);

            if (f.isFile() && f.exists() == true) {
                InputStreamReader isr = new InputStreamReader(new FileInputStream(f), "utf8");
                BufferedReader reader = new BufferedReader(isr, value);
                String line = "";
                while ((line = reader.readLine()) != null) {
                    xml += line;
                }
                isr.close();
            } else {
                Logp.d(TAG, "There is no file to read!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logp.d(TAG, "Fail to read!");
        }
        return xml;
    }


    /**
     * Gets the contents of a file as a byte array.
     */
    public static byte[] readFileToByteArr(File file) throws IOException {

        // Reads the whole file into one array. Although IOException is declared, errors are caught
        // here and surface as a null return.
        byte[] rtnVal = null;
        long len = 0l;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            len = raf.length();
            // The cast keeps the value only when the length fits in an int. For 3,000,000,000
            // bytes the cast gives a negative number, the comparison fails, and null is returned.
            if ((int) len == len) {//길이가 Integer의 범위외 일경우 오류를 피하기 위해
                rtnVal = new byte[(int) len];
                raf.readFully(rtnVal);
                raf.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logp.e(TAG, "File size >= 2 GB" + len);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return rtnVal;
    }

    public static byte[] readFileToByteArr(String strFilePath) throws IOException {
        return readFileToByteArr(new File(strFilePath));
    }

    /**
     * Returns null when reading or parsing fails. A top-level value that is not a JSON object
     * makes the cast throw, which is caught, so null is also returned in that case.
     */
    public static JsonObject readJsonFromFile(String path) {
        JsonObject jsonObject = null;
        String strJson = "";

        try {
            strJson = FileManager.readFile(path, 1024 * 8);
            JsonParser jsonParser = new JsonParser();
            jsonObject = (JsonObject) jsonParser.parse(strJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Removes case-insensitive duplicates from the given list in place and returns the same list,
     * keeping the last copy of each value. For ["A","b","a"], "A" matches index 2 and is removed;
     * i steps back so index 0, now "b", is checked again, giving ["b","a"].
     */
    public static ArrayList<String> removeSameJson(ArrayList<String> arr) {
        for (int i = 0; i < arr.size(); i++) {
            for (int y = i + 1; y < arr.size(); y++) {
                if (arr.get(i).equalsIgnoreCase(arr.get(y))) {
                    arr.remove(i);
                    i--;
                    break;
                }
            }
        }
        return arr;
    }


    /**
     * Free bytes equal available blocks times block size, so 1000 blocks of 4096 bytes give
     * 4,096,000. A bad path makes StatFs throw, which is caught, and 0 is returned.
     */
    public static long getInternalAvailableSize(String path) {
        long totalSpace = 0;
        try {
            Logp.e(TAG, "PATH = " + path);
            StatFs stat = new StatFs(path);
            long blockSize = stat.getBlockSizeLong();
            Logp.e(TAG, "Block size => " + blockSize + ", Available Blocks => " + stat.getAvailableBlocksLong());
            totalSpace = stat.getAvailableBlocksLong() * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalSpace;
    }

    // maybe return all storage path
    public static String[] getStorageDirectories() {
        // Returns the mount points taken from /proc/mounts, or null if that file cannot be opened
        // or read. Only lines containing "vfat" or "/mnt" are considered.
        BufferedReader bufReader = null;
        String[] storages = null;
        try {
            bufReader = new BufferedReader(new FileReader("/proc/mounts"));
            ArrayList<String> list = new ArrayList<String>();
            String line;
            while ((line = bufReader.readLine()) != null) {
                if (line.contains("vfat") || line.contains("/mnt")) {
                    // A /proc/mounts line is space-separated as device, mount point, type and
                    // options, so the second token is the mount point.
                    StringTokenizer tokens = new StringTokenizer(line, " ");
                    String unused = tokens.nextToken(); //device

                    String mount = tokens.nextToken();  //mount point
                    if (mount.equals(Environment.getExternalStorageDirectory().getPath())) {
                        list.add(mount);
                        // The primary external storage is added once here and skips the checks
                        // below, so the vold filter cannot drop it and it is not added a second
                        // time.
                        continue;
                    }
                    if (line.contains("/dev/block/vold")) {
                        if (!line.contains("/mnt/secure")
                                && !line.contains("/mnt/asec")
                                && !line.contains("/mnt/obb")
                                && !line.contains("/dev/mapper")
                                && !line.contains("tmpfs")) {
                            list.add(mount);
                        }
                    } else if (line.contains("/mnt/media_rw")) {
                        list.add(mount);
                    }
                }
            }
            storages = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                storages[i] = list.get(i);
            }
            return storages;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return storages;
                }
            }
        }
        return storages;
    }


}
