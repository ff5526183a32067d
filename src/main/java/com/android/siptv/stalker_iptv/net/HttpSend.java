/*
 * Performs blocking HTTP GET and POST requests with a 20-second connect timeout and a 60-second
 * read timeout, sending each entry of a header map as a request property. A successful reply comes
 * back as a map: "HEADER" holds a JSON text of the response headers and "BODY" holds the UTF-8
 * body, capped near 16 MB. After every 200 reply, response cookies are copied into CookieManager
 * so later requests and web views share the session. Both methods block, so callers run them off
 * the UI thread, as the AsyncTasks in this package do.
 */
package com.android.siptv.stalker_iptv.net;

import android.content.Context;
import android.webkit.CookieManager;

import com.android.siptv.stalker_iptv.util.Logp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpSend {
    private static final String TAG = HttpSend.class.getSimpleName();

    public static Map<String, String> requestGet(Context context, String sendUrl, Map<String, String> header) {
        HttpURLConnection mConn = null;
        StringBuilder b = new StringBuilder();

        String mHeader = "";
        String mBody = "";

        try {
            URL url = new URL(sendUrl);
            mConn = (HttpURLConnection) url.openConnection();

            if ( mConn != null ){
                mConn.setUseCaches(false);
                mConn.setConnectTimeout(20000);
                mConn.setReadTimeout(60000);

                // The header map is optional; when it is null or empty, the request goes out with
                // default properties and the case is only logged.
                if ( header != null && header.size() > 0 ) {
                    Set<String> key = header.keySet();
                    Iterator it = key.iterator();
                    String item = null;

                    while ( it.hasNext() ) {
                        // Concatenating with "" turns the raw iterator's Object into the key
                        // string.
                        item = it.next() + "";
                        mConn.setRequestProperty(item, header.get(item));
                    }
                } else {
                    Logp.e(TAG, "Header map is null !");
                }

                // getResponseCode sends the request; a non-200 status returns null without reading
                // the body.
                if ( mConn.getResponseCode() == HttpURLConnection.HTTP_OK ) {
                    mHeader = printHeader("Response", mConn);
                    sessionSync(mConn, mConn.getURL().toString());
                } else {
                    Logp.e(TAG, "mConn.getResponseCode() : " + mConn.getResponseCode());
                    return null;
                }

                BufferedReader r = new BufferedReader(new InputStreamReader(mConn.getInputStream(), StandardCharsets.UTF_8));
                String str;
                // readLine strips line terminators and each line is rejoined with '\n', so CRLF
                // bodies come back with LF and a non-empty body always ends in '\n'.
                while ( (str = r.readLine()) != null ) {
                    // The size is checked before appending, so the body can exceed 16,777,216
                    // chars by up to one line, and the rest of the stream is not read.
                    if ( b.length() > 16 * 1024 * 1024 ) {
                        Logp.w("TAG", "1. Length : " + b.length());
                        break;
                    }
                    b.append(str).append('\n');
                }

                r.close();
                mBody = b.toString();

                mConn.disconnect();
            }
        } catch (Exception e) {
            // Any failure, including a malformed URL or a timeout, returns null rather than a
            // partial map.
            if (mConn != null) mConn.disconnect();
            Logp.e(TAG, e.toString());
            return null;
        }

        Map<String, String> response = new HashMap<>();
        response.put("HEADER", mHeader);
        response.put("BODY", mBody);
        return response;
    }

    public static Map<String, String> requestPost(Context context, String sendUrl, Map<String, String> header, String msg) {
        HttpURLConnection mConn = null;
        StringBuilder b = new StringBuilder();
        String str = null;

        String mHeader = "";
        String mBody = "";

        try {
            URL url = new URL(sendUrl);
            mConn = (HttpURLConnection) url.openConnection();

            if ( mConn != null ) {
                mConn.setConnectTimeout(20000);
                mConn.setReadTimeout(60000);
                mConn.setUseCaches(false);

                // Output must be enabled before getOutputStream. The body must be written before
                // getResponseCode, because reading the response completes the request.
                mConn.setRequestMethod("POST");
                mConn.setDoInput(true);
                mConn.setDoOutput(true);

                if ( header != null && header.size() > 0 ) {
                    Set<String> key = header.keySet();
                    Iterator it = key.iterator();
                    String item = null;
                    String value = null;

                    while( it.hasNext() ){
                        item = it.next() + "";
                        value = header.get(item);
                        // Only the header name is logged; the value stays out of the log.
                        Logp.e(TAG, item + ": <hidden>");
                        mConn.setRequestProperty(item, value);
                    }
                }

                // A null or empty msg sends a POST with no body.
                if ( msg != null && msg.length() > 0 ) {
                    OutputStream os = mConn.getOutputStream();

                    byte[] outputBytes = msg.getBytes(StandardCharsets.UTF_8);
                    os.write(outputBytes);

                    os.flush();
                }

                // Unlike requestGet, a non-200 status falls through and returns a map with empty
                // "HEADER" and "BODY" values rather than null.
                if ( mConn.getResponseCode() == HttpURLConnection.HTTP_OK ){
                    mHeader = printHeader("Response", mConn);
                    sessionSync(mConn, mConn.getURL().toString());

                    BufferedReader r = new BufferedReader(new InputStreamReader(mConn.getInputStream(), StandardCharsets.UTF_8));
                    while( (str = r.readLine()) != null ) {
                        if ( b.length() > 16 * 1024 * 1024 ) {
                            Logp.w("TAG", "2. Length : " + b.length());
                            break;
                        }
                        b.append(str + "\n");
                    }

                    r.close();
                    mBody = b.toString();
                }

                mConn.disconnect();
            }
        } catch (Exception e) {
            if (mConn != null) mConn.disconnect();
            Logp.e(TAG, e.toString());
            return null;
        }

        Map<String, String> response = new HashMap<>();
        response.put("HEADER", mHeader);
        response.put("BODY", mBody);
        return response;
    }

    /**
     * Returns the headers as a JSON string: multiple values of one header are joined with ";", the
     * null status-line key is skipped, and "Location" is set to the final URL.
     */
    private static String printHeader( String header, HttpURLConnection conn ) {
        JSONObject jo = new JSONObject();
        Map<String, List<String>> httpHeader = conn.getHeaderFields();
        Set<String> keySet = httpHeader.keySet();
        Iterator<String> it = keySet.iterator();
        String key = null;

        while ( it.hasNext() ) {
            key = it.next();
            List<String> value = httpHeader.get(key);
            StringBuffer v = new StringBuffer();
            for ( int i=0; i<value.size(); i++ ) {
                v.append(";" + value.get(i));
            }

            if ( key != null && key.length() > 0 ) {
                try {
                    jo.put(key, v.toString().substring(1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            jo.put("Location", conn.getURL().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo.toString();
    }

    /**
     * Stores only the name=value of the first cookie parsed from each Set-Cookie header, under the
     * URL the response came from.
     */
    private static void sessionSync( HttpURLConnection conn, String url ) {
        List<String> cookies = conn.getHeaderFields().get("Set-Cookie");
        if ( cookies != null ) {
            for ( String cookie : cookies ) {
                String s = HttpCookie.parse(cookie).get(0).getName() +"="+ HttpCookie.parse(cookie).get(0).getValue();
                CookieManager.getInstance().setCookie(url, s);
            }
        }
    }
}
