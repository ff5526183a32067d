/*
 * Carries one programme of the TV guide in a form that can be passed between Android components.
 * It is built from an Epg: the numeric channel id becomes a string, the archive boolean becomes 1
 * or 0, and the millisecond timestamps become seconds. The start_time and stop_time strings are
 * set only through their setters, so they are null after construction. The Parcel round trip
 * carries ten fields in a fixed order and leaves out playUrlForXtream, so a rebuilt copy has that
 * field null.
 */
package com.android.siptv.stalker_iptv.define;

import android.os.Parcel;
import android.os.Parcelable;

public class TVGuideChannel implements Parcelable {

    private String ch_id;
    private String egp_id;
    private String name;
    /**
     * Holds 1 when the programme is marked as archived, otherwise 0.
     */
    private int mark_archive;
    private String desc;
    private long start_timestamp_second;
    private String start_time;
    private long stop_timestamp_second;
    private String stop_time;
    private long duration_second;
    private String playUrlForXtream;

    public TVGuideChannel(Epg epgTrans) {
        // Concatenating with "" turns the int channel id into text, e.g. 42 becomes "42".
        ch_id = "" + epgTrans.getChannelId();
        egp_id = epgTrans.getId();
        name = epgTrans.getName();
        mark_archive = epgTrans.getMarkArchive() ? 1 : 0;
        desc = epgTrans.getDescription();
        // Integer division truncates, e.g. 90500 ms becomes 90 s.
        start_timestamp_second = epgTrans.getTimeStampStartMillSec() / 1000L;
        stop_timestamp_second = epgTrans.getTimeStampEndMillSec() / 1000L;
        duration_second = epgTrans.getDurationSec();
        playUrlForXtream = epgTrans.getPlayUrlForXtream();
    }

    public String getCh_id() {
        return ch_id;
    }

    public String getEgp_id() {
        return egp_id;
    }

    public void setEgp_id(String egp_id) {
        this.egp_id = egp_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMark_archive() {
        return mark_archive;
    }

    public void setMark_archive(int mark_archive) {
        this.mark_archive = mark_archive;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getStart_timestamp_second() {
        return start_timestamp_second;
    }

    public void setStart_timestamp_second(long start_timestamp_second) {
        this.start_timestamp_second = start_timestamp_second;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public long getStop_timestamp_second() {
        return stop_timestamp_second;
    }

    public void setStop_timestamp_second(long stop_timestamp_second) {
        this.stop_timestamp_second = stop_timestamp_second;
    }

    public void setStop_time(String stop_time) {
        this.stop_time = stop_time;
    }

    public long getDuration_second() {
        return duration_second;
    }

    public String getPlayUrlForXtream() {
        return playUrlForXtream;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes string, string, string, int, string, long, string, long, string, long. readFromParcel
     * must mirror both this order and these types, or every later field would be read from the
     * wrong place.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ch_id);
        dest.writeString(this.egp_id);
        dest.writeString(this.name);
        dest.writeInt(this.mark_archive);
        dest.writeString(this.desc);
        dest.writeLong(this.start_timestamp_second);
        dest.writeString(this.start_time);
        dest.writeLong(this.stop_timestamp_second);
        dest.writeString(this.stop_time);
        dest.writeLong(this.duration_second);
    }

    /**
     * Reads back in the same order writeToParcel used.
     */
    private void readFromParcel(Parcel source) {
        this.ch_id = source.readString();
        this.egp_id = source.readString();
        this.name = source.readString();
        this.mark_archive = source.readInt();
        this.desc = source.readString();
        this.start_timestamp_second = source.readLong();
        this.start_time = source.readString();
        this.stop_timestamp_second = source.readLong();
        this.stop_time = source.readString();
        this.duration_second = source.readLong();
    }

    /**
     * Used only by CREATOR; fields not in the parcel keep their default values.
     */
    private TVGuideChannel(Parcel source) {
        readFromParcel(source);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public TVGuideChannel createFromParcel(Parcel source) {
            return new TVGuideChannel(source);
        }

        @Override
        public TVGuideChannel[] newArray(int size) {
            return new TVGuideChannel[size];
        }
    };
}
