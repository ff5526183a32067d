/*
 * Keeps EPG data refreshed in a started Android service, driven by one Handler whose messages form
 * timed loops. onStartCommand marks the service running and posts the start message. That message
 * loads the full guide, either the Stalker table or the Xtream XMLTV feed through XmlParser, whose
 * result onXmlComplete merges through syncLiveChannels. The full load then repeats every two or
 * six hours, and a 30-minute timeout ends the updating state. Catch-up requests queued by
 * addEpgUpdateOneDay sit in seven static slots that a one-second poll drains into EpgManager, and
 * EpgManager's replies come back through onCatchUpEpgUpdate. All queues and flags are static, so
 * they outlive one service instance and are cleared on create and on destroy.
 */
package com.android.siptv.stalker_iptv.util;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.android.siptv.stalker_iptv.define.ChannelEpg;
import com.android.siptv.stalker_iptv.define.Epg;
import com.android.siptv.stalker_iptv.define.TVChannel;
import com.android.siptv.stalker_iptv.xtream.XtreamService;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class EpgUpdateService extends Service implements CatchUpEpgEventCallback, XmlEpgCallback {
    /**
     * Number of catch-up slots; it bounds mUpdateCatchupList, mCatchup and the slot indexes stored
     * in mUpdateCatcupMap, so at most seven channels can wait for catch-up EPG at once.
     */
    public static final int NUM_CATCHUP_LINE = 7;

    private static final String TAG = "EpgUpdateService";
    /**
     * Two hours (7,200,000 ms): the interval between Stalker full-EPG reloads.
     */
    private static final long ALL_EPG_REFRESH_TIME = 2 * 60 * 60 * 1000;
    private static final long TIME_SEC = 1000;
    private static final long TIME_MIN = TIME_SEC * 60;
    private static final long TIME_HOUR = TIME_MIN * 60;
    private static final long TIME_DAY = TIME_HOUR * 24;
    /**
     * Three days (259,200,000 ms); Stalker EPG entries older than now minus this are purged before
     * each periodic reload.
     */
    private static final long OLD_EPG_PURGE_LIMIT = TIME_DAY * 3;

    private static final int HANDLE_MESSAGE_UPDATE_EPG_START = 0;
    private static final int HANDLE_MESSAGE_UPDATE_EPG_ALL = 1;
    private static final int HANDLE_MESSAGE_UPDATE_EPG_CATCH_UP = 2;
    private static final int HANDLE_MESSAGE_UPDATE_EPG_CHANNEL = 3;
    private static final int HANDLE_MESSAGE_UPDATE_EPG_SHORT = 4;
    private static final int HANDLE_MESSAGE_UPDATE_EPG_ALL_TIMEOUT = 5;
    /**
     * Has bit value 16, which none of the codes 0 to 5 have, so handleMessage can test it with a
     * mask and keep the once-a-second poll out of the verbose log.
     */
    private static final int HANDLE_MESSAGE_CHECK_CATCHUP = 16;

    private final EpgHandler mUpdateHandler = new EpgHandler(this);
    private static boolean isPause;
    /**
     * Gates every message: while false, handleMessage returns before re-posting anything, which
     * also ends the self-repeating catch-up poll.
     */
    private static boolean isRunning;
    private static ArrayList<EpgUpdate> mUpdateChannelList = new ArrayList<>();
    /**
     * Maps a channel id to the catch-up slot index (0 to 6) that holds its requests; a slot counts
     * as free when no key maps to it.
     */
    private static HashMap<Integer, Integer> mUpdateCatcupMap = new HashMap<>();
    /**
     * Per-slot queue of pending catch-up requests, indexed by the value stored in
     * mUpdateCatcupMap.
     */
    private static ArrayList<EpgUpdate>[] mUpdateCatchupList = new ArrayList[NUM_CATCHUP_LINE];
    /**
     * Per-slot channel id that the next catch-up poll should start; null means nothing new is
     * waiting in that slot.
     */
    private static Integer[] mCatchup = new Integer[NUM_CATCHUP_LINE];
    /**
     * Guards the slot structures shared between the static queueing calls and the handler's poll.
     */
    private static Object mCatchupLock = new Object();
    /**
     * Group id to the channels awaiting a short EPG update; the short-update handler drains it one
     * entry at a time.
     */
    private static HashMap<Integer, ArrayList<EpgUpdate>> mUpdateShortMap = new HashMap<>();

    static {
        // Fills every slot with an empty list so the queue code can index the array without null
        // checks.
        for (int i = 0; i < mUpdateCatchupList.length; i++) {
            mUpdateCatchupList[i] = new ArrayList<>();
            mCatchup[i] = null;
        }
    }

    private static EpgUpdateCallback mOnEpgUpdateListener;
    private XmlParser xmlParser = null;

    /**
     * Holds the service only weakly, so delayed messages scheduled hours ahead do not keep a
     * destroyed service alive; once the service is collected, its messages are dropped.
     */
    private static class EpgHandler extends Handler {
        private final WeakReference<EpgUpdateService> mService;

        private EpgHandler(EpgUpdateService service) {
            mService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            EpgUpdateService service = mService.get();
            if (service != null)
                service.handleMessage(msg);
        }
    }

    public void handleMessage(Message msg) {
        if ((msg.what & HANDLE_MESSAGE_CHECK_CATCHUP) == 0)
            Logp.v(TAG, "handleMessage : " + msg.what);

        if (isRunning == false) {
            Logp.v(TAG, "handleMessage : EpgService is not running : " + msg);
            return;
        }

        switch (msg.what) {
            case HANDLE_MESSAGE_UPDATE_EPG_START:
                // Arms a 30-minute guard first: if no completion path cancels it, the timeout
                // message calls onAllEpgUpdateStop so the update state does not stay on.
                mUpdateHandler.removeMessages(HANDLE_MESSAGE_UPDATE_EPG_START);
                mUpdateHandler.removeMessages(HANDLE_MESSAGE_UPDATE_EPG_ALL_TIMEOUT);
                mUpdateHandler.sendEmptyMessageDelayed(HANDLE_MESSAGE_UPDATE_EPG_ALL_TIMEOUT, TIME_HOUR / 2);
                // Registers for catch-up replies before any load starts, so the replies reach
                // onCatchUpEpgUpdate.
                EpgManager.setOnCatchUpEpgListener(this);
                EpgManager.onAllEpgUpdate();

                if (ServerManager.isStalker()) {
                    // Stalker: the table load is handed to EpgManager, the guard is dropped and
                    // the next full reload is scheduled two hours out, so the cycle continues
                    // through the ALL message.
                    EpgManager.loadEpgTable(this);
                    mUpdateHandler.removeMessages(HANDLE_MESSAGE_UPDATE_EPG_ALL);
                    mUpdateHandler.removeMessages(HANDLE_MESSAGE_UPDATE_EPG_ALL_TIMEOUT);
                    mUpdateHandler.sendEmptyMessageDelayed(HANDLE_MESSAGE_UPDATE_EPG_ALL, ALL_EPG_REFRESH_TIME);
                } else {
                    // Xtream runs only when logged in; both the EPG fetch and an XMLTV parse
                    // start, and the parse reports back through onXmlComplete, which schedules the
                    // next full reload.
                    if (XtreamService.getInstance().isLoggedIn()) {
                        XtreamService.getInstance().fetchEpg(this, new XtreamService.XtreamResponse() {
                            @Override
                            public void onSuccess(Object result) {
                                Logp.e(TAG, ">>>>> epg loading done");
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                Logp.e(TAG, ">>>>> " + errorMessage);
                            }
                        });
                        xmlParser = new XmlParser(XtreamService.getInstance().getXmlTvAddress());
                        xmlParser.setOnXmlEpgParserListener(this);
                        xmlParser.start();
                    }
                }
                break;
            // Periodic full reload: re-arms the 30-minute guard, then repeats the START work
            // except for the listener registration and the Xtream fetchEpg call.
            case HANDLE_MESSAGE_UPDATE_EPG_ALL: {
                mUpdateHandler.removeMessages(HANDLE_MESSAGE_UPDATE_EPG_ALL);
                mUpdateHandler.removeMessages(HANDLE_MESSAGE_UPDATE_EPG_ALL_TIMEOUT);
                mUpdateHandler.sendEmptyMessageDelayed(HANDLE_MESSAGE_UPDATE_EPG_ALL_TIMEOUT, TIME_HOUR / 2);
                EpgManager.onAllEpgUpdate();

                if (ServerManager.isStalker()) {
                    // Cut-off example: a current time of 1,000,000,000,000 minus 259,200,000 gives
                    // 999,740,800,000, and entries before that are purged.
                    long lastTime = System.currentTimeMillis() - OLD_EPG_PURGE_LIMIT;

                    Logp.d("ALL_DEBUG", "total epg before purge = " + EpgManager.getTotalEpgCount());
                    EpgManager.purgeOldEpg(lastTime);
                    Logp.d("ALL_DEBUG", "total epg after purge = " + EpgManager.getTotalEpgCount());

                    EpgManager.loadEpgTable(this);
                    mUpdateHandler.sendEmptyMessageDelayed(HANDLE_MESSAGE_UPDATE_EPG_ALL, ALL_EPG_REFRESH_TIME);
                } else {
                    if (XtreamService.getInstance().isLoggedIn()) {
                        xmlParser = new XmlParser(XtreamService.getInstance().getXmlTvAddress());
                        xmlParser.setOnXmlEpgParserListener(this);
                        xmlParser.start();
                    }
                }
            } break;
            // Runs on the handler thread after onCatchUpEpgUpdate posts a reply, with arg1 as the
            // channel id and obj as the text; the listener hears first, then the channel's next
            // queued request, if one remains, is loaded.
            case HANDLE_MESSAGE_UPDATE_EPG_CATCH_UP: {
                Logp.v(TAG, "[CATCHUP_DEBUG] HANDLE_MESSAGE_UPDATE_EPG_CATCH_UP - chanId = " + msg.arg1);
                if (mOnEpgUpdateListener != null) {
                    mOnEpgUpdateListener.onEpgUpdateChannel(msg.arg1, (String)msg.obj);
                }

                epgCatchupUpdate(msg.arg1);
            } break;
            case HANDLE_MESSAGE_UPDATE_EPG_SHORT: {
                Logp.v(TAG, "HANDLE_MESSAGE_UPDATE_EPG_SHORT");
                mUpdateHandler.removeMessages(HANDLE_MESSAGE_UPDATE_EPG_SHORT);

                // 전체 Short EPG Update 완료 후 업데이트 할 내용이 없으면  -> 전체 EPG 실행 예약 작업으로 복귀
                if (mUpdateShortMap == null || mUpdateShortMap.size() <= 0) {
                    mUpdateHandler.removeMessages(HANDLE_MESSAGE_UPDATE_EPG_ALL);
                    mUpdateHandler.removeMessages(HANDLE_MESSAGE_UPDATE_EPG_ALL_TIMEOUT);
                    boolean result = mUpdateHandler.sendEmptyMessageDelayed(HANDLE_MESSAGE_UPDATE_EPG_ALL, TIME_HOUR * 6);
                    EpgManager.onAllEpgUpdateStop();
                    Logp.d(TAG, "restart all epg after hour >> " + result);
                    break;
                }

                // While paused, the same message is retried every five seconds without taking any
                // entry.
                if (isPause == true) {
                    mUpdateHandler.sendEmptyMessageDelayed(HANDLE_MESSAGE_UPDATE_EPG_SHORT, TIME_SEC * 5);
                    break;
                }

                // 현재 선택 채널 Group 처리를 먼저 한다.
                TVChannel tvChannel = ChannelManager.getSelectChannel(0);
                int group = -1;
                if (tvChannel != null)
                    group = tvChannel.getGroupId();
                ArrayList<EpgUpdate> epgUpdateList = null;
                // Falls back to the lowest group id when nothing is selected or the selected group
                // has no pending work; the map is non-empty here because of the check above, so
                // min has a key to return. Example: keys {3, 7} with selected group 5 give group
                // 3.
                if (group == -1 || mUpdateShortMap.containsKey(group) == false) {
                    group = Collections.min(mUpdateShortMap.keySet());
                }
                epgUpdateList = mUpdateShortMap.get(group);

                // Takes the head entry; the lists stay non-empty because an emptied group is
                // removed below.
                EpgUpdate epgUpdate = epgUpdateList.get(0);
                epgUpdateList.remove(0);

                TVChannel channel = ChannelManager.getLiveChannel(0, epgUpdate.getId());
                Logp.d(TAG, "HANDLE_MESSAGE_UPDATE_EPG_SHORT : [" + channel.getChIndex() + "] " + channel.getName());

                if (epgUpdateList.size() > 0)
                    mUpdateShortMap.put(group, epgUpdateList);
                else
                    mUpdateShortMap.remove(group);
            } break;

            // Fires when a full update has not finished within 30 minutes.
            case HANDLE_MESSAGE_UPDATE_EPG_ALL_TIMEOUT:
                mUpdateHandler.removeMessages(HANDLE_MESSAGE_UPDATE_EPG_ALL_TIMEOUT);
                EpgManager.onAllEpgUpdateStop();
                break;
            case HANDLE_MESSAGE_CHECK_CATCHUP: {
                mUpdateHandler.removeMessages(HANDLE_MESSAGE_CHECK_CATCHUP);

                // Each marked slot is started once and its marker cleared, so the first request of
                // a slot goes to EpgManager on the poll after it was queued; later requests come
                // from the reply path.
                synchronized (mCatchupLock) {
                    for (int i = 0; i < mCatchup.length; i++) {
                        if (mCatchup[i] != null) {
                            Logp.d(TAG, "[CATCHUP_DEBUG] mCatchup[" + i + "] = " + mCatchup[i]);
                            epgCatchupUpdate(mCatchup[i]);
                            mCatchup[i] = null;
                        }
                    }

                    // Re-posted from inside the handler, which gives a one-second loop that lasts
                    // while isRunning is true.
                    mUpdateHandler.sendEmptyMessageDelayed(HANDLE_MESSAGE_CHECK_CATCHUP, TIME_SEC);
                }
            } break;
            default:
                break;
        }
    }

    /**
     * One queued EPG request: channel id, kind (the EPG_UPDATE_* constants), an extra parameter
     * and the time whose day is wanted.
     */
    public static class EpgUpdate {
        public static final int EPG_UPDATE_ALL = 0;
        public static final int EPG_UPDATE_CATCH_UP = 1;
        public static final int EPG_UPDATE_CHANNEL = 2;
        public static final int EPG_UPDATE_SHORT = 3;

        int id;
        int epgType;
        int tId;
        int param;
        long centerTime;

        public EpgUpdate(int id, int epgType, int param, long centerTime) {
            super();
            this.id = id;
            this.epgType = epgType;
            this.param = param;
            this.centerTime = centerTime;
        }

        /**
         * Equality uses id, type and centerTime only; param and tId are ignored.
         */
        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj instanceof EpgUpdate) {
                EpgUpdate epgUpdate = (EpgUpdate)obj;
                if (getId() == epgUpdate.getId() && getEpgType() == epgUpdate.getEpgType()
                        && getCenterTime() == epgUpdate.getCenterTime())
                    result = true;
            }

            return result;
        }

        public int getEpgType() {
            return epgType;
        }

        public int getId() {
            return id;
        }

        public long getCenterTime() {
            return centerTime;
        }

        public void setEpgType(int epgType) {
            this.epgType = epgType;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    /**
     * Rounds down to a whole multiple of 86,400,000 ms, which is midnight UTC rather than local
     * midnight. Example: 90,000,000 gives 86,400,000.
     */
    public static long getMidnightTimeStamp(long timeMillis) {
        long result = timeMillis / (24 * 60 * 60 * 1000) * (24 * 60 * 60 * 1000);
        return result;
    }

    /**
     * True when the two times fall on different UTC days: 86,399,999 and 86,400,000 differ by one
     * ms yet return true.
     */
    public static boolean isDateChanged(long timeMillis1, long timeMillis2) {
        boolean result = false;

        if (getMidnightTimeStamp(timeMillis1) != getMidnightTimeStamp(timeMillis2))
            result = true;


        return result;
    }

    /**
     * Gives each listed channel a catch-up slot with one request for the local day of centerTime.
     * Old slots of these channels are freed first. Channels beyond the seven free slots are
     * skipped without notice, and a repeated id in chIdList gets only one slot.
     */
    public static void addEpgUpdateOneDay(ArrayList<Integer> chIdList, long centerTime) {
        if (mUpdateChannelList == null) {
            Logp.e(TAG, "addEpgUpdate : Channel list is NULL ");
            return;
        }

        // 이 채널들은 전체 업데이트 리스트에서 삭제한다.
        for (Integer chId : chIdList) {
            Logp.d(TAG, "[CATCHUP_DEBUG] chIdList : chId = " + chId);
            for (EpgUpdate epgUp : mUpdateChannelList) {
                if (epgUp.getId() == chId) {
                    mUpdateChannelList.remove(epgUp);
                }
            }
        }

        synchronized (mCatchupLock) {
            // 리스트에서 빠지는 채널들이 이전에 캐치업했던 내용이면 캐치업 리스트에서도 삭제한다.
            ArrayList<Integer> chRemoveList = new ArrayList<>();
            for (int key : mUpdateCatcupMap.keySet()) {
                for (int chId : chIdList) {
                    if (key == chId) {
                        chRemoveList.add(key);
                    }
                }
            }

            // Clears the old queue and releases the slot index so the allocation below can reuse
            // it.
            for (int key : chRemoveList) {
                int index = mUpdateCatcupMap.get(key);
                Logp.v(TAG, "delete index : " + index);
                mUpdateCatchupList[index].clear();
                mUpdateCatcupMap.remove(key);
            }

            for (int chId : chIdList) {
                int index = -1;
                // Picks the lowest index not yet used as a value in the map. Example: with slots 0
                // and 2 in use, index 1 is chosen.
                for (index = 0; index < NUM_CATCHUP_LINE; index++) {
                    if (mUpdateCatcupMap.containsValue(index) == false)
                        break;
                }

                // no free catch-up line left
                if (index >= NUM_CATCHUP_LINE)
                    index = -1;

                if (index >= 0 && mUpdateCatcupMap.containsKey(chId) == false) {
                    mUpdateCatcupMap.put(chId, index);
                    mUpdateCatchupList[index].add(new EpgUpdate(chId, EpgUpdate.EPG_UPDATE_CATCH_UP, 0, centerTime));
                    // Marks the slot for the next one-second poll, which sends its first request.
                    mCatchup[index] = chId;
                    SimpleDateFormat sdf = new SimpleDateFormat("MMM d,  k : mm ", Locale.US);
                    Logp.d(TAG, "[CATCHUP_DEBUG] mCatchup : idx = " + index + ", chId = " + chId + ", time = " + sdf.format(new Date(getMidnightTimeStamp(centerTime))));
                }
            }
        }
    }

    /**
     * Drops all queued channel and catch-up work but leaves the mCatchup markers and the
     * short-update map alone; a leftover marker finds no map entry, so epgCatchupUpdate ignores
     * it.
     */
    public static void clearEpgUpdate() {
        synchronized (mCatchupLock) {
            mUpdateChannelList.clear();
            for (ArrayList<EpgUpdate> listEpgUpdate : mUpdateCatchupList) {
                listEpgUpdate.clear();
            }
            mUpdateCatcupMap.clear();
        }
    }

    /**
     * Pops the head request from the channel's slot and sends its day to EpgManager as yyyy-MM-dd
     * in the default time zone. The slot is released when its queue empties, so it is free before
     * the reply arrives, and a channel without a slot is ignored.
     */
    private void epgCatchupUpdate(int chId) {
        synchronized (this) {
            if (mUpdateCatcupMap.containsKey(chId)) {
                int index = mUpdateCatcupMap.get(chId);

                if (mUpdateCatchupList[index].size() > 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    EpgUpdate epgUpdate = mUpdateCatchupList[index].get(0);
                    mUpdateCatchupList[index].remove(0);
                    if (mUpdateCatchupList[index].size() == 0)
                        mUpdateCatcupMap.remove(chId);
                    long centerTime = epgUpdate.getCenterTime();
                    Logp.v(TAG, "epgCatchupUpdate ccc : " + epgUpdate.getId() + " "
                            + sdf.format(centerTime) + " " + index + " " + mUpdateCatchupList[index].size());
                    EpgManager.loadCatchUpEpg(this, epgUpdate.getId(), sdf.format(centerTime));
                }
            }
        }
    }

    public static boolean isPause() {
        return isPause;
    }

    public static boolean isRunning() {
        return isRunning;
    }

    public static void setOnEpgUpdateListener(EpgUpdateCallback callback) {
        mOnEpgUpdateListener = callback;
    }

    /**
     * Read only by the short-update handler, which then backs off in five-second steps.
     */
    public static void setPause(boolean pause) {
        isPause = pause;
    }

    /**
     * The catch-up poll starts at once and the full load two seconds later.
     */
    private void startEpgUpdate() {
        mUpdateHandler.sendEmptyMessageDelayed(HANDLE_MESSAGE_UPDATE_EPG_START, TIME_SEC * 2);

        mUpdateHandler.sendEmptyMessage(HANDLE_MESSAGE_CHECK_CATCHUP);
    }

    /**
     * Takes effect on the next handled message and between channels in syncLiveChannels; pending
     * messages stay queued but do nothing.
     */
    public static void stopRunning() {
        isRunning = false;
    }

    /**
     * No binding is offered; the service is only started.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Needed because the containers are static and would otherwise carry work over from a previous
     * instance; each short-update list is cleared before the map itself.
     */
    void clearDataStructure() {
        mUpdateChannelList.clear();
        for (int i = 0; i < mUpdateCatchupList.length; i++) {
            mUpdateCatchupList[i].clear();
        }

        mUpdateCatcupMap.clear();

        for (int key : mUpdateShortMap.keySet()) {
            mUpdateShortMap.get(key).clear();
        }
        mUpdateShortMap.clear();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Logp.v(TAG, "onCreate");
        clearDataStructure();

    }

    @Override
    public void onDestroy() {
        Logp.v(TAG, "onDestroy");
        // Cleared first so that any message still queued, including the catch-up poll that is not
        // removed here, is ignored.
        isRunning = false;

        if (xmlParser != null) {
            // Detaches the parser callback so a parse that finishes later does not reach this
            // destroyed instance.
            xmlParser.setOnXmlEpgParserListener(null);
        }

        mUpdateHandler.removeMessages(HANDLE_MESSAGE_UPDATE_EPG_START);
        mUpdateHandler.removeMessages(HANDLE_MESSAGE_UPDATE_EPG_ALL);
        mUpdateHandler.removeMessages(HANDLE_MESSAGE_UPDATE_EPG_SHORT);
        mUpdateHandler.removeMessages(HANDLE_MESSAGE_UPDATE_EPG_ALL_TIMEOUT);
        EpgManager.onAllEpgUpdateStop();
        clearDataStructure();

        EpgManager.setOnCatchUpEpgListener(null);
        super.onDestroy();
    }

    /**
     * Posting moves the reply onto the handler's thread, with id in arg1 and the text in obj, so
     * all catch-up bookkeeping runs in handleMessage.
     */
    @Override
    public void onCatchUpEpgUpdate(int id, String msg) {
        Logp.v(TAG, "<" + id + ">" + msg);

        if (mUpdateHandler != null)
            mUpdateHandler.sendMessage(mUpdateHandler.obtainMessage(HANDLE_MESSAGE_UPDATE_EPG_CATCH_UP, id, 0, msg));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logp.v(TAG, "onStartCommand");
        // Set before startEpgUpdate, because the handler ignores every message while isRunning is
        // false.
        isRunning = true;

        if (mUpdateHandler != null)
            startEpgUpdate();

        // The system does not recreate the service after killing it; a new start command is
        // needed.
        return START_NOT_STICKY;
    }

    /**
     * A status of 0 means the parse succeeded and its maps are merged; on any status the parser
     * data is freed, the 30-minute guard is dropped and the next full reload is set six hours
     * later.
     */
    @Override
    public void onXmlComplete(int status) {
        EpgManager.onAllEpgUpdateComplete();

        if (xmlParser != null) {
            if (status == 0) {
                syncLiveChannels(xmlParser.getChannelDataMap(), xmlParser.getEpgDataMap());
                if (mOnEpgUpdateListener != null)
                    mOnEpgUpdateListener.onEpgUpdateAll();
            }
            xmlParser.clearData();
        }

        mUpdateHandler.removeMessages(HANDLE_MESSAGE_UPDATE_EPG_ALL_TIMEOUT);
        EpgManager.onAllEpgUpdateStop();
        if (mUpdateHandler != null)
            mUpdateHandler.sendEmptyMessageDelayed(HANDLE_MESSAGE_UPDATE_EPG_ALL, TIME_HOUR * 6);
    }

    /**
     * Matches live channels to XMLTV channels by display name, copies the picon URL as the logo,
     * and builds a per-channel list without overlapping programmes, which replaces that channel's
     * EPG. Example id: start 3,600,000 ms and chId 42 give "3600_42".
     */
    public void syncLiveChannels(HashMap<String, XmlParser.XmlChannelInfo> channelHashMap, HashMap<String, ArrayList<XmlParser.EpgData>> epgDataMap) {

        ArrayList<TVChannel> liveChannelList = null;
        // Nothing can be matched when the XMLTV source listed no channels.
        if (channelHashMap.size() == 0)
            return;

        liveChannelList = ChannelManager.getLiveChannels(0);
        if (liveChannelList == null) {
            Logp.e(TAG, "Not found channel list ");
            return;
        }

        Logp.v(TAG, "epgData.size : " + epgDataMap.size());

        // isRunning is re-checked here and inside both loops so that stopping the service abandons
        // a long merge part way; channels already processed keep their new EPG.
        if (isRunning == false)
            return;

        for (TVChannel liveChannel : liveChannelList) {
            if (isRunning == false)
                return;

            String id = null;
            // Matching is by exact display name; unmatched channels keep their logo and EPG
            // unchanged.
            if (channelHashMap.containsKey(liveChannel.getName())) {
                Logp.d(TAG, " channel : " + liveChannel.getName());
                XmlParser.XmlChannelInfo channel = channelHashMap.get(liveChannel.getName());
                id = channel.getChannelId();
                liveChannel.setLogourl(channel.getPiconUrl());
            }

            if (!TextUtils.isEmpty(id) && epgDataMap.containsKey(id)) {
                ArrayList<XmlParser.EpgData> epgData = epgDataMap.get(id);
                int chId = liveChannel.getIdNum();
                ArrayList<Epg> epgList = new ArrayList<>();

                if (epgData != null) {
                    Logp.d(TAG, " epgData data: " + epgData.size());
                    for (XmlParser.EpgData data : epgData) {
                        if (isRunning == false)
                            return;

                        String title = data.getTitle().getValue();
                        String desc = data.getDescription().getValue();
                        long start = data.getStartTime();
                        long end = data.getEndTime();

                        Epg epg = new Epg(chId, (start / 1000) + "_" + chId, title, desc, start, end, null);
                        if (epgList.size() == 0) {
                            epgList.add(epg);
                        } else {
                            // A programme whose time overlaps any programme already kept
                            // (getRedundancyTime not -1) is dropped, so where entries overlap the
                            // earlier one in the feed wins.
                            boolean isRedundancy = false;
                            for (Epg epg1 : epgList) {
                                int t_result = epg.getRedundancyTime(epg1);
                                if (t_result != -1) {
                                    isRedundancy = true;
                                }
                            }

                            if (isRedundancy == false)
                                epgList.add(epg);
                        }

                    }

                }
                // Replaces the channel's whole EPG, with an empty list when epgData is null,
                // stamped with the current time.
                EpgManager.setChannelEpg(chId, new ChannelEpg(chId, System.currentTimeMillis(), epgList));
            }

        }
    }
}
