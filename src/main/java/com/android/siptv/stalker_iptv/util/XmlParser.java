/*
 * Downloads an XMLTV document over HTTP on a background thread and builds two maps from it:
 * channel details and programme lists per channel. A caller constructs it with a URL, optionally
 * sets an XmlEpgCallback, then starts the thread. parser() streams the document with a pull parser
 * and keeps track of the channel or programme element currently open. When it ends, the callback
 * reports the outcome, and the caller reads the maps through the getters and may empty them with
 * clearData(). The nested classes hold the parsed data, with titles and descriptions kept per
 * language.
 */
package com.android.siptv.stalker_iptv.util;

import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Runs on its own thread: start() calls run(), which does nothing when the URL is null or empty.
 * Both result maps stay null until a parse starts. Channels are keyed by each display name,
 * programmes by their XMLTV channel id.
 */
public class XmlParser extends Thread {
    /**
     * Used only by the log line in toMillis; the constructor logs under its own literal tag.
     */
    private static final String TAG = "XmlParser";

    /**
     * A new map is created at the start of every parse, so a reference taken from
     * getChannelDataMap before a later parse keeps pointing at the old map.
     */
    private HashMap<String, XmlChannelInfo> mChannelMap = null;

    /**
     * Each list keeps its channel's programmes in document order. A programme without a channel
     * attribute is filed under the null key, which HashMap permits.
     */
    private HashMap<String, ArrayList<EpgData>> mEpgMap = null;

    /**
     * Read only after parsing ends and not volatile; set it with setOnXmlEpgParserListener before
     * start() so the result is not missed.
     */
    private XmlEpgCallback mOnXmlParserListener = null;
    private String mEpgUrl = null;

    /**
     * Only stores the URL; nothing is fetched until the thread is started.
     */
    public XmlParser(String urlAddress) {
        Logp.v("XmlEpgParser", " XmlEpgParser Url");
        mEpgUrl = urlAddress;
    }

