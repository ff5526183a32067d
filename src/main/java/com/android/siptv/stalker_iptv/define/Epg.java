/*
 * Holds one programme-guide entry for a channel: ids, title, optional description, start and end
 * timestamps, an archive mark and optional time strings. Every constructor adds
 * Dates.getEpgTimeOffset() to the raw timestamps it is given. The no-argument time getters then
 * subtract a static time-zone difference plus a manual offset that all instances share, unless UTC
 * mode is on. So setTimeZoneDiff, setManualOffset and setUseUTC affect every entry's reported
 * times at once. Entries can be compared for equal or overlapping times, copied, and turned into a
 * start/duration query string.
 */
package com.android.siptv.stalker_iptv.define;

import com.android.siptv.stalker_iptv.util.Dates;
import com.android.siptv.stalker_iptv.util.Logp;

import java.io.Serializable;

public class Epg implements Serializable {
    private static final String TAG = "Epg";

    /**
     * Codes returned by getRedundancyTime; the numbers only tell the cases apart and do not rank
     * how much two entries overlap.
     */
    public static final int REDUNDANCY_NONE = -1;
    public static final int REDUNDANCY_INNER = 0;
    public static final int REDUNDANCY_END = 2;
    public static final int REDUNDANCY_START = 1;
    public static final int REDUNDANCY_OVER = 3;
    public static final int REDUNDANCY_EQUAL = 4;

    private String description = null;
    private int channelId;
    private String epgId = null;
    private String name = null;
    private long timeStampStart;
    private long timeStampEnd;
    private String realId = null;
    private String start = null;

    /**
     * No constructor sets this, so it stays null until setPlayUrlForXtream is called.
     */
    private String playUrlForXtream;

    /**
     * These three are static, so one call to their setters shifts the times that the getters
     * report for every entry, including entries that already exist.
     */
    private static long timeZoneDiff;
    private static long MANUAL_OFFSET;
    private static boolean useUTC;

    /**
     * Only the value 1 reads as archived through getMarkArchive; 0, negatives and any other number
     * read as false.
     */
    private int markArchive;

    public static long getTimeZoneDiff() {
        return timeZoneDiff;
    }

    public static void setManualOffset(long offset) {
        MANUAL_OFFSET = offset;
    }

    public static void setTimeZoneDiff(long timeZoneDiff) {
        Epg.timeZoneDiff = timeZoneDiff;
    }

    public static void setUseUTC(boolean useUTC) {
        Epg.useUTC = useUTC;
    }

    /**
     * The index is only logged. realId is rewritten by change_realId after the offset has been
     * added, so a rewritten id carries the shifted start time.
     */
    public Epg(int index, int chanId, String id, String title,
               long timeStampStart, long timeStampEnd, String realId, String start) {
        Logp.e(TAG, "#################### START : " + timeStampStart + ", END : " + timeStampEnd);

        this.channelId = chanId;
        this.epgId = id;
        this.name = title;
        // The offset is added only here, in the constructors; setTimeStampStart and
        // setTimeStampEnd store their values unchanged.
        this.timeStampStart = timeStampStart + Dates.getEpgTimeOffset();
        this.timeStampEnd = timeStampEnd + Dates.getEpgTimeOffset();
        this.realId = realId;
        this.start = start;

        // Must run after timeStampStart is assigned, because change_realId builds the new id from
        // it.
        change_realId();
        Logp.d(TAG, "LOAD EPG [" + index + "] => channel ID : " + chanId + ", Name : " + title + ", start : " + start);
        Logp.d(TAG, "#################### START : " + this.timeStampStart + ", END : " + this.timeStampEnd);
    }

    /**
     * Leaves description, realId, start and markArchive at their defaults, so getParam, which
     * reads start, needs setStart to be called first on such an entry.
     */
    public Epg(int chanId, String id, String title,
               long timeStampStart, long timeStampEnd) {
        Logp.e(TAG, "#################### START : " + timeStampStart + ", END : " + timeStampEnd);

        this.channelId = chanId;
        this.epgId = id;
        this.name = title;
        this.timeStampStart = timeStampStart + Dates.getEpgTimeOffset();
        this.timeStampEnd = timeStampEnd + Dates.getEpgTimeOffset();
        Logp.d(TAG, "#################### START : " + this.timeStampStart + ", END : " + this.timeStampEnd);
    }

