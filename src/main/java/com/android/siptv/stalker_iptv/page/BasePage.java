/*
 * Base for pages hosted by a TvBaseActivity: the constructor inflates the subclass's layout once,
 * detached, and keeps it for callers to attach; a restart flag is set and read by callers.
 */
package com.android.siptv.stalker_iptv.page;

import android.content.res.Resources;
import android.view.View;

import com.android.siptv.stalker_iptv.activity.TvBaseActivity;
import com.android.siptv.stalker_iptv.util.Logp;

import java.lang.ref.WeakReference;

public abstract class BasePage {
    protected String TAG = this.getClass().getSimpleName();
    protected TvBaseActivity thisActivity = null;
    protected View viewParent = null;
    protected WeakReference<TvBaseActivity> mActivity;
    protected boolean needRestart = false;

    public BasePage(TvBaseActivity activity){
        // Runs inside this constructor, before subclass fields are initialized.
        int viewLayout = getLayoutViewId(activity);
        mActivity = new WeakReference<TvBaseActivity>(activity);
        thisActivity = mActivity.get();
        // Null root leaves the view detached; root layout params apply only once it is added to a
        // container.
        viewParent = thisActivity.getLayoutInflater().inflate(viewLayout, null);
        Logp.e(TAG, "Layout inflater ===========> ");
    }

    public abstract int getLayoutViewId(TvBaseActivity activity);

    public void setRestart(boolean restart){
        needRestart = restart;
    }

    public boolean needRestart(){
        return needRestart;
    }

    public View getParentView(){
        return viewParent;
    }

    protected Resources getResources(){
        return thisActivity.getResources();
    }

}
