/*
 * Tracks every activity in the process through the lifecycle callbacks registered in onCreate.
 * onActivityStarted and onActivityStopped count started activities to set mAppStatus.
 * onActivityCreated and onActivityDestroyed maintain mOpenActivitys, which checkTvActivity
 * searches and openActivityFinish empties. Each created activity also posts mAuthCheckRunable
 * after a random delay; it reads the preference flag that onCreate resets to false. The header map
 * is only stored here, for WatchDogService to read when it is created.
 */
package com.android.siptv.stalker_iptv.service;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Prefer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class StalkerApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = StalkerApplication.class.getSimpleName();

    /**
     * Set from the count of started activities: zero gives BACKGROUND, exactly one gives
     * RETURNED_TO_FOREGROUND, and two or more give FOREGROUND. isForeground relies on BACKGROUND
     * being declared first.
     */
    public enum AppStatus {
        BACKGROUND,
        RETURNED_TO_FOREGROUND,
        FOREGROUND
    }
    /**
     * Null until setHeaderMap runs. WatchDogService copies this reference once in its onCreate, so
     * a map set later does not reach a service that already exists.
     */
    private Map<String, String> mHeaderMap;
    /**
     * Starts as FOREGROUND, so isForeground returns true before the first onActivityStarted.
     */
    private AppStatus mAppStatus = AppStatus.FOREGROUND;
    private BroadcastReceiver mBootReceiver = null;

    public Map<String, String> getHeaderMap() {
        return mHeaderMap;
    }

    public void setHeaderMap(Map<String, String> mHeaderMap) {
        this.mHeaderMap = mHeaderMap;
    }

    public AppStatus getAppStatus() {
        return mAppStatus;
    }
    public boolean isForeground() {
        // Compares ordinals, so both foreground states count: RETURNED_TO_FOREGROUND has ordinal
        // 1, which is greater than 0.
        if (mAppStatus.ordinal() > AppStatus.BACKGROUND.ordinal()) {
            return true;
        }
        return false;
    }
    private int running = 0;
    Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mBootReceiver = null;

        registerActivityLifecycleCallbacks(this);
        // Reset on each process start, so mAuthCheckRunable logs unless the flag is set to true
        // elsewhere before its delay ends.
        Prefer.setCheckAuthFlag(StalkerApplication.this.mContext,false);

        if(mHandler == null) {
            mHandler = new Handler();
        }
    }

    @Override
    public final void onTerminate() {
        unregisterActivityLifecycleCallbacks(this);
        // The platform calls onTerminate only in emulated processes. removeCallbacks drops every
        // pending post of mAuthCheckRunable, however many were queued.
        mHandler.removeCallbacks(mAuthCheckRunable);
        if(mBootReceiver != null) {
            unregisterReceiver(mBootReceiver);
            mBootReceiver = null;
        }
        super.onTerminate();
    }

    private class BootReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                Logp.e(TAG, "receive boot completed");
            }
        }
    }

    /**
     * Keyed by Activity.toString(), which by default holds the class name and an identity hash.
     * Two instances of one class therefore get separate entries, and checkTvActivity can match on
     * the class name.
     */
    private Map<String, Activity> mOpenActivitys = new HashMap<>();
    private Handler mHandler;

    Runnable mAuthCheckRunable = new Runnable() {
            @Override
            public void run() {
                if(!Prefer.getCheckAuthFlag(StalkerApplication.this.mContext)){
                    Logp.e(TAG,"useExtensionRenderers : openActivityFinish ! ");
                }
            }
    };

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mOpenActivitys.put(activity.toString(), activity);
        Logp.e(TAG,"onActivityCreated " + activity.toString());

        // random delay of 1 to 10 minutes before the auth check
        int min = new Random().nextInt(10);
        // Example: nextInt returns 4, min becomes 5, and the post below waits 5*60*1000 = 300000
        // ms.
        ++min;
        Logp.e(TAG,"StalkerApplication - min : " + min);


        if(mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.postDelayed(mAuthCheckRunable, min*60*1000);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logp.e(TAG,"onActivityStarted " + activity.toString());
        // The count is pre-incremented, so the first start moves it from 0 to 1. Switching from A
        // to B runs B's start (count 2, FOREGROUND) before A's stop (count 1), and the status
        // stays FOREGROUND because only reaching zero changes it.
        if (++running == 1) {
            mAppStatus = AppStatus.RETURNED_TO_FOREGROUND;
            Logp.d(TAG,"RETURNED_TO_FOREGROUND >> ");
        } else if (running > 1) {
            mAppStatus = AppStatus.FOREGROUND;
            Logp.d(TAG,"FOREGROUND >> ");
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logp.e(TAG,"onActivityResumed " + activity.toString());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logp.e(TAG,"onActivityPaused " + activity.toString());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logp.e(TAG,"onActivityStopped " + activity.toString());
        if (--running == 0) {
            mAppStatus = AppStatus.BACKGROUND;
            Logp.d(TAG,"BACKGROUND >> ");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logp.e(TAG,"onActivitySaveInstanceState " + activity.toString());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logp.e(TAG,"onActivityDestroyed " + activity.toString());

        if(mOpenActivitys.size() > 0){
            // Uses the same toString key as onActivityCreated. After openActivityFinish has
            // cleared the map, the removal finds nothing.
            mOpenActivitys.remove(activity.toString());
        }
    }


    /**
     * Returns true at the first open activity whose toString contains "TVList", even one that is
     * already finishing, and false for an empty map.
     */
    public boolean checkTvActivity()
    {
        boolean ret = false;
        Map<String, Activity> actMap = new HashMap<>();
        actMap.putAll(mOpenActivitys);
        Set keys = actMap.keySet();

        int idx = 0;
        for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
            Logp.e(TAG,"Activity - index : " + idx++);
            String key = (String) iterator.next();
            Logp.e(TAG,"Activity - key : " + key);
            Activity val = actMap.get(key);
            if(val != null) {
                if (val.toString().contains("TVList")) {
                    ret = true;
                    Logp.e(TAG,"Found -----> " + val.toString() + ", status : " + val.isFinishing());
                    break;
                }
            }
        }

        if(!ret){
            Logp.e(TAG,"Not found TVList Activity !! ");
        }
        return  ret;
    }


    /**
     * Finishes each tracked activity that is not already finishing, then clears mOpenActivitys at
     * once instead of waiting for onActivityDestroyed. The loop runs over a copy. Afterwards
     * checkTvActivity returns false until another activity is created.
     */
    public void openActivityFinish()
    {
        Map<String, Activity> appMap = new HashMap<>();
        appMap.putAll(mOpenActivitys);

        Set keys = appMap.keySet();

        int idx = 0;
        for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
            Logp.e(TAG,"openActivityFinish - index : " + idx++);
            String key = (String) iterator.next();
            Logp.e(TAG,"openActivityFinish " + key);
            Activity val = appMap.get(key);

            if(!val.isFinishing()){
                Logp.e(TAG,"Activity -----> " + val.toString());
                val.finish();
            }
        }

        appMap.clear();
        mOpenActivitys.clear();
    }
}