    public Epg(int chanId, String id, String title,
               String description, long timeStampStart, long timeStampEnd, int markArchive) {

        Logp.e(TAG, "#################### START : " + timeStampStart + ", END : " + timeStampEnd);

        this.channelId = chanId;
        this.epgId = id;
        this.name = title;
        this.description = description;
        this.timeStampStart = timeStampStart + Dates.getEpgTimeOffset();
        this.timeStampEnd = timeStampEnd + Dates.getEpgTimeOffset();
        this.markArchive = markArchive;

        Logp.d(TAG, "#################### START : " + this.timeStampStart + ", END : " + this.timeStampEnd);
    }

    public Epg(int chanId, String id, String title,
               String description, long timeStampStart, long timeStampEnd, int markArchive, String realId) {

        Logp.e(TAG, "#################### START : " + timeStampStart + ", END : " + timeStampEnd);

        this.channelId = chanId;
        this.epgId = id;
        this.name = title;
        this.description = description;
        this.timeStampStart = timeStampStart + Dates.getEpgTimeOffset();
        this.timeStampEnd = timeStampEnd + Dates.getEpgTimeOffset();
        this.markArchive = markArchive;
        this.realId = realId;
        Logp.d(TAG, "#################### START : " + this.timeStampStart + ", END : " + this.timeStampEnd);

        change_realId();
    }

    /**
     * tTime and tTimeTo are stored as plain strings and are never parsed into the timestamps.
     */
    public Epg(int chanId, String id, String title,
               String description, long timeStampStart, long timeStampEnd, int markArchive, String tTime, String tTimeTo) {

        Logp.e(TAG, "#################### START : " + timeStampStart + ", END : " + timeStampEnd);

        this.channelId = chanId;
        this.epgId = id;
        this.name = title;
        this.description = description;
        this.timeStampStart = timeStampStart + Dates.getEpgTimeOffset();
        this.timeStampEnd = timeStampEnd + Dates.getEpgTimeOffset();
        this.markArchive = markArchive;
        this.tTime = tTime;
        this.tTimeTo = tTimeTo;
        Logp.d(TAG, "#################### START : " + this.timeStampStart + ", END : " + this.timeStampEnd);
        Logp.e(TAG, "#################### time : " + tTime + ", timeTo : " + tTimeTo);
    }

    public Epg(int chanId, String id, String title,
               String description, long timeStampStart, long timeStampEnd, int markArchive, String tTime, String tTimeTo, String realId) {

        Logp.e(TAG, "#################### START : " + timeStampStart + ", END : " + timeStampEnd);

        this.channelId = chanId;
        this.epgId = id;
        this.name = title;
        this.description = description;
        this.timeStampStart = timeStampStart + Dates.getEpgTimeOffset();
        this.timeStampEnd = timeStampEnd + Dates.getEpgTimeOffset();
        this.markArchive = markArchive;
        this.tTime = tTime;
        this.tTimeTo = tTimeTo;
        this.realId = realId;
        Logp.d(TAG, "#################### START : " + this.timeStampStart + ", END : " + this.timeStampEnd);
        Logp.e(TAG, "#################### time : " + tTime + ", timeTo : " + tTimeTo);

        change_realId();
    }

    public Epg(int chanId, String id, String title,
               String description, long timeStampStart, long timeStampEnd, int markArchive, String tTime, String tTimeTo, String realId, String start) {

        Logp.e(TAG, "#################### START : " + timeStampStart + ", END : " + timeStampEnd);

        this.channelId = chanId;
        this.epgId = id;
        this.name = title;
        this.description = description;
        this.timeStampStart = timeStampStart + Dates.getEpgTimeOffset();
        this.timeStampEnd = timeStampEnd + Dates.getEpgTimeOffset();
        this.markArchive = markArchive;
        this.tTime = tTime;
        this.tTimeTo = tTimeTo;
        this.realId = realId;
        this.start = start;
        Logp.d(TAG, "#################### START : " + this.timeStampStart + ", END : " + this.timeStampEnd);
        Logp.e(TAG, "#################### time : " + tTime + ", timeTo : " + tTimeTo);

        change_realId();
    }

    public Epg(int chanId, String id, String title,
               String description, long timeStampStart, long timeStampEnd, String start) {

        Logp.e(TAG, "#################### START : " + timeStampStart + ", END : " + timeStampEnd);

        this.channelId = chanId;
        this.epgId = id;
        this.name = title;
        this.description = description;
        this.timeStampStart = timeStampStart + Dates.getEpgTimeOffset();
        this.timeStampEnd = timeStampEnd + Dates.getEpgTimeOffset();
        this.start = start;
        Logp.d(TAG, "#################### START : " + this.timeStampStart + ", END : " + this.timeStampEnd);
    }

