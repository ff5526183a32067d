/*
 * Downloads an M3U playlist from a URL on a background thread and parses it piece by piece into an
 * M3UPlayList. doInBackground streams the bytes through a charset decoder into a text buffer. Each
 * time about 8 MB has built up, it hands the text up to the last "#EXTINF:" marker to M3UParser
 * and keeps the unfinished entry for the next round. Progress runs from 0 to 80 while the body
 * downloads, and onPostExecute gives the caller either the filled playlist or null.
 */
package com.android.siptv.stalker_iptv.net;

import android.os.AsyncTask;
import android.util.Log;

import com.android.siptv.stalker_iptv.m3u.M3UParser;
import com.android.siptv.stalker_iptv.m3u.M3UPlayList;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Map;

public class HttpGetM3UAsync extends AsyncTask<Void, Integer, Integer> {
    private static final String TAG = HttpGetM3UAsync.class.getSimpleName();

    private Map<String, String> mResponseMap;
    /**
     * Filled by doInBackground and read by onPostExecute; every parse call appends into this same
     * instance, so the list grows across chunks.
     */
    M3UPlayList mM3uPlayList;
    private String mUrl;
    private Map<String, String> mRequestMap;
    private onCallback mCallBack;

    int mTvRadioType = 0;

    public HttpGetM3UAsync(String url, Map<String, String> requestMap, onCallback callBack) {
        this.mUrl = url;
        this.mRequestMap = requestMap;
        this.mCallBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Closes each non-null argument and drops any IOException, so a failed close cannot replace
     * the task's result.
     */
    public static void closeIOQuietly(Closeable... res) {
        for (Closeable re : res) {
            if (re != null) {
                try {
                    re.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            URL url = new URL(mUrl);
            URLConnection connection = url.openConnection();

            InputStream inputStream = connection.getInputStream();
            // This is -1 when the server sends no length; the progress step below is skipped for
            // any value of zero or less.
            int contentLength = connection.getContentLength();
            mM3uPlayList = new M3UPlayList();

            StringBuffer strBuff = new StringBuffer();
            try {
                byte[] buff = new byte[8192];
                CharsetDecoder decoder = Charset.defaultCharset().newDecoder()
                        .onMalformedInput(CodingErrorAction.REPLACE)
                        .onUnmappableCharacter(CodingErrorAction.REPLACE);
                CharBuffer chars = CharBuffer.allocate(buff.length);
                // Count of bytes at the start of buff left over from the previous decode, such as
                // the first bytes of a multibyte character split across two reads; new reads land
                // after them.
                int carry = 0;
                long readLength = 0;
                long percent = 0;

                int total = 0;

                while (true) {
                    long size = inputStream.read(buff, carry, buff.length - carry);
                    if (size == -1) {
                        break;
                    }

                    total += size;
                    readLength += size;
                    if (contentLength > 0) {
                        // Scales the download to 0–80: 500,000 of 1,000,000 bytes gives 40. The
                        // value is published only when the integer changes, so a read that adds
                        // less than one step publishes nothing.
                        long newPercent = (80 * readLength) / contentLength;
                        if (newPercent != percent) {
                            percent = newPercent;
                            publishProgress((int) newPercent);
                        }
                    }

                    ByteBuffer bytes = ByteBuffer.wrap(buff, 0, carry + (int) size);
                    // With endOfInput false, the decoder stops before an incomplete trailing
                    // sequence and leaves it unread in bytes. chars holds as many chars as buff
                    // has bytes, which is enough for a decoder that emits at most one char per
                    // byte.
                    decoder.decode(bytes, chars, false);
                    chars.flip();
                    strBuff.append(chars);
                    chars.clear();
                    carry = bytes.remaining();
                    // Moves the undecoded tail to the front of buff so the next read appends the
                    // rest of that character.
                    System.arraycopy(buff, bytes.position(), buff, 0, carry);

                    // Parse every 8 MB up to the last complete entry and keep the rest buffered
                    if (total >= 8 * 1024 * 1024) {
                        int index = strBuff.lastIndexOf("#EXTINF:");
                        // An index of 0 is handled the same way, because cutting there would parse
                        // nothing and leave the buffer unchanged.
                        if (index <= 0) {
                            // No entry boundary inside the buffer: parse all of it
                            index = strBuff.length();
                        }

                        String parseStr = strBuff.substring(0, index);

                        M3UParser.parse(mM3uPlayList, parseStr);

                        strBuff = new StringBuffer(strBuff.substring(index));
                        // The kept tail counts toward the next threshold, so the next parse
                        // happens once roughly 8 MB more has arrived.
                        total = strBuff.length();
                    }
                }

                ByteBuffer rest = ByteBuffer.wrap(buff, 0, carry);
                // The final decode with endOfInput true, plus flush, turns any leftover partial
                // sequence into a replacement character instead of dropping it.
                decoder.decode(rest, chars, true);
                decoder.flush(chars);
                chars.flip();
                strBuff.append(chars);

                // Parses everything after the last cut, including the final entry.
                M3UParser.parse(mM3uPlayList, strBuff.toString());

            } catch (Exception e) {
                Log.e(TAG, "parse: input stream error :" + e.getMessage());
                return 0;
            } finally {
                closeIOQuietly(inputStream);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        // 1 hands the whole list to onComplete; a failed connection or a broken stream returns 0
        // above, and onComplete gets null.
        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mCallBack != null) {
            if (result == 1)
                mCallBack.onComplete(mM3uPlayList);
            else
                mCallBack.onComplete(null);
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread with the value from publishProgress, which is between 0 and 80.
        mCallBack.onProgress(values[0]);
    }

    @Override
    protected void onCancelled(Integer aBoolean) {
        super.onCancelled(aBoolean);
    }


    /**
     * onComplete receives null whenever doInBackground returned 0.
     */
    public interface onCallback {
        void onComplete(M3UPlayList m3u);

        void onProgress(int percent);
    }
}
