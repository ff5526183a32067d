/*
 * Acts as one shared client for a media panel server that answers player_api.php, panel_api.php
 * and xmltv.php query URLs. It logs in, fetches categories, live and radio channels, movies,
 * series and programme guides, turns the JSON into TVGenre, TVChannel, VODInfo and Epg objects,
 * and hands them to ChannelManager and EpgManager. Callers take the singleton and call login or
 * downloadAll first, because those set mUserInfo and mServerInfo, which every URL builder reads.
 * Live channel parsing fills mEpgChannelMap, so channels must be fetched before fetchEpg downloads
 * the XMLTV guide (gzip or plain) and parseEpg attaches programmes through that map. Results come
 * back through XtreamResponse callbacks from background tasks or threads.
 */
package com.android.siptv.stalker_iptv.xtream;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Xml;

import com.android.siptv.stalker_iptv.define.ChannelEpg;
import com.android.siptv.stalker_iptv.define.Epg;
import com.android.siptv.stalker_iptv.define.TVChannel;
import com.android.siptv.stalker_iptv.define.TVGenre;
import com.android.siptv.stalker_iptv.define.VODCategory;
import com.android.siptv.stalker_iptv.define.VODFilterData;
import com.android.siptv.stalker_iptv.define.VODInfo;
import com.android.siptv.stalker_iptv.download.DownloadAsync;
import com.android.siptv.stalker_iptv.download.DownloadCallback;
import com.android.siptv.stalker_iptv.net.HttpNetAsyc;
import com.android.siptv.stalker_iptv.net.HttpNetAsyncXEpg;
import com.android.siptv.stalker_iptv.portal.PortalManager;
import com.android.siptv.stalker_iptv.util.ChannelManager;
import com.android.siptv.stalker_iptv.util.EpgManager;
import com.android.siptv.stalker_iptv.util.Files;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Parsor;
import com.android.siptv.stalker_iptv.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XtreamService {
    private static final String TAG = XtreamService.class.getSimpleName();

    /**
     * Created on the first getInstance call and then kept; logout clears the login state held by
     * this instance rather than replacing the instance.
     */
    private static XtreamService sInstance = null;

    /**
     * Set by parseUserInfo and cleared by logout; null means logged out. buildVideoUrl and the
     * address getters dereference it, so before a login they hit an exception and hand back an
     * empty string.
     */
    private UserInfo mUserInfo;
    /**
     * Built by parseServerInfo from the server_info block; its getServerUrl is the base for every
     * stream, API and guide URL.
     */
    private ServerInfo mServerInfo;
    private Map<String, String> mHeaderMap;

    /**
     * Formats a movie's added time as yyyy-MM-dd in the device time zone. That text is stored as
     * the movie's year, which addedSorter compares as a string, so newest dates sort first.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Guide URL supplied at login; stays empty until an accepted login. fetchEpg falls back to
     * xmltv.php when it is empty or invalid, and picks the gzip path when it contains ".gz".
     */
    private String mEpgUrl = "";
    /**
     * Cache folder path, assigned only in fetchEpg; extractEpg, the extract methods and
     * mDownloadListener all build file paths from it, so fetchEpg must run before them.
     */
    private String mFolderPath;

    /**
     * Type codes read by buildVideoUrl: live, movie, series (note "0") and catch-up each pick a
     * different URL shape.
     */
    private static final String VIDEO_TYPE_LIVE = "1"; // live
    private static final String VIDEO_TYPE_MOVIE = "2"; // movie
    private static final String VIDEO_TYPE_SERIES = "0"; // series
    private static final String VIDEO_TYPE_CATCHUP = "3"; // timeshift(catchup)

    /**
     * These values match the stream_type field in server JSON and are also used as URL path
     * segments and as the keys of the categories object.
     */
    private static final String STREAM_TYPE_LIVE = "live";
    private static final String STREAM_TYPE_MOVIE = "movie";
    private static final String STREAM_TYPE_SERIES = "series";
    private static final String STREAM_TYPE_RADIO = "radio_streams";

    /**
     * Maps an XMLTV epg_channel_id to the id numbers of every channel that uses it, so one guide
     * entry can feed several channels. Entries build up across channel fetches until logout clears
     * the map.
     */
    private final HashMap<String, LinkedList<Integer>> mEpgChannelMap = new HashMap<>();

    /**
     * Result callback for every request. The onSuccess payload depends on the caller: UserInfo for
     * login, downloadAll and the guide, an Integer count for list fetches, a VODInfo for movie
     * info, an ArrayList of season VODInfo for series info, and an ArrayList of Epg for the simple
     * guide table.
     */
    public interface XtreamResponse {
        public void onSuccess(Object o);

        public void onFailure(String err);
    }

    /**
     * Both names are resolved inside mFolderPath; the .gz download is decompressed into the .xml
     * file, and later downloads overwrite them.
     */
    private static final String mEpgCompressFileName = "XmlTv.gz";
    private static final String mEpgFileName = "XmlTv.xml";
    /**
     * Runs when the DownloadAsync started by extractEpg finishes. It decompresses XmlTv.gz into
     * XmlTv.xml, parses it, and reports to mXtreamResponse, the callback most recently stored by
     * extractEpg.
     */
    private DownloadCallback mDownloadListener = new DownloadCallback() {
        @Override
        public void onDownloadProgress(int percentageCompleted) {
        }

        @Override
        public void onDownloadComplete(boolean success) {
            File jsFile = new File(mFolderPath, mEpgCompressFileName);

            Logp.d(TAG, "Uncompress folder : " + mFolderPath + ", file : " + mEpgCompressFileName);

            // -1 marks "nothing decompressed"; only a positive byte count moves on to parsing.
            long total = -1;
            if (success && jsFile.exists()) {
                Logp.d(TAG, "Found gzip file " + jsFile.getName() + ", size : " + jsFile.length());
                try {
                    // Decompressing gzip file
                    total = extractWithGzipInputStream(jsFile);
                    // A gzip stream that decompresses to zero bytes skips parsing and falls
                    // through to the failure report.
                    if (total > 0) {
                        File unzipFile = new File(mFolderPath, mEpgFileName);
                        if (unzipFile.exists()) {
                            Logp.d(TAG, "Found uncompress file " + unzipFile.getName());
                            boolean result;
                            // try-with-resources closes the file before the callback runs, whether
                            // or not parsing succeeds.
                            try (InputStream inputStream = new FileInputStream(unzipFile)) {
                                result = parseEpg(inputStream);
                            }
                            if(result) {
                                mXtreamResponse.onSuccess(mUserInfo);
                                // Returning here skips the failure report below; a missing file, a
                                // thrown exception and a false parse result all end in exactly one
                                // onFailure call.
                                return;
                            }

                        } else {
                            Logp.e(TAG, "Not found uncompress file !");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Logp.e(TAG, "Not Found EPG file ");
            }
            mXtreamResponse.onFailure("Failed to parse EPG data");
        }
    };


    /**
     * Sorts by year text in descending order. For movies the year holds a yyyy-MM-dd date, so
     * string order matches date order, for example "2023-05-01" sorts before "2021-12-31".
     */
    private static final Comparator<VODInfo> addedSorter = (lhs, rhs) -> rhs.getYear().compareTo(lhs.getYear());
    /**
     * Sorts by rating in descending order after scaling to tenths and truncating, so "7.85" and
     * "7.8" both become 78 and compare equal. Text that is not a number counts as 0. For lhs "6.5"
     * (65) and rhs "8" (80) it returns 15, which puts rhs first.
     */
    private static final Comparator<VODInfo> ratingSorter = (lhs, rhs) -> {
        int l = 0, r = 0;
        try {
            l = (int) (Float.parseFloat(lhs.getRating()) * 10);
        } catch (NumberFormatException ignored) {
        }
        try {
            r = (int) (Float.parseFloat(rhs.getRating()) * 10);
        } catch (NumberFormatException ignored) {
        }
        return r - l;
    };
    /**
     * Ascending String.compareTo order, which is case-sensitive, so every uppercase initial comes
     * before any lowercase one.
     */
    private static final Comparator<VODInfo> nameSorter = (lhs, rhs) -> lhs.getName().compareTo(rhs.getName());

    private XtreamResponse mXtreamResponse;

    public static XtreamService getInstance() {
        if (sInstance == null) {
            sInstance = new XtreamService();
        }
        return sInstance;
    }

    // Hides the password query value in urls written to the log
    private static String hidePassword(String url) {
        // Masks everything from "password=" up to the next '&' or the end, so
        // "...&password=abc&action=x" is logged as "...&password=***&action=x".
        return url == null ? null : url.replaceAll("password=[^&]*", "password=***");
    }

    /**
     * Builds the filter choices from the loaded VOD list: first letters of names, four-digit years
     * and comma-separated genres, which go into VODFilterData.AbstractFilterType. It also drops
     * the "top" and "last_ended" entries from the shared sort list. A null entry ends the scan, so
     * items after it add no choices.
     */
    public static void makeVodFilterList(ArrayList<VODInfo> vodChannels) {
        HashSet<String> titleSet = new HashSet<>();
        HashSet<String> yearSet = new HashSet<>();
        HashSet<String> genreSet = new HashSet<>();

        for (VODInfo vodInfo : vodChannels) {
            if (vodInfo != null) {
                // An empty name adds no letter; otherwise only its first character counts, so
                // "Alien" adds "A".
                if (vodInfo.getName().length() >= 1) {
                    titleSet.add(vodInfo.getName().substring(0, 1));
                }
                // Years shorter than four characters are ignored; "2019-04-12" adds "2019".
                if (vodInfo.getYear().length() >= 4) {
                    yearSet.add(vodInfo.getYear().substring(0, 4));
                }
                if (vodInfo.getGenre().length() > 0) {
                    // Genres are split on commas and trimmed, so "Drama, Action" adds "Drama" and
                    // "Action".
                    for (String it : vodInfo.getGenre().split(",")) {
                        genreSet.add(it.trim());
                    }
                }
            } else {
                break;
            }
        }
        // Walks backwards so that removing index i does not shift any index still to be visited.
        // The list is static, so the removal lasts for later calls too.
        for (int i = VODFilterData.SortByFilter.LIST.size() - 1; i >= 0; i--) {
            String id = VODFilterData.SortByFilter.LIST.get(i).getId();
            if (id.equals("top") || id.equals("last_ended")) {
                VODFilterData.SortByFilter.LIST.remove(i);
            }
        }
        VODFilterData.AbstractFilterType.setFilterList(titleSet, yearSet, genreSet);
    }

    /**
     * Keeps items whose name contains the keyword regardless of case and that also pass
     * filterData.check, then sorts them in place. A null or empty keyword disables the name test.
     * The sort id "rating" picks ratingSorter, "name" picks nameSorter, and any other id sorts by
     * year or added date.
     */
    public static ArrayList<VODInfo> getFilteredVodList(ArrayList<VODInfo> input, VODFilterData filterData, String keyword) {
        ArrayList<VODInfo> result = new ArrayList<>();
        for (VODInfo vodInfo : input) {
            boolean check = true;
            if (!TextUtils.isEmpty(keyword) && !vodInfo.getName().toLowerCase().contains(keyword.toLowerCase())) {
                check = false;
            }
            if (filterData.check(vodInfo) && check) {
                result.add(vodInfo);
            }
        }
        Comparator<VODInfo> cmp;
        String id = filterData.getSortBy().getId();
        if ("rating".equals(id)) {
            cmp = ratingSorter;
        } else if ("name".equals(id)) {
            cmp = nameSorter;
        } else {
            cmp = addedSorter;
        }
        result.sort(cmp);
        return result;
    }


    /**
     * Builds a playable URL from the server base and stored credentials. With base S, user u,
     * password p and cmd 123: live gives S/live/u/p/123.ts, movie with extension mp4 gives
     * S/movie/u/p/123.mp4, and series gives S/series/u/p/123.mp4. For catch-up the extension text
     * is appended directly after the stream id in the timeshift.php query. An unknown type returns
     * just the base.
     */
    private String buildVideoUrl(String cmd, String streamType, String extension) {
        String url = "";
        try {
            url = mServerInfo.getServerUrl();
            String credentials = mUserInfo.username + "/" + mUserInfo.password + "/";
            if (VIDEO_TYPE_LIVE.equals(streamType)) {
                url = url + "/" + STREAM_TYPE_LIVE + "/" + credentials + cmd + ".ts";
            } else if (VIDEO_TYPE_MOVIE.equals(streamType)) {
                url = url + "/" + STREAM_TYPE_MOVIE + "/" + credentials + cmd + "." + extension;
            } else if (VIDEO_TYPE_SERIES.equals(streamType)) {
                url = url + "/" + STREAM_TYPE_SERIES + "/" + credentials + cmd + "." + extension;
            } else if (VIDEO_TYPE_CATCHUP.equals(streamType)) {
                url = url + "/streaming/timeshift.php?" +
                        "username=" + mUserInfo.username +
                        "&password=" + mUserInfo.password +
                        "&stream=" + cmd +
                        extension;
            }
        } catch (Exception e) {
            // Reached when there is no login (mServerInfo or mUserInfo is null); callers then get
            // an empty string.
            e.printStackTrace();
            return "";
        }
        return url;
    }

    /**
     * Same base and credentials pattern as getPlayerUrl, with xmltv.php as the script; without a
     * login the exception leaves the result empty.
     */
    public String getXmlTvAddress() {
        String url = "";
        try {
            url = mServerInfo.getServerUrl() +
                    "/xmltv.php?username=" + mUserInfo.username +
                    "&password=" + mUserInfo.password;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Base URL for every player_api.php action below; each fetch method appends "&action=..." to
     * it.
     */
    public String getPlayerUrl() {
        String url = "";
        try {
            url = mServerInfo.getServerUrl() +
                    "/player_api.php?username=" + mUserInfo.username +
                    "&password=" + mUserInfo.password;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Timeshift script URL with credentials but without stream or time parameters.
     */
    public String getCatchUpUrl() {
        String url = "";
        try {
            url = mServerInfo.getServerUrl() +
                    "/streaming/timeshift.php?" +
                    "username=" + mUserInfo.username +
                    "&password=" + mUserInfo.password;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Reports only that user_info was parsed. login and downloadAll store mUserInfo before
     * checking auth and status, so a rejected account also leaves this true.
     */
    public boolean isLoggedIn() {
        return mUserInfo != null;
    }

    /**
     * Gets everything in one panel_api.php request: user and server info, movie, series and live
     * categories, and the available_channels object. Only live, radio and movie entries are added,
     * and progress goes 30, 40, 60 and 80 before onSuccess. If the body is missing, the account is
     * refused or any JSON read fails, the callback gets a single onFailure. Items already added to
     * ChannelManager stay there.
     */
    public void downloadAll(Context context, String httpUrl, String username, String password,
                            String epgUrl, XtreamResponse xtreamAny, XtreamProgress xtreamProgress) {
        String url;

        url = httpUrl + "/panel_api.php?" +
                "username=" + username +
                "&password=" + password;
        Logp.d(TAG, ">>>>> url=" + hidePassword(url));

        new HttpNetAsyc(context, url, mHeaderMap, result -> {
            if (result != null) {
                String json = (String) result.get("BODY");
                if (json != null && !TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonData = new JSONObject(json);

                        boolean success;
                        JSONObject jsonUserInfo = jsonData.getJSONObject("user_info");
                        success = parseUserInfo(jsonUserInfo);
                        // The account is accepted only if auth equals 1 and status is exactly
                        // "Active"; otherwise the request stops before any server or category data
                        // is read.
                        if (!success || mUserInfo.auth != 1 || !"Active".equals(mUserInfo.status)) {
                            xtreamAny.onFailure("connection error");
                            return;
                        }
                        // The guide URL is stored only once the account is accepted, so a failed
                        // login leaves the previous value in place.
                        mEpgUrl = epgUrl;
                        xtreamProgress.onProgress(30);

                        JSONObject jsonServerInfo = jsonData.getJSONObject("server_info");
                        // Categories go in movie, series, live order. All three arrays must be
                        // present, because getJSONArray throws on a missing key and the catch
                        // below turns that into a failure.
                        parseServerInfo(jsonServerInfo);
                        xtreamProgress.onProgress(40);

                        //category
                        JSONObject jsonCategoryList = jsonData.getJSONObject("categories");
                        if (jsonCategoryList != null) {
                            int count = parseMovieCategory(jsonCategoryList.getJSONArray(STREAM_TYPE_MOVIE));
                            Logp.i(TAG, "Xtream: number of VOD movie category=" + count);
                            count = parseSeriesCategory(jsonCategoryList.getJSONArray(STREAM_TYPE_SERIES));
                            Logp.i(TAG, "Xtream: number of VOD series category=" + count);
                            count = parseLiveCategory(jsonCategoryList.getJSONArray(STREAM_TYPE_LIVE));
                            Logp.i(TAG, "Xtream: number of live category=" + count);
                        }
                        xtreamProgress.onProgress(60);

                        JSONObject jsonStreamObject = jsonData.getJSONObject("available_channels");
                        if (jsonStreamObject != null) {
                            TVChannel tvChannel;
                            VODInfo vodInfo;
                            // Keys are stream ids, but each entry is parsed on its own fields,
                            // including its own stream_id.
                            Iterator<String> itr = jsonStreamObject.keys();
                            while (itr.hasNext()) {
                                String streamId = itr.next();
                                JSONObject jsonChannels = jsonStreamObject.getJSONObject(streamId);
                                String streamType = jsonChannels.getString("stream_type");
                                switch (streamType) {
                                    case STREAM_TYPE_LIVE:
                                        tvChannel = parseLiveChannel(jsonChannels);
                                        if (tvChannel != null) {
                                            ChannelManager.addLiveChannelFast(tvChannel);
                                            // The first argument is 0 for live here and 1 for
                                            // radio below, matching the channelType that
                                            // parseLiveChannel gives each kind.
                                            ChannelManager.addChannel(0, tvChannel, -1);
                                        }
                                        break;
                                    case STREAM_TYPE_RADIO:
                                        tvChannel = parseLiveChannel(jsonChannels);
                                        if (tvChannel != null) {
                                            ChannelManager.addRadioChannelFast(tvChannel);
                                            ChannelManager.addChannel(1, tvChannel, -1);
                                        }
                                        break;
                                    case STREAM_TYPE_MOVIE:
                                        vodInfo = parseMovieChannel(jsonChannels);
                                        if (vodInfo != null) {
                                            ChannelManager.addVodContents(vodInfo);
                                        }
                                        break;
                                    // Series entries and any other stream type are ignored in this
                                    // bulk load.
                                    default:
                                        break;
                                }
                            }
                        }
                        xtreamProgress.onProgress(80);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        xtreamAny.onFailure("connection error");
                        return;
                    }
                    xtreamAny.onSuccess(mUserInfo);
                } else {
                    xtreamAny.onFailure("connection error");
                }
            } else {
                xtreamAny.onFailure("connection error");
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Clears mUserInfo first so a failed parse leaves the service logged out. exp_date is in
     * seconds and is stored in milliseconds, for example "1700000000" becomes 1700000000000. The
     * text "null" (a JSON null read through getString) becomes -1, meaning no expiry. A missing
     * field ends in a JSONException and a false result.
     */
    private boolean parseUserInfo(JSONObject jsonUserInfo) {
        mUserInfo = null;
        if (jsonUserInfo == null) {
            return false;
        }
        try {
            String username = jsonUserInfo.getString("username");
            String password = jsonUserInfo.getString("password");
            int auth = jsonUserInfo.getInt("auth");
            String status = jsonUserInfo.getString("status");
            String expDate = jsonUserInfo.getString("exp_date");
            long exp = "null".equals(expDate) ? -1 : Long.parseLong(expDate) * 1000L;
            mUserInfo = new UserInfo(username, password, auth, status, exp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mUserInfo != null;
    }

    private boolean parseServerInfo(JSONObject jsonServerInfo) {
        mServerInfo = null;
        if (jsonServerInfo == null) {
            return false;
        }
        try {
            String url = jsonServerInfo.getString("url");
            String serverProtocol = jsonServerInfo.getString("server_protocol");
            String port;
            if ("https".equals(serverProtocol)) {
                port = jsonServerInfo.getString("https_port");
            } else {
                port = jsonServerInfo.getString("port");
            }
            mServerInfo = new ServerInfo(url, port, serverProtocol);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mServerInfo != null;
    }

    /**
     * Adds two pseudo-groups before the server's own: "All" with id -1 and "Favorite" with id -2.
     * The returned count covers only server categories. A null array returns -1 without adding the
     * pseudo-groups. A JSONException stops the loop, keeps the groups added so far and returns the
     * partial count.
     */
    private int parseLiveCategory(JSONArray jsonArray) {
        if (jsonArray == null) {
            return -1;
        }

        int count = 0;
        //add default category
        TVGenre tvGenre = new TVGenre(-1, "All", false);
        ChannelManager.addLiveGroup(tvGenre);
        ChannelManager.putLiveGroupMap(tvGenre);

        tvGenre = new TVGenre(-2, "Favorite", false);
        ChannelManager.addLiveGroup(tvGenre);
        ChannelManager.putLiveGroupMap(tvGenre);

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonGenre = jsonArray.getJSONObject(i);
                String id = jsonGenre.getString("category_id");
                String title = jsonGenre.getString("category_name");
                String parentId = jsonGenre.getString("parent_id");
                tvGenre = new TVGenre(id, title, "", "", parentId);
                ChannelManager.addLiveGroup(tvGenre);
                ChannelManager.putLiveGroupMap(tvGenre);
                count++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Adds the pseudo-categories "*" (All), "fav" (Favorite) and "hst" (Recently Viewed) ahead of
     * the server's movie categories. The return rules match parseLiveCategory: -1 for null,
     * otherwise the number of server categories added before any parse error.
     */
    private int parseMovieCategory(JSONArray jsonArray) {
        if (jsonArray == null)
            return -1;
        int count = 0;

        ChannelManager.addVodContentsGroup(new VODCategory("*", "All"));
        ChannelManager.addVodContentsGroup(new VODCategory("fav", "Favorite"));
        ChannelManager.addVodContentsGroup(new VODCategory("hst", "Recently Viewed"));

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                String id = item.getString("category_id");
                String title = item.getString("category_name");
                // The value is discarded, but getString still throws when parent_id is missing,
                // which stops the loop at that item.
                item.getString("parent_id");

                ChannelManager.addVodContentsGroup(new VODCategory(id, title));
                count++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Same as parseMovieCategory, but the groups go to the series side of ChannelManager.
     */
    private int parseSeriesCategory(JSONArray jsonArray) {
        if (jsonArray == null)
            return -1;
        int count = 0;

        ChannelManager.addSeriesContentsGroup(new VODCategory("*", "All"));
        ChannelManager.addSeriesContentsGroup(new VODCategory("fav", "Favorite"));
        ChannelManager.addSeriesContentsGroup(new VODCategory("hst", "Recently Viewed"));

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                String id = item.getString("category_id");
                String title = item.getString("category_name");
                // Read only for its check: an item without parent_id ends the loop.
                item.getString("parent_id");

                ChannelManager.addSeriesContentsGroup(new VODCategory(id, title));
                count++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Only name is optional (it defaults to ""), and category_id defaults to -1. num, stream_id,
     * epg_channel_id, tv_archive, stream_icon and stream_type are all required, and a missing one
     * returns null. The channel also gets a live .ts URL, whatever its type. A non-empty
     * epg_channel_id links this channel's id number into mEpgChannelMap so guide programmes can
     * find it later.
     */
    private TVChannel parseLiveChannel(JSONObject jsonChannels) {
        TVChannel liveChannel = null;
        try {
            String title = jsonChannels.optString("name");
            String num = jsonChannels.getString("num");
            String streamId = jsonChannels.getString("stream_id");
            String url = buildVideoUrl(streamId, VIDEO_TYPE_LIVE, null);
            int categoryId = jsonChannels.optInt("category_id", -1);
            String epgChannelId = jsonChannels.getString("epg_channel_id");
            // Any non-zero tv_archive marks the channel as having catch-up.
            boolean hasArchive = jsonChannels.getInt("tv_archive") != 0;
            String iconUrl = jsonChannels.getString("stream_icon");
            String streamType = jsonChannels.getString("stream_type");
            // Only "live" maps to type 0; radio_streams and any other value map to 1.
            int channelType = STREAM_TYPE_LIVE.equals(streamType) ? 0 : 1;

            liveChannel = new TVChannel(streamId, title, num, url, "",
                    0, categoryId, false,
                    hasArchive, channelType, iconUrl);

            // The link is made only after the channel object exists, so a channel that failed to
            // parse leaves no entry in the map.
            if (!TextUtils.isEmpty(epgChannelId)) {
                if (!mEpgChannelMap.containsKey(epgChannelId)) {
                    mEpgChannelMap.put(epgChannelId, new LinkedList<>());
                }
                mEpgChannelMap.get(epgChannelId).add(liveChannel.getIdNum());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return liveChannel;
    }

    /**
     * Turns one movie entry into a VODInfo whose command is the full movie URL built from
     * stream_id and container_extension. num is required but not kept, rating is optional, and
     * tmdb_id defaults to "". category_id becomes the group id, or -1 when absent. Any missing
     * required field returns null.
     */
    private VODInfo parseMovieChannel(JSONObject jsonChannels) {
        VODInfo vod = null;
        try {
            jsonChannels.getString("num");
            String title = jsonChannels.getString("name");
            String streamId = jsonChannels.getString("stream_id");
            String videoUrl = buildVideoUrl(streamId, VIDEO_TYPE_MOVIE, jsonChannels.getString("container_extension"));
            String iconUrl = jsonChannels.getString("stream_icon");
            String rating = jsonChannels.optString("rating", "");
            String tmdbId = Parsor.safeGetString(jsonChannels, "tmdb_id", "");

            // added is in seconds; for example 1600000000 becomes 1600000000000 ms before
            // formatting. When added is absent, -1 becomes -1000 ms, which formats as a date at
            // the epoch boundary.
            long added = jsonChannels.optLong("added", -1) * 1000;
            int categoryId = jsonChannels.optInt("category_id", -1);

            vod = new VODInfo(streamId, title, 1, videoUrl,
                    0, 0, 0, "", iconUrl, null, rating,
                    "", "", sdf.format(new Date(added)), -1, "",
                    new ArrayList<Integer>(), "", tmdbId);
            vod.setGroupId(categoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vod;
    }

    /**
     * Reads the detail block under "info" with "" defaults. If the name there is empty it uses
     * movie_data.name instead, and it returns null only when both are empty. The id and the
     * command are both the tmdb_id, not a stream URL, and cover_big is used both as the icon and
     * as the logo.
     */
    private VODInfo parseMovieInfo(JSONObject jsonChannels) {
        VODInfo result = null;
        try {
            JSONObject jsonInfo = jsonChannels.getJSONObject("info");
            String id = Parsor.safeGetString(jsonInfo, "tmdb_id", "");
            String name = Parsor.safeGetString(jsonInfo, "name", "");
            String cover = Parsor.safeGetString(jsonInfo, "cover_big", "");
            String rating = Parsor.safeGetString(jsonInfo, "rating", "");
            String genre = Parsor.safeGetString(jsonInfo, "genre", "");
            String year = Parsor.safeGetString(jsonInfo, "releasedate", "");
            String director = Parsor.safeGetString(jsonInfo, "director", "");
            String plot = Parsor.safeGetString(jsonInfo, "plot", "");
            String age = Parsor.safeGetString(jsonInfo, "age", "");

            int season = 0;
            int episode = 0;

            if (name.isEmpty()) {
                JSONObject jsonMovieData = jsonChannels.getJSONObject("movie_data");
                name = jsonMovieData.getString("name");
            }

            // Minimum required fields
            if (!name.isEmpty()) {
                String logoUrl = cover;
                String streamIcon = cover;
                String cmd = id;
                String note = "TODO";

                result = new VODInfo(id, name, 1, cmd, season, 0, episode, note,
                        streamIcon, logoUrl, rating, age, genre, year, -1, director, null, plot, id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Turns one series list entry into a VODInfo whose id is num and whose command is the bare
     * series_id, which fetchSeriesInfo later takes as its series_id. releaseDate is cut to four
     * characters, so "2019-03-01" becomes "2019". director and plot are required, and a missing
     * one returns null.
     */
    private VODInfo parseSeriesChannels(JSONObject item) {
        VODInfo vod = null;
        try {
            String num = item.getString("num");
            String title = item.getString("name");
            String seriesId = item.getString("series_id");
            String videoUrl = seriesId;
            String iconUrl = item.getString("cover");
            String rating = item.optString("rating", "");
            String genre = item.optString("genre", "");
            String year = item.optString("releaseDate");
            if (year.length() > 4)
                year = year.substring(0, 4);
            String director = item.getString("director");
            String plot = item.getString("plot");
            String tmdbId = Parsor.safeGetString(item, "tmdb_id", "");
            int categoryId = item.optInt("category_id", -1);

            vod = new VODInfo(num, title, 1, videoUrl, 0, 0, 0, "", iconUrl, "", rating, "", genre,
                    year, 0, director, new ArrayList<Integer>(), plot, tmdbId);
            vod.setGroupId(categoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vod;
    }

    /**
     * Builds one VODInfo per season key under "episodes". Each one holds its episode numbers and a
     * command map from "season:episode" to a full series URL. For example, season "1" with
     * episode_num 3, id 555 and extension mkv maps "1:3" to S/series/u/p/555.mkv. A JSONException
     * stops the loop and returns the seasons built so far, so the list may be empty but is never
     * null.
     */
    private ArrayList<VODInfo> parseSeriesInfo(JSONObject data) {
        ArrayList<VODInfo> seasons = new ArrayList<>();
        try {
            JSONObject jsonInfo = data.getJSONObject("info");
            String backdropUrl = jsonInfo.getString("cover");
            String rating = jsonInfo.optString("rating", "");
            String genre = jsonInfo.optString("genre", "");
            String year = jsonInfo.optString("releaseDate", "");
            // A releaseDate longer than four characters is cut to its year; four characters or
            // fewer (including empty) become "".
            if (year != null && year.length() > 4)
                year = year.substring(0, 4);
            else
                year = "";
            String director = jsonInfo.getString("director");
            String plot = jsonInfo.getString("plot");
            String tmdbId = Parsor.safeGetString(jsonInfo, "tmdb_id", "");

            JSONObject jsonEpisodes = data.getJSONObject("episodes");
            Iterator<String> itSeason = jsonEpisodes.keys();
            while (itSeason.hasNext()) {
                String season = itSeason.next(); // season
                JSONArray jsonEpisodeArray = jsonEpisodes.optJSONArray(season); // episodes
                // A season whose value is not an array is skipped instead of failing the whole
                // series.
                if (jsonEpisodeArray == null) {
                    continue;
                }
                ArrayList<Integer> episodes = new ArrayList<>();
                HashMap<String, String> commandMap = new HashMap<>();
                for (int i = 0; i < jsonEpisodeArray.length(); i++) {
                    JSONObject episode = jsonEpisodeArray.getJSONObject(i);
                    String streamId = episode.getString("id");
                    int episodeNum = episode.getInt("episode_num");
                    String ext = episode.getString("container_extension");
                    String key = season + ":" + episodeNum;
                    String value = buildVideoUrl(streamId, VIDEO_TYPE_SERIES, ext);
                    commandMap.put(key, value);
                    episodes.add(episodeNum);
                }
                // The season key serves as both the id and the label, for example "Season 2", and
                // the episode total is the size of the season's array.
                VODInfo s = new VODInfo(season, "Season " + season, 1, null,
                        0, 0, episodes.size(), "TODO", backdropUrl, backdropUrl, rating, "TODO",
                        genre, year, -1, director, episodes, plot, tmdbId);
                s.setCmdMap(commandMap);
                seasons.add(s);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return seasons;
    }

    /**
     * Converts the epg_listings array into Epg objects for one stream, with start and stop
     * timestamps changed from seconds to milliseconds. An IllegalArgumentException in one entry
     * skips only that entry. A JSONException outside the loop, such as a missing epg_listings,
     * returns the entries parsed so far.
     */
    private ArrayList<Epg> parseSimpleEpgData(String channelId, JSONObject data) {
        ArrayList<Epg> results = new ArrayList<>();

        int intChannelId = Integer.parseInt(channelId);
        try {
            String id, title, description, startTime, stopTime;
            long startTimeStamp, stopTimeStamp;
            JSONArray epgData = data.getJSONArray("epg_listings");
            for (int i = 0; i < epgData.length(); i++) {
                try {
                    JSONObject item = epgData.getJSONObject(i);
                    id = item.getString("id");
                    startTime = item.getString("start");
                    stopTime = item.getString("end");
                    startTimeStamp = item.getLong("start_timestamp");
                    stopTimeStamp = item.getLong("stop_timestamp");
                    // Entries with both now_playing and has_archive set to 1 are skipped
                    int now_playing = item.getInt("now_playing");
                    int has_archive = item.getInt("has_archive");
                    // Title and description arrive Base64-encoded and are decoded before use; a
                    // missing field decodes from "".
                    title = Utils.getBase64decode(Parsor.safeGetString(item, "title", ""));
                    description = Utils.getBase64decode(Parsor.safeGetString(item, "description", ""));

                    if (now_playing == 1 && has_archive == 1)
                        continue;

                    // The raw start and end strings are kept as well as the millisecond values;
                    // has_archive goes into the Epg as-is.
                    Epg epg = new Epg(intChannelId, id, title, description, startTimeStamp * 1000L,
                            stopTimeStamp * 1000L, has_archive, startTime, stopTime);
                    epg.setStart(startTime);
                    results.add(epg);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return results;
    }

    @FunctionalInterface
    public interface XtreamProgress {
        void onProgress(int value);
    }

    /**
     * Logs in through player_api.php and reads only user_info and server_info. Unlike downloadAll,
     * a server_info that fails to parse ends the login with a failure. A missing body, a refused
     * account and a JSON error all lead to exactly one onFailure.
     */
    public void login(Context context, String httpUrl, String username, String password,
                      String epgUrl, XtreamResponse any, XtreamProgress xtreamProgress) {
        String url;

        url = httpUrl + "/player_api.php?" +
                "username=" + username +
                "&password=" + password;
        Logp.d(TAG, ">>>>> url=" + hidePassword(url));

        new HttpNetAsyc(context, url, mHeaderMap, result -> {
            if (result != null) {
                String json = (String) result.get("BODY");
                if (json != null && json.length() > 0) {
                    try {
                        JSONObject jsonData = new JSONObject(json);

                        boolean success;
                        JSONObject jsonUserInfo = jsonData.getJSONObject("user_info");
                        success = parseUserInfo(jsonUserInfo);
                        if (!success || mUserInfo.auth != 1 || !"Active".equals(mUserInfo.status)) {
                            any.onFailure("connection error");
                            return;
                        }
                        mEpgUrl = epgUrl;
                        // Reported only after the auth and status checks pass.
                        xtreamProgress.onProgress(20);

                        JSONObject jsonServerInfo = jsonData.getJSONObject("server_info");
                        if (!parseServerInfo(jsonServerInfo)) {
                            any.onFailure("connection error");
                            return;
                        }
                        xtreamProgress.onProgress(30);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        any.onFailure("connection error");
                        return;
                    }
                    // Login success!
                    if (mUserInfo != null && mUserInfo.auth == 1 && "Active".equals(mUserInfo.status)) {
                        any.onSuccess(mUserInfo);
                        return;
                    }
                }
            }

            any.onFailure("connection error");
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Clears credentials, server info and the guide channel map. Lists already handed to
     * ChannelManager and EpgManager, and the stored mEpgUrl, are left as they are.
     */
    public void logout() {
        Logp.d(TAG, ">>>>> xtream logout");
        mUserInfo = null;
        mServerInfo = null;
        mEpgChannelMap.clear();
    }

    /**
     * Loads live categories through get_live_categories and passes their count as an Integer to
     * onSuccess. A parse error inside parseLiveCategory still counts as success, with the partial
     * count; only a body that is not a JSON array fails.
     */
    public void fetchLiveCategory(Context context, XtreamResponse any) {
        String url = getPlayerUrl() + "&action=get_live_categories";
        Logp.d(TAG, ">>>>> url=" + hidePassword(url));

        new HttpNetAsyc(context, url, mHeaderMap, result -> {
            if (result != null) {
                String json = (String) result.get("BODY");
                if (json != null && json.length() > 0) {
                    try {
                        JSONArray jsonArray = new JSONArray(json);
                        int count = parseLiveCategory(jsonArray);
                        Logp.i(TAG, "Xtream: number of live category=" + count);
                        any.onSuccess(count);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            any.onFailure("error get_live_categories");
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Adds every live and radio stream from get_live_streams. The type is tested with contains, so
     * any stream_type holding "live" or "radio" is accepted, and others are parsed but not added.
     * The count passed to onSuccess is the full array length, including entries that were skipped
     * or failed to parse.
     */
    public void fetchLiveChannels(Context context, XtreamResponse any) {
        String url = getPlayerUrl() + "&action=get_live_streams";
        Logp.d(TAG, ">>>>> url=" + hidePassword(url));

        new HttpNetAsyc(context, url, mHeaderMap, result -> {
            if (result != null) {
                String json = (String) result.get("BODY");
                if (json != null && json.length() > 0) {
                    try {
                        TVChannel tvChannel;
                        JSONArray jsonArray = new JSONArray(json);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonChannels = jsonArray.getJSONObject(i);
                            String streamType = jsonChannels.getString("stream_type");
                            tvChannel = parseLiveChannel(jsonChannels);
                            if (tvChannel != null) {
                                if (streamType.contains(STREAM_TYPE_LIVE)) {
                                    ChannelManager.addLiveChannelFast(tvChannel);
                                    ChannelManager.addChannel(0, tvChannel, -1);
                                } else if (streamType.contains("radio")) {
                                    ChannelManager.addRadioChannelFast(tvChannel);
                                    ChannelManager.addChannel(1, tvChannel, -1);
                                }
                            }
                        }
                        Logp.i(TAG, ">>>>> all live channel count : " + jsonArray.length());
                        any.onSuccess(jsonArray.length());
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            any.onFailure("error get_live_streams");
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads movie categories through get_vod_categories; the count passed to onSuccess follows
     * parseMovieCategory's rules.
     */
    public void fetchMovieCategory(Context context, XtreamResponse any) {
        String url = getPlayerUrl() + "&action=get_vod_categories";
        Logp.d(TAG, ">>>>> url=" + hidePassword(url));

        new HttpNetAsyc(context, url, mHeaderMap, result -> {
            if (result != null) {
                String json = (String) result.get("BODY");
                if (json != null && json.length() > 0) {
                    try {
                        JSONArray jsonArray = new JSONArray(json);
                        int count = parseMovieCategory(jsonArray);
                        Logp.i(TAG, "Xtream: number of vod category=" + count);
                        any.onSuccess(count);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            any.onFailure("error get_vod_categories");
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Adds every movie from get_vod_streams that parses. As with live channels, the reported count
     * is the raw array length.
     */
    public void fetchMovieChannels(Context context, XtreamResponse any) {
        String url = getPlayerUrl() + "&action=get_vod_streams";
        Logp.d(TAG, ">>>>> url=" + hidePassword(url));

        new HttpNetAsyc(context, url, mHeaderMap, result -> {
            if (result != null) {
                String json = (String) result.get("BODY");
                if (json != null && json.length() > 0) {
                    try {
                        JSONArray jsonArray = new JSONArray(json);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonChannels = jsonArray.getJSONObject(i);
                            VODInfo vodInfo = parseMovieChannel(jsonChannels);
                            if (vodInfo != null) {
                                ChannelManager.addVodContents(vodInfo);
                            }
                        }
                        Logp.i(TAG, ">>>>> all movie count : " + jsonArray.length());
                        any.onSuccess(jsonArray.length());
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            any.onFailure("error get_vod_streams");
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks get_vod_info for one movie. onSuccess receives a VODInfo only when parseMovieInfo finds
     * a name; otherwise the request counts as failed.
     */
    public void fetchMovieInfo(Context context, String vodId, XtreamResponse any) {
        String url = getPlayerUrl() + "&action=get_vod_info" + "&vod_id=" + vodId;
        Logp.d(TAG, ">>>>> url=" + hidePassword(url));

        new HttpNetAsyc(context, url, mHeaderMap, result -> {
            if (result != null) {
                String json = (String) result.get("BODY");
                Logp.d(TAG, json);
                if (json != null && json.length() > 0) {
                    try {
                        JSONObject jsonChannels = new JSONObject(json);
                        VODInfo vodInfo = parseMovieInfo(jsonChannels);
                        if (vodInfo != null) {
                            any.onSuccess(vodInfo);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            any.onFailure("error get_vod_info");
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads series categories through get_series_categories; the count passed to onSuccess follows
     * parseSeriesCategory's rules.
     */
    public void fetchSeriesCategory(Context context, XtreamResponse any) {
        String url = getPlayerUrl() + "&action=get_series_categories";
        Logp.d(TAG, ">>>>> url=" + hidePassword(url));

        new HttpNetAsyc(context, url, mHeaderMap, result -> {
            if (result != null) {
                String json = (String) result.get("BODY");
                if (json != null && json.length() > 0) {
                    try {
                        JSONArray jsonArray = new JSONArray(json);
                        int count = parseSeriesCategory(jsonArray);
                        Logp.i(TAG, "Xtream: number of series category=" + count);
                        any.onSuccess(count);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            any.onFailure("error get_series_categories");
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Hands every get_series entry to ChannelManager in array order and reports the array length
     * as the count.
     */
    public void fetchSeriesChannels(Context context, XtreamResponse any) {
        String url = getPlayerUrl() + "&action=get_series";
        Logp.d(TAG, ">>>>> url=" + hidePassword(url));

        new HttpNetAsyc(context, url, mHeaderMap, result -> {
            if (result != null) {
                String json = (String) result.get("BODY");
                if (json != null && json.length() > 0) {
                    try {
                        JSONArray jsonArray = new JSONArray(json);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ChannelManager.addSeriesContents(parseSeriesChannels(jsonArray.getJSONObject(i)));
                        }
                        Logp.i(TAG, ">>>>> all series count : " + jsonArray.length());
                        any.onSuccess(jsonArray.length());
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            any.onFailure("error get_series");
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks get_series_info for one series and passes the season list from parseSeriesInfo to
     * onSuccess. Because that list is never null, any parsable JSON object counts as success, even
     * with no seasons.
     */
    public void fetchSeriesInfo(Context context, String seriesId, XtreamResponse any) {
        String url = getPlayerUrl() + "&action=get_series_info" + "&series_id=" + seriesId;
        Logp.d(TAG, ">>>>> url=" + hidePassword(url));

        new HttpNetAsyc(context, url, mHeaderMap, result -> {
            if (result != null) {
                String json = (String) result.get("BODY");
                Logp.d(TAG, json);
                if (json != null && json.length() > 0) {
                    try {
                        JSONObject jsonInfo = new JSONObject(json);
                        any.onSuccess(parseSeriesInfo(jsonInfo));
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            any.onFailure("error get_series_info");
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Downloads the .gz EPG file; it is uncompressed and parsed in mDownloadListener.
     */
    public void extractEpg(Context context, String url, XtreamResponse any) {
        // Needs mFolderPath, which fetchEpg sets. Deleting the old .gz first means a download that
        // writes nothing cannot leave the previous guide to be parsed. The callback is stored in
        // the shared mXtreamResponse field, so a second call before the first download ends sends
        // both results to the newer callback.
        try {
            Logp.d(TAG, "Uncompress url : " + hidePassword(url));
            File jsFile = new File(mFolderPath, mEpgCompressFileName);
            if (jsFile.exists()) {
                jsFile.delete(); // Delete only if the file exists
            }
            // Create a new DownloadAsync task to download the .gz file
            DownloadAsync js = new DownloadAsync(url, mDownloadListener);
            mXtreamResponse = any;
            js.execute(mFolderPath, mEpgCompressFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decompresses the downloaded EPG file as a zip archive into the XML file.
     *
     * @return total bytes of extracted file
     */
    public long extractWithZipInputStream() throws IOException {
        byte[] buffer = new byte[4096];
        long total;
        try (FileInputStream fileInputStream = new FileInputStream(mFolderPath + "/" + mEpgCompressFileName);
             BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
             ZipInputStream zipInputStream = new ZipInputStream(bufferedInputStream)) {
            ZipEntry entry;
            total = 0;
            // An archive with no entries leaves total at 0, which the caller can treat as failure.
            while ((entry = zipInputStream.getNextEntry()) != null) {
                Logp.e(TAG, "File name is : " + entry.getName() + "size : " + entry.getSize());
                File unzipFile = new File(mFolderPath, mEpgFileName);
                try (FileOutputStream fileOutputStream = new FileOutputStream(unzipFile);
                     BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream,
                             buffer.length)) {
                    int count;
                    while ((count = zipInputStream.read(buffer)) > 0) {
                        bufferedOutputStream.write(buffer, 0, count);
                        total += count;
                    }
                }
            }
            if (total == 0) {
                Logp.e(TAG, "Fail to uncompress file");
            } else {
                Logp.d(TAG, "Uncompress bytes : " + total);
            }
            return total;
        }
    }

    /**
     * Extracts the contents of a GZIP file.
     *
     * @return total bytes of extracted file
     */
    public long extractWithGzipInputStream(File file) throws IOException {
        byte[] buffer = new byte[4096];

        // Use try-with-resources to ensure all streams are closed properly
        try (FileInputStream fileInputStream = new FileInputStream(file);
             GZIPInputStream gzipInputStream = new GZIPInputStream(fileInputStream)) {

            File unzipFile = new File(mFolderPath, mEpgFileName);
            // The output stream sits outside try-with-resources, so it is closed by hand on both
            // the normal and the failure path.
            OutputStream outputStream = new FileOutputStream(unzipFile);
            long total = 0;
            try {
                int length;
                while ((length = gzipInputStream.read(buffer, 0, 4096)) != -1) {
                    outputStream.write(buffer, 0, length); // Writing to the extracted file
                    total += length;
                }
                // Closing the output here flushes the file before the byte count is returned; the
                // gzip stream is closed again by try-with-resources, and a second close has no
                // effect.
                outputStream.close();
                gzipInputStream.close();
            } catch (Throwable e) {
                try {
                    outputStream.close();
                } catch (Throwable suppressed) {
                    // A failure while closing is attached to the original exception so that the
                    // first error is the one thrown.
                    e.addSuppressed(suppressed);
                }

                throw e;
            }
            if (total == 0L) {
                Logp.e(TAG, "Fail to uncompress file");
            } else {
                Logp.d(TAG, "Uncompress bytes : " + total);
            }

            return total;
        }
    }

    /**
     * Sets mFolderPath to the cache folder and deletes the old XmlTv.xml, so a stale guide is
     * never parsed. It then downloads the guide from mEpgUrl or, when that is empty or invalid,
     * from the server's xmltv.php. The ".gz" test reads mEpgUrl, not the chosen url, so the
     * xmltv.php fallback always takes the plain XML path. Any exception, including a fallback
     * attempted without a login, ends in onFailure "Failed to fetch EPG".
     */
    public void fetchEpg(Context ctx, XtreamResponse any) {
        try {
            mFolderPath = Objects.requireNonNull(Files.getCachePath(ctx)).getAbsolutePath();
            File jsFile = new File(mFolderPath, mEpgFileName);
            if (jsFile.exists()) {
                jsFile.delete();
            }
            String url = mEpgUrl;
            if (mEpgUrl.isEmpty() || !Utils.isValidUrl(mEpgUrl)) {
                Logp.e(TAG, "Epg url is invalid : " + hidePassword(mEpgUrl));
                url = mServerInfo.getServerUrl() +
                        "/xmltv.php?username=" + mUserInfo.username +
                        "&password=" + mUserInfo.password;
            }
            Logp.d(TAG, ">>>>> url=" + hidePassword(url));

            // A .gz url is downloaded and uncompressed before parsing
            if(mEpgUrl.contains(".gz")) {
                // The gzip path ends in mDownloadListener, which reports through the same
                // callback.
                extractEpg(ctx, url, any);
            } else {
                // Plain XML is downloaded into the cache folder and parsed in a new thread
                String path = Objects.requireNonNull(Files.getCachePath(ctx)).getAbsolutePath();
                Logp.w(TAG, "Path : " + path + ", file : " + mEpgFileName);

                // HttpNetAsyncXEpg receives the folder and file name as execute arguments and
                // reports only a success flag; the file is then read back from that same path.
                new HttpNetAsyncXEpg(url, success -> {
                    if (success) {
                        // Both success and failure for the plain path are reported from this new
                        // thread.
                        new Thread(() -> {
                            File epgFile = new File(path, mEpgFileName);
                            if (epgFile.exists()) {
                                Logp.d(TAG, "Found EPG file ");
                                FileInputStream fileInputStream = null;
                                try {
                                    fileInputStream = new FileInputStream(epgFile);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // A file that cannot be opened falls through to the failure report
                                // below.
                                if(fileInputStream != null) {
                                    boolean result = parseEpg(fileInputStream);
                                    try {
                                        fileInputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    if (result) {
                                        any.onSuccess(mUserInfo);
                                        return;
                                    }
                                }
                            }
                            any.onFailure("Fail to parse EPG file");
                        }).start();
                    } else {
                        any.onFailure("Failed to read EPG stream");
                    }
                }).execute(path, mEpgFileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            any.onFailure("Failed to fetch EPG");
        }
    }

    /**
     * Fetches get_simple_data_table for one stream and gives each programme a catch-up URL: the
     * timeshift.php query with the stream id followed by that programme's getParam text. The
     * stream id must be numeric, because parseSimpleEpgData converts it to an int for the Epg
     * channel id.
     */
    public void fetchSimpleEpgTable(Context context, String streamId, XtreamResponse any) {
        String url = getPlayerUrl() + "&action=get_simple_data_table" + "&stream_id=" + streamId;
        Logp.d(TAG, ">>>>> url=" + hidePassword(url));

        new HttpNetAsyc(context, url, mHeaderMap, result -> {
            if (result != null) {
                String json = (String) result.get("BODY");
                if (json != null && json.length() > 0) {
                    try {
                        JSONObject jsonInfo = new JSONObject(json);
                        ArrayList<Epg> epgList = parseSimpleEpgData(streamId, jsonInfo);
                        for (Epg epg : epgList) {
                            String cmd = buildVideoUrl(streamId, VIDEO_TYPE_CATCHUP, epg.getParam());
                            epg.setPlayUrlForXtream(cmd);
                        }
                        any.onSuccess(epgList);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            any.onFailure("connection error");
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /*
     * Parses XMLTV programmes from a stream into the channel epg lists.
     * */
    private boolean parseEpg(InputStream webStream) {
        // XMLTV times are 14 digits (year to second) followed by a space and a numeric offset such
        // as +0100; a value in another form throws ParseException and leaves that time at -1.
        final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);

        XmlPullParser xpp = Xml.newPullParser();
        String currentXmlTvId = "";
        String currentTitle = "";
        String currentDesc = "";
        // Epoch milliseconds from Date.getTime(). A start or stop
        // that fails to parse stays -1 for that programme, because both are reset after every
        // closing programme tag.
        long currentStartMillis = -1, currentStopMillis = -1;
        Logp.e(TAG, "XML ================>");

        try {
            // InputStreamReader without a charset uses the platform default, which is UTF-8 on
            // Android.
            xpp.setInput(new InputStreamReader(webStream));

            // Parser state machine
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String startName = xpp.getName();
                        if (startName.equals("programme")) {
                            for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                if (xpp.getAttributeName(i).equals("start")) {
                                    try {
                                        Date d = mDateFormat.parse(xpp.getAttributeValue(i));
                                        currentStartMillis = d.getTime();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                } else if (xpp.getAttributeName(i).equals("stop")) {
                                    try {
                                        Date d = mDateFormat.parse(xpp.getAttributeValue(i));
                                        currentStopMillis = d.getTime();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                } else if (xpp.getAttributeName(i).equals("channel")) {
                                    currentXmlTvId = xpp.getAttributeValue(i);
                                }
                            }
                        } else if (startName.equals("title")) {
                            // nextText moves the parser to the matching end tag, so the loop then
                            // continues after the title element.
                            currentTitle = xpp.nextText();
                        } else if (startName.equals("desc")) {
                            currentDesc = xpp.nextText();
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if (xpp.getName().equals("programme")) {
                            // Save
                            LinkedList<Integer> linkedChannels = mEpgChannelMap
                                    .getOrDefault(currentXmlTvId, new LinkedList<>());
                            // Each linked channel gets its own Epg object, even when several
                            // channels share one guide id.
                            for (int idNum : linkedChannels) {
                                Epg epg = new Epg(idNum, "dummy-epg-id", currentTitle, currentDesc,
                                        currentStartMillis, currentStopMillis, 0);
                                ChannelEpg channelEpg = EpgManager.getChannelEpg(idNum);
                                if (channelEpg == null) {
                                    // Created on the first programme for that channel and
                                    // registered, so later programmes insert into the same object.
                                    channelEpg = new ChannelEpg(idNum, new Date().getTime(), null);
                                    EpgManager.setChannelEpg(idNum, channelEpg);
                                }
                                channelEpg.insert(epg);
                            }
                            // Clear
                            currentXmlTvId = "";
                            currentTitle = "";
                            currentDesc = "";
                            currentStartMillis = -1;
                            currentStopMillis = -1;
                        }
                        break;
                    default:
                        break;
                }
                /*
                 * Iterate the parser
                 */
                eventType = xpp.next();
            }
            Logp.i(TAG, ">>>>> epg parsing done");
            // Runs only after the whole document has parsed, so refine sees each channel's
            // complete list.
            removeOverlappedEpg();
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /*
     * Parses XMLTV programmes from a string into the channel epg lists.
     * */
    private boolean parseEpg(String xml) {

        final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        XmlPullParser xpp = Xml.newPullParser();
        // Encoding with UTF-8 here matches the platform-default reader below on Android, so
        // characters survive the round trip.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));

        // Extract programmes
        String currentXmlTvId = "";
        String currentTitle = "";
        String currentDesc = "";
        long currentStartMillis = -1, currentStopMillis = -1;

        Logp.i(TAG, ">>>>> epg parsing start");
        try {
            xpp.setInput(new InputStreamReader(inputStream));

            // Parser state machine
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String startName = xpp.getName();
                        if (startName.equals("programme")) {
                            for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                if (xpp.getAttributeName(i).equals("start")) {
                                    try {
                                        Date d = mDateFormat.parse(xpp.getAttributeValue(i));
                                        currentStartMillis = d.getTime();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                } else if (xpp.getAttributeName(i).equals("stop")) {
                                    try {
                                        Date d = mDateFormat.parse(xpp.getAttributeValue(i));
                                        currentStopMillis = d.getTime();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                } else if (xpp.getAttributeName(i).equals("channel")) {
                                    currentXmlTvId = xpp.getAttributeValue(i);
                                }
                            }
                        } else if (startName.equals("title")) {
                            currentTitle = xpp.nextText();
                        } else if (startName.equals("desc")) {
                            currentDesc = xpp.nextText();
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if (xpp.getName().equals("programme")) {
                            // Save
                            LinkedList<Integer> linkedChannels = mEpgChannelMap
                                    .getOrDefault(currentXmlTvId, new LinkedList<>());
                            for (int idNum : linkedChannels) {
                                Epg epg = new Epg(idNum, "dummy-epg-id", currentTitle, currentDesc,
                                        currentStartMillis, currentStopMillis, 0);
                                ChannelEpg channelEpg = EpgManager.getChannelEpg(idNum);
                                if (channelEpg == null) {
                                    channelEpg = new ChannelEpg(idNum, new Date().getTime(),
                                            null);
                                    EpgManager.setChannelEpg(idNum, channelEpg);
                                }
                                channelEpg.insert(epg);
                            }
                            // Clear
                            currentXmlTvId = "";
                            currentTitle = "";
                            currentDesc = "";
                            currentStartMillis = -1;
                            currentStopMillis = -1;
                        }
                        break;

                    default:
                        break;
                }
                /*
                 * Iterate the parser
                 */
                eventType = xpp.next();
            }
            Logp.i(TAG, ">>>>> epg parsing done");
            removeOverlappedEpg();
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    

    /**
     * Saves epg data as a text file in the output media folder.
     */
    public void saveEpg(Context ctx, String result, String url) {
        if(result == null || result.isEmpty()) {
            return;
        }
        File path = Files.getOutputMediaPath(ctx);
        if (path != null) {
            String portal_name = PortalManager.getInstance(ctx).getPortalName();
            String file_name = portal_name + "_" + url + ".txt";
            Files.writeTextToFile(ctx, path.getAbsolutePath(), file_name, result);
            Logp.showToast(ctx, "Save epg to " + file_name);
        }

    }

    /**
     * Check all epg list in all channels to verify and refine overlapped epg.
     */
    public void removeOverlappedEpg() {
        // Walks ChannelManager.getLiveChannels(0) and calls refine only on channels whose
        // ChannelEpg exists and holds at least one programme.
        for (TVChannel channel : ChannelManager.getLiveChannels(0)) {
            ChannelEpg channelEpg = EpgManager.getChannelEpg(channel.getIdNum());
            if (channelEpg != null && channelEpg.getEpgList().size() > 0) {
                channelEpg.refine();
            }
        }
    }

    public static class ServerInfo {
        public final String url;
        public final String port;
        public final String protocol;

        public ServerInfo(String url, String port, String protocol) {
            this.url = url;
            this.port = port;
            this.protocol = protocol;
        }

        public String getServerUrl() {
            return this.protocol + "://" + this.url + ":" + this.port;
        }
    }

    /**
     * Immutable account data taken from user_info. exp_date is in epoch milliseconds, or -1 when
     * the server sent no expiry.
     */
    public static class UserInfo {
        public final String username;
        public final String password;
        public final int auth;
        public final String status;
        public final long exp_date;

        public UserInfo(String username, String password, int auth, String status, long exp_date) {
            this.username = username;
            this.password = password;
            this.auth = auth;
            this.status = status;
            this.exp_date = exp_date;
        }

        /**
         * Returns "unlimited" for -1 and otherwise formats the expiry time in the device time
         * zone.
         */
        public String getExpDate() {
            if (exp_date == -1) {
                return "unlimited";
            } else {
                Date date = new Date(exp_date);
                // The kk pattern counts hours from 1 to 24, so a time just after midnight shows
                // its hour as 24 rather than 00.
                return new SimpleDateFormat("kk:mm MM/dd yyyy", Locale.US).format(date);
            }
        }
    }
}