    public String gettTime() {
        return tTime;
    }

    public String gettTimeTo() {
        return tTimeTo;
    }

    public void settTime(String tTime) {
        this.tTime = tTime;
    }

    public void settTimeTo(String tTimeTo) {
        this.tTimeTo = tTimeTo;
    }

    /**
     * Declared below the constructors, but Java runs field initializers before the constructor
     * body, so these nulls do not overwrite the values the constructors assign.
     */
    private String tTime = null;
    private String tTimeTo = null;

    public String getStart() {
        return start;
    }

    public void setStart(String str) {
        this.start = str;
    }


    public void setRealId(String realId) {
        this.realId = realId;
    }

    private boolean isEdit = false;

    /**
     * The constructor adds the EPG offset a second time, so the two setter calls put back the
     * exact stored timestamps; without them the copy would be shifted by getEpgTimeOffset().
     * tTime, tTimeTo, realId, start and playUrlForXtream are not carried over and stay null in the
     * copy.
     */
    public Epg copyEpg() {
        Epg epg = new Epg(channelId, epgId, name, description, timeStampStart, timeStampEnd, markArchive);
        epg.setTimeStampStart(timeStampStart);
        epg.setTimeStampEnd(timeStampEnd);
        epg.setEdit(this.isEdit);
        return epg;
    }

    private void change_realId() {
        // A null id is left as is.
        if (realId == null) return;
        // a realId containing a space keeps its part up to '_' followed by the start time in seconds
        if (!realId.contains(" ")) return;
        int idx = realId.indexOf("_");
        // An id with a space but no '_' is also left unchanged.
        if(idx == -1) return;
        // A start value with more than 10 digits is treated as milliseconds and divided down to
        // seconds. For example, with realId "ch_5 x" and a start of 1700000000000 (13 digits), the
        // result is "ch_1700000000"; a 10-digit start is appended as it is.
        int div = (String.valueOf(timeStampStart).length() > 10) ? 1000 : 1;

        realId = realId.substring(0, idx + 1) + timeStampStart / div;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean v) {
        isEdit = v;
    }

    /**
     * Both entries go through the same static offsets, so this comes down to comparing the stored
     * start and end values.
     */
    public boolean isEqualTime(Epg epg) {
        if(getTimeStampStartMillSec() == epg.getTimeStampStartMillSec() && getTimeStampEndMillSec() == epg.getTimeStampEndMillSec()) {
            return true;
        }
        return false;
    }

    /*
     * Overlap of this programme with the given one:
     * REDUNDANCY_EQUAL : same start and end
     * REDUNDANCY_OVER : this lies within epg
     * REDUNDANCY_START : this starts inside epg and ends after it
     * REDUNDANCY_END : this starts before epg and ends inside it
     * REDUNDANCY_INNER : this contains epg
     * REDUNDANCY_NONE : no overlap
     */
    public int getRedundancyTime(Epg epg) {
        // The equality test runs first; otherwise identical ranges would match the REDUNDANCY_OVER
        // branch. The overlap test uses strict comparisons, so ranges that only touch give
        // REDUNDANCY_NONE: this 10–20 against 20–30 fails because 20 > 20 is false. By contrast,
        // this 10–30 against 20–40 overlaps, and since 10 < 20 and 30 < 40 it returns
        // REDUNDANCY_END.
        int ret = REDUNDANCY_NONE;

        if (getTimeStampStartMillSec() == epg.getTimeStampStartMillSec() && getTimeStampEndMillSec() == epg.getTimeStampEndMillSec()) {
            return REDUNDANCY_EQUAL;
        }
        if (getTimeStampStartMillSec() < epg.getTimeStampEndMillSec() && getTimeStampEndMillSec() > epg.getTimeStampStartMillSec()) {
            if (getTimeStampStartMillSec() >= epg.getTimeStampStartMillSec() && getTimeStampEndMillSec() <= epg.getTimeStampEndMillSec()) {
                return REDUNDANCY_OVER;
            } else if (getTimeStampStartMillSec() > epg.getTimeStampStartMillSec() && getTimeStampEndMillSec() > epg.getTimeStampEndMillSec()) {
                return REDUNDANCY_START;
            } else if (getTimeStampStartMillSec() < epg.getTimeStampStartMillSec() && getTimeStampEndMillSec() < epg.getTimeStampEndMillSec()) {
                return REDUNDANCY_END;
            } else if (getTimeStampStartMillSec() <= epg.getTimeStampStartMillSec() && getTimeStampEndMillSec() >= epg.getTimeStampEndMillSec()) {
                return REDUNDANCY_INNER;
            }
        }
        return ret;
    }

