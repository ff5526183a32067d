/*
 * Sends a single GET with OkHttp and returns a map whose HEADER entry is the response headers as a
 * JSON string and whose BODY entry is the body text. Each call builds its own OkHttpClient with
 * 20-second connect and write and 30-second read timeouts. It returns null when the URL cannot be
 * parsed or the body is null, while network errors propagate as IOException.
 */
package com.android.siptv.stalker_iptv.net;

import android.content.Context;

import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.ServerManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnection {
    private static final String TAG = HttpConnection.class.getSimpleName();

    public static Map<String, String> requestGet(Context context, String url, Map<String, String> reqHeaderMap) throws IOException {
        HttpUrl.Builder httpBuilder;
        // HttpUrl.parse returns null for a URL it cannot read, so the NullPointerException from
        // newBuilder marks an invalid URL; rebuilding it yields the encoded form.
        try {
            httpBuilder = HttpUrl.parse(url).newBuilder();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
        String encUrl = httpBuilder.build().toString();
        Request.Builder builder = new Request.Builder().url(encUrl);
        if (reqHeaderMap != null && reqHeaderMap.size() > 0) {
            for (String key : reqHeaderMap.keySet()) {
                builder.addHeader(key, reqHeaderMap.get(key));
            }
        } else {
            Logp.e(TAG, "Header map is null !");
        }

        Request request = builder.build();
        // The logging interceptor is set to level NONE, so it logs nothing.
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor())
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);

        // Strips any Connection or Accept-Encoding header taken from reqHeaderMap; as an
        // application interceptor it runs before OkHttp adds its own default headers.
        okBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request request = original.newBuilder().removeHeader("Connection").removeHeader("Accept-Encoding").build();
                return chain.proceed(request);
            }
        });

        OkHttpClient client = okBuilder.build();

        String header, body;

        // try-with-resources closes the response after the body has been read in full.
        try (Response response = client.newCall(request).execute()) {
            header = printHeader(response);
            body = response.body().string();
            Logp.v(TAG, "Receive body ===========> ");
        } catch (NullPointerException e) {
            e.printStackTrace();
            Logp.e(TAG, e.toString());
            return null;
        }

        Map<String, String> resultMap = new HashMap<>();
        resultMap.put("HEADER", header);
        resultMap.put("BODY", body);

        return resultMap;
    }

    /**
     * Each header name maps to its values joined by ";", e.g. two cookie values a=1 and b=2 become
     * "a=1;b=2"; OkHttp's toMultimap gives the names in lower case.
     */
    private static String printHeader(Response response) {
        JSONObject obj = new JSONObject();

        Map<String, List<String>> header = response.headers().toMultimap();
        for (String key : header.keySet()) {
            List<String> list = header.get(key);
            StringBuffer buff = new StringBuffer();
            for (int i=0; i<list.size(); i++) {
                buff.append(";"+list.get(i));
            }
            if (key != null && key.length() > 0) {
                try {
                    obj.put(key, (buff.toString().substring(1)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // A Location entry is added with the configured server URL, kept apart from any lower-case
        // location header from the response.
        try {
            obj.put("Location",ServerManager.getServerUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    private static HttpLoggingInterceptor httpLoggingInterceptor() {
        return new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logp.d("OkHttp", message);
            }
        }).setLevel(HttpLoggingInterceptor.Level.NONE);
    }
}