    /**
     * The listener is called on this parser thread, not the UI thread. It is called only when one
     * is set: with 0 once the whole document is read, with 1 on failure.
     */
    private void parser(String urlAddress) {
        HttpURLConnection http = null;
        try {
            // A malformed URL throws MalformedURLException, which is an IOException, so control
            // reaches the catch below before either map is created.
            URL iconUrl = new URL(urlAddress);
            http = (HttpURLConnection) iconUrl.openConnection();
            http.setConnectTimeout(20000); // time out 20 sec
            http.setReadTimeout(60000); // read timeout 60 sec

            // openConnection does not connect yet; the network connect happens at getInputStream
            // below. A connect failure therefore leaves empty maps rather than null ones.
            mChannelMap = new HashMap<>();
            mEpgMap = new HashMap<>();
            // XMLTV times are fourteen digits then a zone offset, e.g. "20240101120000 +0100".
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
            XmlPullParser xpp = Xml.newPullParser();
            // Wrapping the stream in a Reader fixes the decoding to UTF-8, whatever encoding the
            // server or the XML prolog declares.
            xpp.setInput(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8));
            XmlChannelInfo channel = null;
            EpgData epg = null;
            for (int type = xpp.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xpp.next()) {
                // getName() is null for text and other non-tag events, but name is only compared
                // inside the START_TAG and END_TAG branches.
                String name = xpp.getName();
                if (type == XmlPullParser.START_TAG) {
                    if (name.equals("channel")) {
                        channel = new XmlChannelInfo();
                        // The id is stored for reference only; channels are keyed by display name
                        // below, not by this id.
                        channel.setChannelId(xpp.getAttributeValue(null, "id"));
                    } else if (name.equals("programme")) {
                        epg = new EpgData();
                        epg.setChannelId(xpp.getAttributeValue(null, "channel"));
                        // A missing or unreadable start or stop becomes 0 rather than stopping the
                        // parse.
                        epg.setStartTime(toMillis(format, xpp.getAttributeValue(null, "start")));
                        epg.setEndTime(toMillis(format, xpp.getAttributeValue(null, "stop")));
                    } else if (epg != null && (name.equals("title") || name.equals("desc") || name.equals("category"))) {
                        // nextText() consumes the element's text and leaves the parser on that
                        // element's end tag, so the loop's next() moves past it and no programme
                        // or channel end is missed.
                        LangString text = new LangString(xpp.getAttributeValue(null, "lang"), xpp.nextText());
                        if (name.equals("title")) {
                            epg.addTitle(text);
                        } else if (name.equals("desc")) {
                            // Despite its name this appends, so a programme with descriptions in
                            // several languages keeps all of them in document order.
                            epg.setDescription(text);
                        } else {
                            // Keeps only the text and drops the language. With several category
                            // elements, the last one wins.
                            epg.setCategory(text.getValue());
                        }
                    } else if (channel != null && name.equals("display-name")) {
                        String displayName = xpp.nextText();
                        // The first display name becomes the channel name; later ones only add
                        // more map keys.
                        if (channel.getChannelName() == null) {
                            channel.setChannelName(displayName);
                        }
                        // Every display name maps to the same XmlChannelInfo object, so a channel
                        // with two names appears twice. A name shared by two channels keeps the
                        // later channel.
                        mChannelMap.put(displayName, channel);
                    } else if (channel != null && name.equals("icon")) {
                        // An icon inside a programme is ignored here, because channel is null
                        // outside a channel element.
                        channel.setPiconUrl(xpp.getAttributeValue(null, "src"));
                    } else if (channel != null && name.equals("url")) {
                        channel.setInfoUrl(xpp.nextText());
                    }
                } else if (type == XmlPullParser.END_TAG) {
                    if (name.equals("channel")) {
                        // Clearing here stops later tags from being attached to a channel that has
                        // already ended.
                        channel = null;
                    } else if (name.equals("programme") && epg != null) {
                        // Groups by the programme's channel attribute, creating the list the first
                        // time an id is seen.
                        ArrayList<EpgData> list = mEpgMap.get(epg.getChannelId());
                        if (list == null) {
                            list = new ArrayList<>();
                            mEpgMap.put(epg.getChannelId(), list);
                        }
                        list.add(epg);
                        // Reset so that title, desc and category tags outside a programme are
                        // ignored.
                        epg = null;
                    }
                }
            }
            // The connection is closed before the listener runs.
            http.disconnect();
            if (mOnXmlParserListener != null) {
                mOnXmlParserListener.onXmlComplete(0);
            }
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
            if (http != null) {
                http.disconnect();
            }
            if (mOnXmlParserListener != null) {
                mOnXmlParserListener.onXmlComplete(1);
            }
        }
    }

    /**
     * Epoch milliseconds of an XMLTV time, or 0 when it is missing or unreadable.
     */
    private static long toMillis(SimpleDateFormat format, String value) {
        try {
            // Z accepts offsets such as +0100 and applies them. The same fourteen digits at +0100
            // therefore give a value 3,600,000 ms smaller than at +0000.
            return value == null ? 0 : format.parse(value).getTime();
        } catch (ParseException e) {
            Logp.e(TAG, "Invalid time : " + value);
            return 0;
        }
    }

    /**
     * Empties each programme list before dropping its key, so a caller still holding one of those
     * lists sees it emptied too. Both maps remain non-null afterwards; before any parse, while
     * they are null, nothing happens.
     */
    public void clearData() {
        ArrayList<EpgData> epgdata;
        if (mEpgMap != null && mEpgMap.size() > 0) {
            int size = mEpgMap.size();
            // Keys are copied to an array first, so entries can be removed without iterating the
            // map's live key set.
            String[] keyList = new String[size];
            mEpgMap.keySet().toArray(keyList);

            for (int i = 0; i < size; i++) {
                if((epgdata = mEpgMap.get(keyList[i])) != null) {
                    epgdata.clear();
                }
                mEpgMap.remove(keyList[i]);
            }
            mEpgMap.clear();
        }
        if(mChannelMap != null && mChannelMap.size() > 0){
            mChannelMap.clear();
        }
    }

    /**
     * Returns the live map, not a copy. It is filled in place while a parse runs.
     */
    public HashMap<String, XmlChannelInfo> getChannelDataMap() {
        return mChannelMap;
    }

    public HashMap<String, ArrayList<EpgData>> getEpgDataMap() {
        return mEpgMap;
    }

    @Override
    public void run() {
        // TextUtils.isEmpty treats null and "" alike.
        if (!TextUtils.isEmpty(mEpgUrl)) {
            parser(mEpgUrl);
        }
    }

    public void setOnXmlEpgParserListener(XmlEpgCallback listener) {
        mOnXmlParserListener = listener;
    }

    /**
     * Holder filled by parser(); each field stays null when its tag or attribute is absent.
     */
    public static class XmlChannelInfo {
        private String channelId = null;
        private String channelName = null;
        private String piconUrl = null;
        private String chInfoUrl = null;

        public String getChannelId() {
            return this.channelId;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public String getChannelName() {
            return this.channelName;
        }

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public String getPiconUrl() {
            return this.piconUrl;
        }

        public void setPiconUrl(String piconUrl) {
            this.piconUrl = piconUrl;
        }

        public String getInfoUrl() {
            return this.chInfoUrl;
        }

        public void setInfoUrl(String infoUrl) {
            this.chInfoUrl = infoUrl;
        }
    }

    /**
     * A text value paired with its lang attribute; lang is null when the element has none.
     */
    public static class LangString {
        private String lang;
        private String value;

        public LangString(String lang, String data) {
            this.lang = lang;
            this.value = data;
        }

        public String getLang() {
            return lang;
        }

        public String getValue() {
            return value;
        }

        public void setLang(String lang) {
            this.lang = lang;
        }

        public void setValue(String datum) {
            this.value = datum;
        }
    }

    /**
     * One programme entry; times are epoch milliseconds, 0 when missing or unreadable.
     */
    public static class EpgData {
        private String category = null;
        private String channelId = null;
        private long startTime = 0;
        private long endTime = 0;


        /**
         * Lists keep one entry per language; the getters return an empty LangString rather than
         * null.
         */
        private ArrayList<LangString> description = new ArrayList<LangString>();
        private ArrayList<LangString> title = new ArrayList<LangString>();

        public void addTitle(LangString title) {
            this.title.add(title);
        }

        public String getCategory() {
            return this.category;
        }

        public String getChannelId() {
            return this.channelId;
        }

        /**
         * Returns the first description in document order, or a new LangString with null lang and
         * an empty value when none was read.
         */
        public LangString getDescription() {
            if (description.size() > 0) {
                return description.get(0);
            }

            return new LangString(null, "");
        }

        /**
         * Returns the entry at index, or the empty fallback when index is at or past the end.
         */
        public LangString getDescription(int index) {
            int size = description.size();
            if (size > 0 && index < size) {
                return description.get(index);
            }
            return new LangString(null, "");
        }

        public long getEndTime() {
            return endTime;
        }

        public long getStartTime() {
            return startTime;
        }

        /**
         * Returns the first title read. Otherwise it returns a fresh empty fallback on each call.
         */
        public LangString getTitle() {
            if (title.size() > 0) {
                return title.get(0);
            }

            return new LangString(null, "");
        }

        public LangString getTitle(int index) {
            int size = title.size();
            if (size > 0 && index < size) {
                return title.get(index);
            }

            return new LangString(null, "");
        }

        public void setCategory(String datum) {
            this.category = datum;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public void setDescription(LangString description) {
            this.description.add(description);
        }

        public void setEndTime(long datum) {
            this.endTime = datum;
        }

        public void setStartTime(long datum) {
            this.startTime = datum;
        }
    }
}