    public String getParam() {
        // start must be non-null and at least three characters long. For a value shaped "<day>
        // HH:mm:ss", the last three characters (":ss") are dropped, every ':' becomes '-', and the
        // space becomes ':', giving "<day>:HH-mm" (a ':' inside the day part would also turn into
        // '-').
        String startTime = start.substring(0, start.length() - 3).replace(":", "-").replace(" ", ":");
        // The times are milliseconds and the duration is minutes; the int cast and the division
        // both truncate, so a difference of 5,430,000 ms gives 90.
        int duration = (int) (timeStampEnd - timeStampStart);
        duration = duration / 60000;

        return "&start=" + startTime + "&duration=" + duration;
    }

    public void setDescription(String description) {
        this.description = description;
        Logp.d(TAG, "setDescription -> " + description);
    }

    public int getChannelId() {
        return channelId;
    }

    public void setName(String title) {
        name = title;
    }

    public void setId(String id) {
        this.epgId = id;
    }

    public void setTimeStampStart(long timeStampStart) {
        this.timeStampStart = timeStampStart;
    }

    public void setTimeStampEnd(long timeStampEnd) {
        this.timeStampEnd = timeStampEnd;
    }

    /**
     * With false, this returns the stored value unchanged. With true, it subtracts timeZoneDiff (0
     * in UTC mode) and adds MANUAL_OFFSET, because diff -= MANUAL_OFFSET. For a stored 1000, a
     * diff of 300 and a manual offset of 50, diff becomes 250 and the result is 750.
     */
    public long getTimeStampStartMillSec(boolean isRemoteVODNotUTC) {
        long diff = 0;
        if (isRemoteVODNotUTC) {
            diff = timeZoneDiff;
            if (useUTC)
                diff = 0;
            diff -= MANUAL_OFFSET;
        }
        return timeStampStart - diff;
    }

    public long getTimeStampEndMillSec(boolean isRemoteVODNotUTC) {
        long diff = 0;
        if (isRemoteVODNotUTC) {
            diff = timeZoneDiff;
            if (useUTC)
                diff = 0;
            diff -= MANUAL_OFFSET;
        }
        return timeStampEnd - diff;
    }

    /**
     * The three durations are taken from the stored values, so the static offsets do not affect
     * them. The minute and second forms truncate: 119,999 ms gives 1 minute.
     */
    public long getDurationMillSec() {
        return (timeStampEnd - timeStampStart);
    }

    public long getDurationSec() {
        return (timeStampEnd - timeStampStart) / 1000;
    }

    public long getDurationMin() {
        return (timeStampEnd - timeStampStart) / 60 / 1000;
    }

    public static String getHourMinFormat() {
        return "HH:mm";
    }

    /**
     * Subtracts both timeZoneDiff (0 in UTC mode) and MANUAL_OFFSET. With the same numbers as
     * above (stored 1000, diff 300, manual offset 50), diff is 350 and the result is 650.
     * getTimeStampEndMillSec below applies the same rule to the end time.
     */
    public long getTimeStampStartMillSec() {
        long diff = timeZoneDiff;
        if (useUTC)
            diff = 0;
        diff += MANUAL_OFFSET;
        return timeStampStart - diff;
    }

    public long getTimeStampEndMillSec() {
        long diff = timeZoneDiff;
        if (useUTC)
            diff = 0;
        diff += MANUAL_OFFSET;
        return timeStampEnd - diff;
    }

    /*
     * return description
     */
    public String getDescription() {
        return description;
    }

    /*
     * return Epg id
     */
    public String getId() {
        return epgId;
    }

    public String getRealId() {
        return realId;
    }

    /*
     * return Name
     */
    public String getName() {
        return name;
    }

    public boolean getMarkArchive() {
        return markArchive == 1;
    }

    public void setMarkArchive(int arc) {
        markArchive = arc;
    }

    /**
     * Maps true to 1 and false to 0, the only two values that round-trip through getMarkArchive
     * unchanged.
     */
    public void setMarkArchive(boolean v) {
        if (v)
            markArchive = 1;
        else
            markArchive = 0;
    }

    public String getPlayUrlForXtream() {
        return playUrlForXtream;
    }

    public void setPlayUrlForXtream(String playUrlForXtream) {
        this.playUrlForXtream = playUrlForXtream;
    }
}
