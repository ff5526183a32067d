/*
 * Identifies an episode by series id, season id and episode number, keeping the number both as
 * text and as an int. Each constructor fills in the form it was not given.
 */
package com.android.siptv.stalker_iptv.define;

import java.io.Serializable;

public class SeriesInfo implements Serializable {
    private static final String TAG = "SeriesInfo";

    private String id;
    private String seriesName = "";
    private String seasonId;
    private String episodeNo = "";
    private int episodeNum;

    /**
     * The int form is parsed from the text. Non-numeric text gives -1, as does null, because
     * Integer.parseInt throws for both. For example, "7" gives 7 and "7a" gives -1.
     */
    public SeriesInfo(String id, String seriesName, String seasonId, String episodeNo) {
        this.id = id;
        this.seriesName = seriesName;
        this.seasonId = seasonId;
        this.episodeNo = episodeNo;
        try {
            episodeNum = Integer.parseInt(episodeNo);

        } catch (Exception e) {
            episodeNum = -1;
        }
    }

    /**
     * seriesName keeps its "" initializer here. The text form is the decimal string of the number,
     * so 3 gives "3".
     */
    public SeriesInfo(String id, String seasonId, int episodeNum) {
        this.id = id;
        this.seasonId = seasonId;
        this.episodeNum = episodeNum;

        try {
            episodeNo = String.valueOf(episodeNum);
        } catch (Exception e) {
            episodeNo = "";
        }
    }

    public String getSeriesName() {
        return seriesName;
    }

    public String getId() {
        return id;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public String getEpisodeNo() {
        return episodeNo;
    }

    public int getEpisodeNum() {
        return episodeNum;
    }

}
