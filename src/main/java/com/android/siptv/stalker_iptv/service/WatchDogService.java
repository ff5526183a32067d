/*
 * Polls the portal's watchdog events on a daemon Timer. onStartCommand reads the portal URL and
 * interval from the intent, then restarts the timer: the first run comes after 10 s, then one
 * every interval seconds. Each run sends an HttpNetAsyc request with the header map taken from
 * StalkerApplication. It drops empty bodies and bodies equal to the previous one, parses the rest
 * with Parsor and passes the PanelMsg to a static listener. onDestroy cancels the timer.
 */
package com.android.siptv.stalker_iptv.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.android.siptv.stalker_iptv.define.PanelMsg;
import com.android.siptv.stalker_iptv.net.HttpCallback;
import com.android.siptv.stalker_iptv.net.HttpNetAsyc;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Parsor;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WatchDogService extends Service {
    private static final String TAG = WatchDogService.class.getSimpleName();

    private int mCount;
    private String mPortalUrl;
    private int watchdogtime;

    /**
     * Static, so it outlives any one service instance. It is read on each response, so a listener
     * set or cleared later takes effect on the next message.
     */
    private static PanelMsg.OnPanelMsgListener mOnPanelMsgListener = null;
    public static void setOnPanelMsgListener(PanelMsg.OnPanelMsgListener l) {
        mOnPanelMsgListener = l;
    }

    @Override
    public void onCreate() {
        Logp.msg(TAG);
        mContext = getApplicationContext();
        // The cast needs the manifest's application class to be StalkerApplication. The map
        // reference is captured only here.
        mHeaderMap = ((StalkerApplication)getApplicationContext()).getHeaderMap();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent == null) return Service.START_NOT_STICKY;
        mPortalUrl = intent.getStringExtra("portal_url");
        watchdogtime = intent.getIntExtra("watchdogtimeout", 120);
        Logp.d(TAG, "Portal Url : "+mPortalUrl + ", time : " + watchdogtime);

        // A missing extra gives 120, and zero or negative values are also replaced by 120.
        // Example: 30 gives a period of 30000 ms.
        if(watchdogtime <= 0) watchdogtime = 120;

        if(mPortalUrl != null){
            // Cancelling first keeps repeated starts from stacking polls. A start without a URL
            // leaves any earlier timer running.
            if(mtimer != null) mtimer.cancel();
            mtimer = new Timer(true);
            try {
                // tt is wrapped in a fresh TimerTask because a TimerTask can be scheduled only
                // once. If watchdogtime*1000 overflows int and turns non-positive, schedule throws
                // and the catch below handles it.
                mtimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        tt.run();
                    }
                }, 10000, watchdogtime *1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Logp.msg(TAG);
        if(mtimer != null) {
            mtimer.cancel();
            mtimer = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    Context mContext;
    private Map<String, String> mHeaderMap;
    private Timer mtimer;
    private String mRecentMsg = "";
    private long mActiveId;
    private int mInit;

    private TimerTask tt = new TimerTask() {
        @Override
        public void run() {
            // mPortalUrl is read on every run and joined by plain concatenation, so it must
            // already end in a form that accepts a query string.
            String url_panel_msg = mPortalUrl+"type=watchdog&action=get_events&cur_pay_type=1&event_active_id=0&init=0&&JsHttpRequest=1-xml";
            Logp.v(TAG,"WatchDogService url:"+url_panel_msg);
            HttpNetAsyc chack_url_async = new HttpNetAsyc(mContext, url_panel_msg, mHeaderMap, new HttpCallback(){
                @Override
                public void response(Map<String, ?> json) {
                    if(json != null) {
                        PanelMsg pm = null;
                        String str_body = (String) json.get("BODY");
                        try {
                            // An empty body is ignored. A null body throws here, and the outer
                            // catch handles it.
                            if(str_body.length()==0) return;

                            Logp.d(TAG, str_body);
                            // skip a message identical to the last one received
                            if(!mRecentMsg.isEmpty()
                                    && mRecentMsg.equalsIgnoreCase(str_body)){
                                Logp.e(TAG, "Message already received !");
                                return;
                            }else{
                                // Only the latest body is remembered, and case is ignored. So the
                                // sequence A, B, A delivers A twice.
                                mRecentMsg = str_body;
                            }
                            pm = Parsor.parseServerMessageJson(str_body);
                            // This has its own catch, so the listener is still called when pm or
                            // its event is null.
                            try{
                                if(!pm.getEvent().isEmpty()) {
                                    mActiveId = pm.getId();
                                    Logp.e(TAG, "Id : " + mActiveId + ", Msg : " + pm.getMsg());
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            if (mOnPanelMsgListener != null) {
                                mOnPanelMsgListener.onReceiveMsg(pm);
                            } else {
                                Logp.d(TAG, "Not found listener !!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Runs on the AsyncTask thread pool, so a request slower than the period can overlap
            // the next poll.
            chack_url_async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    };
}
