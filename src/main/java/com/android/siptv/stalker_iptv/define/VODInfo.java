/*
 * Models one video-on-demand entry as mutable fields filled by whichever of four constructors fits
 * the data at hand. Fields that a constructor skips keep their defaults: 0 for numbers and "" for
 * most strings. The id is held twice, as the string id and the int idNum, and both setId overloads
 * keep the two in step. Several flags are stored as strings or ints and are turned into 0/1 or
 * boolean by their getters. Season entries live in an owned list that setSeasonInfoList replaces
 * and addSeasonInfoList merges without duplicates.
 */
package com.android.siptv.stalker_iptv.define;

import com.android.siptv.stalker_iptv.util.Logp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class VODInfo implements Serializable {
    private static final String TAG = "VODInfo";
    private int page;
    private String id = "";
    private int idNum;
    private String name = "";
    private int hd;
    private String cmd = "";

    private int favorite;
    private int lock;
    private int series;
    private String week_and_more = "";
    private String poster_link = "";
    /**
     * When non-empty, this list makes getIsSeries report 1 regardless of the series field. The
     * String-id constructors keep the caller's list object as given.
     */
    private ArrayList<Integer> seriesarray;
    private String pic = "";
    private String rate = "";
    private String age = "";
    private String tmdb_id = "";
    private String genre = "";
    private String year = "";
    private int length;
    private String director = "";
    private int groupId = 0;

    /**
     * Read by getCmd(String); it starts empty, so every key returns null until setCmdMap supplies
     * a map.
     */
    private HashMap<String, String> cmdMap;

    private String mEpisode = "";

    /** 무비 ID */
    private String mMovieID = "";

    private String mSeason = "";

    private String mSeasonId = "";

    private String mSeriesNum = "";

    private String mVideoId = "";

    private String mVodActor = "";

    private String mVodDescription = "";

    private String mVodHasFiles = "";

    private String mVodSeries = "";

    private ArrayList<SeriesInfo> mSeasonInfoList;

    private String mVodUpdateDate = "";

    private String vodVideoStatus = "";

    private String mProtocol = "";

    /**
     * Builds from an int id, setting idNum and its string form together. The fields hd, favorite,
     * lock, series, pic, age and week_and_more are not set and keep their defaults.
     */
    public VODInfo(int idNum, int groupId, String name, int length, String director, String mVodDescription, String mVodActor, String year, String poster_link, String cmd, String vodVideoStatus, String mVodSeries, String genre, String rate, String mVodUpdateDate, String mVodHasFiles, String mMovieID, String mSeason, String mVideoId, String mEpisode, String mSeasonId, String mSeriesNum, String tmdb_id) {
        this.cmdMap = new HashMap<>();
        this.seriesarray = new ArrayList<>();
        this.mSeasonInfoList = new ArrayList<>();
        this.idNum = idNum;
        this.id = String.valueOf(idNum);
        this.groupId = groupId;
        this.name = name;
        this.length = length;
        this.director = director;
        this.mVodDescription = mVodDescription;
        this.mVodActor = mVodActor;
        this.year = year;
        this.poster_link = poster_link;
        this.cmd = cmd;
        this.mVodSeries = mVodSeries;
        this.genre = genre;
        this.rate = rate;
        this.tmdb_id = tmdb_id;
        this.mVodUpdateDate = mVodUpdateDate;
        this.vodVideoStatus = vodVideoStatus;
        this.mVodHasFiles = mVodHasFiles;
        this.mMovieID = mMovieID;
        this.mSeason = mSeason;
        this.mVideoId = mVideoId;
        this.mEpisode = mEpisode;
        this.mSeasonId = mSeasonId;
        this.mSeriesNum = mSeriesNum;
        // Overwrites the raw value stored above with the expanded form, e.g. "3" becomes "3 0,1,2"
        // and "" becomes "x".
        this.mVodSeries = this.MakeSeriesNum(mVodSeries);
    }

    /**
     * Builds from a string id. idNum is its integer value, or -1 when the id is not a whole
     * number, e.g. "abc". tmdb_id is set to "". The series_num list replaces the empty list
     * created just before, and mVodSeries stays "".
     */
    public VODInfo(String id, String name, int hd, String cmd, int favorite, int lock, int series, String week_and_more, String poster_link, String pic, String rate, String age, String genre, String year, int length, String director, ArrayList<Integer> series_num, String description) {
        this.cmdMap = new HashMap<>();
        this.seriesarray = new ArrayList<>();
        this.mSeasonInfoList = new ArrayList<>();
        this.id = id;

        try {
            this.idNum = Integer.parseInt(id);
        } catch (Exception e) {
            this.idNum = -1;
        }

        this.name = name;
        this.hd = hd;
        this.cmd = cmd;
        this.favorite = favorite;
        this.lock = lock;
        this.series = series;
        this.week_and_more = week_and_more;
        this.poster_link = poster_link;
        this.seriesarray = series_num;
        this.pic = pic;
        this.rate = rate;
        this.tmdb_id = "";
        this.age = age;
        this.genre = genre;
        this.year = year;
        this.length = length;
        this.director = director;
        this.mVodDescription = description;
    }

    /**
     * Same as the previous constructor, except that tmdb_id comes from strTMDB_id.
     */
    public VODInfo(String id, String name, int hd, String cmd, int favorite, int lock, int series, String week_and_more, String poster_link, String pic, String rate, String age, String genre, String year, int length, String director, ArrayList<Integer> series_num, String description, String strTMDB_id) {
        this.cmdMap = new HashMap<>();
        this.seriesarray = new ArrayList<>();
        this.mSeasonInfoList = new ArrayList<>();
        this.id = id;

        try {
            this.idNum = Integer.parseInt(id);
        } catch (Exception e) {
            this.idNum = -1;
        }

        this.name = name;
        this.hd = hd;
        this.cmd = cmd;
        this.favorite = favorite;
        this.lock = lock;
        this.series = series;
        this.week_and_more = week_and_more;
        this.poster_link = poster_link;
        this.seriesarray = series_num;
        this.pic = pic;
        this.rate = rate;
        this.tmdb_id = strTMDB_id;
        this.age = age;
        this.genre = genre;
        this.year = year;
        this.length = length;
        this.director = director;
        this.mVodDescription = description;
    }

    /**
     * Minimal form for items known only by id, name, poster and command. Here idNum is not parsed
     * from id, so it stays 0 until setId is called.
     */
    public VODInfo(String id, String name, String poster_link, String cmd) {
        this.cmdMap = new HashMap<>();
        this.seriesarray = new ArrayList<>();
        this.mSeasonInfoList = new ArrayList<>();
        this.id = id;
        this.name = name;
        this.poster_link = poster_link;
        this.cmd = cmd;
    }

    public String getPosterlink() {
        return this.poster_link;
    }

    public void setPosterlink(String poster_link) {
        this.poster_link = poster_link;
    }

    public String getId() {
        return this.id;
    }

    /**
     * idNum becomes the parsed value, or -1 when parsing fails, including for null.
     */
    public void setId(String id) {
        this.id = id;
        try {
            this.idNum = Integer.parseInt(id);
        } catch (Exception e) {
            this.idNum = -1;
        }

    }

    public int getIdNum() {
        return this.idNum;
    }

    /**
     * Sets both forms, so 42 gives getId() == "42".
     */
    public void setId(int id) {
        this.idNum = id;
        this.id = String.valueOf(id);
    }

    public int getGroupId() {
        return this.groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * Expands an episode count into the count, a space and a comma-separated list of indices from
     * 0 to count-1, e.g. "3" gives "3 0,1,2". Null, empty text, "x", non-numeric text (after a
     * stack trace is printed) and counts below 1 all give "x".
     */
    public String MakeSeriesNum(String series_str) {
        if (series_str == null) {
            return "x";
        } else if (series_str.isEmpty()) {
            return "x";
        } else if (series_str.equals("x")) {
            return "x";
        } else {
            int series_int = -1;

            try {
                series_int = Integer.parseInt(series_str);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (series_int < 1) {
                return "x";
            } else {
                StringBuilder numStr = new StringBuilder();
                numStr.append(series_str).append(" ");

                // The comma is added only between indices, so "1" gives "1 0" with no trailing
                // comma.
                for(int i = 0; i < series_int; ++i) {
                    numStr.append(i);
                    if (i + 1 < series_int) {
                        numStr.append(",");
                    }
                }

                Logp.d(TAG, "MakeSeriesNum : " + numStr.toString());
                return numStr.toString();
            }
        }
    }

    public ArrayList<Integer> getSeries() {
        return this.seriesarray;
    }

    public void setSeries(ArrayList<Integer> series) {
        this.seriesarray = series;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getHd() {
        return this.hd;
    }

    public void setHd(int hd) {
        this.hd = hd;
    }

    public String getCmd() {
        return this.cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    /**
     * Any positive stored value counts as a favourite; setFav stores only 1 or 0.
     */
    public boolean getFav() {
        return this.favorite > 0;
    }

    public void setFav(boolean arg) {
        if (arg) {
            this.favorite = 1;
        } else {
            this.favorite = 0;
        }

    }

    public boolean isLock() {
        return this.lock > 0;
    }

    public void setLock(boolean arg) {
        if (arg) {
            this.lock = 1;
        } else {
            this.lock = 0;
        }

    }

    /**
     * A non-empty seriesarray forces 1; otherwise the stored series value is returned unchanged,
     * whatever int it holds.
     */
    public int getIsSeries() {
        return this.seriesarray != null && this.seriesarray.size() > 0 ? 1 : this.series;
    }

    public void setIsSeries(int isseries) {
        this.series = isseries;
    }

    public String getWeek_and_more() {
        return this.week_and_more;
    }

    public void setWeek_and_more(String week_and_more) {
        this.week_and_more = week_and_more;
    }

    public String getPic() {
        return this.pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getRating() {
        return this.rate;
    }

    public void setRating(String rating) {
        this.rate = rating;
    }

    public String getAge() {
        return this.age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getTmdbId() {
        return this.tmdb_id;
    }

    public void setTmdbId(String tmdbId) {
        Logp.w(TAG, "Set TMDB ID ==================> " + tmdbId);
        this.tmdb_id = tmdbId;
    }

    public String getGenre() {
        return this.genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getYear() {
        return this.year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public int getLength() {
        return this.length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getDirector() {
        return this.director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getMovieId() {
        return this.mMovieID;
    }

    public void setMovieId(String videoId) {
        this.mMovieID = videoId;
    }

    public String getVodActor() {
        return this.mVodActor;
    }

    public String getVodDescription() {
        return this.mVodDescription;
    }

    public String getVodEpisode() {
        return this.mEpisode;
    }

    /**
     * Only the exact string "0" gives 0; anything else, including the default "", gives 1.
     */
    public int getVodHasFiles() {
        return this.mVodHasFiles.equals("0") ? 0 : 1;
    }

    /**
     * Same rule as getVodHasFiles: only "0" gives 0, so an unset episode reads as 1.
     */
    public int getVodIsEpisode() {
        return this.mEpisode.equals("0") ? 0 : 1;
    }

    /**
     * Same rule: only "0" gives 0, and the default "" gives 1.
     */
    public int getVodIsSeason() {
        return this.mSeason.equals("0") ? 0 : 1;
    }

    public String getVodSeasonId() {
        return this.mSeasonId;
    }

    public String getVodSeries() {
        return this.mVodSeries;
    }

    public void setVodSeriesNum(String series_num) {
        Logp.d(TAG, "Series Num : " + series_num);
        this.mSeriesNum = series_num;
    }

    /**
     * Returns 0 when mSeriesNum is not an integer, including the default "", after printing the
     * stack trace.
     */
    public int getVodSeriesNum() {
        int series_num = 0;

        try {
            series_num = Integer.parseInt(this.mSeriesNum);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return series_num;
    }

    public String getVodUpdateDate() {
        return this.mVodUpdateDate;
    }

    public String getVodVideoId() {
        return this.mVideoId;
    }

    public String getVodVideoStatus() {
        return this.vodVideoStatus;
    }

    /**
     * True only for the exact lowercase status "a"; constructors that skip vodVideoStatus leave
     * "", which gives false.
     */
    public boolean isAdult() {
        return this.getVodVideoStatus().equals("a");
    }

    public void setVodActor(String actor) {
        this.mVodActor = actor;
    }

    public void setVodDescription(String desc) {
        this.mVodDescription = desc;
    }

    /**
     * Stores the MakeSeriesNum form, not the argument, so getVodSeries then returns "x" or the
     * expanded index list.
     */
    public void setVodSeries(String series) {
        this.mVodSeries = this.MakeSeriesNum(series);
    }

    public void setVodUpdateDate(String update_date) {
        this.mVodUpdateDate = update_date;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return this.page;
    }

    public void setCmdMap(HashMap<String, String> arg) {
        this.cmdMap = arg;
    }

    /**
     * Returns null for any key not in the current map.
     */
    public String getCmd(String arg) {
        return this.cmdMap.get(arg);
    }

    public String getProtocol() {
        return this.mProtocol;
    }

    public void setProtocol(String arg) {
        this.mProtocol = arg;
    }

    /**
     * Copies entries into the owned list instead of keeping the argument, so later changes to the
     * argument are not seen. Passing the list from getSeasonInfoList empties it, because clear
     * runs on that same object before addAll.
     */
    public void setSeasonInfoList(ArrayList<SeriesInfo> list) {
        this.mSeasonInfoList.clear();
        this.mSeasonInfoList.addAll(list);
    }

    /**
     * Merges through a LinkedHashSet: existing entries keep their order, new ones are appended,
     * and entries equal by SeriesInfo's equals and hashCode are dropped, including repeats already
     * in the current list. For example, [A, B] plus [B, C] gives [A, B, C] and returns 3.
     */
    public int addSeasonInfoList(ArrayList<SeriesInfo> list) {
        ArrayList<SeriesInfo> temp = new ArrayList<>(this.mSeasonInfoList);
        Set<SeriesInfo> setItems = new LinkedHashSet<>(temp);
        setItems.addAll(list);
        ArrayList<SeriesInfo> withoutDuplicates = new ArrayList<>(setItems);
        this.mSeasonInfoList.clear();
        this.mSeasonInfoList.addAll(withoutDuplicates);
        return this.mSeasonInfoList.size();
    }

    /**
     * Returns the live owned list, so changes made by callers affect this object.
     */
    public ArrayList<SeriesInfo> getSeasonInfoList() {
        return this.mSeasonInfoList;
    }
}
