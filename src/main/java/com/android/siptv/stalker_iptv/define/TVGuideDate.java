/*
 * Describes one selectable day in the TV guide: a display label, a date string and an integer
 * today marker. Values are read from a JSON object or passed directly.
 */
package com.android.siptv.stalker_iptv.define;

import org.json.JSONException;
import org.json.JSONObject;

public class TVGuideDate {
    private String mDay;
    private String mDate;
    private int mToday;

    /**
     * Each key must be present; getString and getInt throw JSONException when a key is missing or
     * "today" cannot be read as an int.
     */
    public TVGuideDate(JSONObject jsonObject) throws JSONException {
        this.mDay = jsonObject.getString("f_human");
        this.mDate = jsonObject.getString("f_mysql");
        this.mToday = jsonObject.getInt("today");
    }

    public TVGuideDate(String day, String date, int today) {
        this.mDay = day;
        this.mDate = date;
        this.mToday = today;
    }

    public String getDay() {
        return mDay;
    }

    public void setDay(String day) {
        this.mDay = day;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public int getToday() {
        return mToday;
    }

    public void setToday(int today) {
        this.mToday = today;
    }
}
