/*
 * Filters one category's VOD list on a worker thread, keeping items whose name contains the search
 * text regardless of case, and passes the result to Callback on the main thread.
 */
package com.android.siptv.stalker_iptv.net;

import android.os.AsyncTask;

import com.android.siptv.stalker_iptv.define.VODInfo;
import com.android.siptv.stalker_iptv.util.ChannelManager;
import com.android.siptv.stalker_iptv.util.Logp;

import java.util.ArrayList;

public class GetM3UVodAsync extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = "GetM3UVodAsync";

    private Callback mCallback;

    private String mCategoryID, mSearchStr;
    /**
     * Collects matches; an AsyncTask runs only once, so each instance starts with an empty list.
     */
    private ArrayList<VODInfo> mVodList = new ArrayList();

    public GetM3UVodAsync(String categoryID, String searchStr, Callback callback) {
        mCategoryID = categoryID;
        mSearchStr = searchStr;
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        Logp.d("FILTER_TASK", "dowork started : " + this);
        ArrayList<VODInfo> mSourceVodList = ChannelManager.getVodList(mCategoryID);
        // Both sides are upper-cased with the default locale; an empty search keeps every item,
        // and e.g. "star" matches "Lone Star".
        String searchStr = mSearchStr.toUpperCase();
        boolean bSearch = !searchStr.isEmpty();

        for(VODInfo info : mSourceVodList) {
            String name = info.getName().toUpperCase();
            if (bSearch && !name.contains(searchStr)) {
                continue;
            }
            mVodList.add(info);
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (mCallback != null)
            mCallback.response(mVodList);
        super.onPostExecute(result);
    }

    /**
     * A cancelled task ends here, so the callback receives nothing.
     */
    @Override
    protected void onCancelled(Boolean result) {
        Logp.d("FILTER_TASK", "onCancelled : " + this);
        super.onCancelled(result);
    }

    public interface Callback {
        void response(ArrayList<VODInfo> data);
    }
}
