/*
 * Holds one channel's program guide: a channel id, the receive time and a list of Epg entries.
 * insert keeps the list ascending by start time, and refine then drops entries that start inside
 * the last kept one. The constructor and replaceEpgList copy elements into the owned list, while
 * getEpgList hands out that same list, so changes made by callers reach it.
 */
package com.android.siptv.stalker_iptv.define;

import com.android.siptv.stalker_iptv.util.Dates;
import com.android.siptv.stalker_iptv.util.Logp;

import java.util.ArrayList;

/**
 * 채널방송정보(EPG) 목록을 보관한다.
 */

public class ChannelEpg {
    private final static String TAG = ChannelEpg.class.getSimpleName();
    private int channelId;
    private long receiveTime = 0;      // 채널방송정보를 얻은 시점
    private ArrayList<Epg> epgList = new ArrayList<>();  // 채널방송정보 목록

    /**
     * A null list leaves the guide empty.
     */
    public ChannelEpg(int channelId, long receiveTime, ArrayList<Epg> epgList) {
        this.channelId = channelId;
        this.receiveTime = receiveTime;
        this.epgList.clear();
        if (epgList != null) this.epgList.addAll(epgList);
    }

    public int getChannelId() {
        return channelId;
    }
    public ArrayList<Epg> getEpgList() { return epgList; }
    public long getReceiveTime() {
        return receiveTime;
    }

    public void replaceEpgList(ArrayList<Epg> epgList) {
        if (this.epgList != null && this.epgList.size() > 0) {
            this.epgList.clear();
        }
        if (epgList != null) this.epgList.addAll(epgList);
    }

    /**
     * Scans for the first entry starting strictly later, so an equal start goes after existing
     * ones; with starts 10, 20, 30, a new 20 gives 10, 20, 20 (new), 30.
     */
    public void insert(Epg epg) {
        boolean isInserted = false;
        long start_time = epg.getTimeStampStartMillSec();

        if (epgList.size() == 0) {
            epgList.add(epg);
        }
        else {
            for (int idx = 0; idx < epgList.size(); idx++) {
                if (epgList.get(idx).getTimeStampStartMillSec() > start_time) {
                    epgList.add(idx, epg);
                    isInserted = true;
                    break;
                }
            }
            if (!isInserted) epgList.add(epg);
        }
    }

    /**
     * Needs at least one entry, as get(0) throws on an empty list. Each entry is checked against
     * the last kept one: after 10:00-11:00, 10:30-11:30 is dropped and 11:00-12:00 is kept, since
     * an equal end and start is not an overlap. The equality test also drops a repeated
     * zero-length entry.
     */
    public synchronized void refine() {
        ArrayList<Epg> newEpgList = new ArrayList<>();
        newEpgList.add(epgList.get(0));
        int idx_prev = 0;

        for (int idx = 1; idx < epgList.size(); idx++) {
            long prev_start = newEpgList.get(idx_prev).getTimeStampStartMillSec();
            long prev_end = newEpgList.get(idx_prev).getTimeStampEndMillSec();
            long current_start = epgList.get(idx).getTimeStampStartMillSec();
            long current_end = epgList.get(idx).getTimeStampEndMillSec();

            if ((prev_start <= current_start && prev_end > current_start)
                    || (prev_start == current_start && prev_end == current_end)) {
                //현재방송의 시작시각이 이전방송기간에 포함되거나 또는 기간이 일치한다면 버린다.
            }
            else {
                newEpgList.add(epgList.get(idx));
                idx_prev++;
            }
        }
        epgList.clear();
        epgList.addAll(newEpgList);
    }

    public void print() {
        for (int idx = 0 ; idx < epgList.size() ; idx++) {
            Logp.e(TAG, "=======================================");
            Dates.printTime("" + idx, epgList.get(idx).getTimeStampStartMillSec());
            Dates.printTime("" + idx, epgList.get(idx).getTimeStampEndMillSec());
        }
    }
}
