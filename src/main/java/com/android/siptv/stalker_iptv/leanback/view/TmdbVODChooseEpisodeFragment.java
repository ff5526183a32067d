/*
 * Shows a series as a leanback browse screen with one row per season and one card per episode, and
 * turns a card click or a prev/next request into a call to ServerManager.startVod.
 * onActivityCreated reads the arguments and prepares SeriesManager's season lists. It then builds
 * the rows from the server's episode numbers merged with TMDB episode details, and wires
 * selection, click and header-transition listeners. Clicks and prev/next post numbered steps to
 * VODHandler; each step reads the current season and episode from mCurrSeasonIndex and
 * mCurrEpisodeIndex and starts a VodNetAsync request whose listener either posts the next step or
 * calls startEpisode. Listener callbacks check isDestroyed first, and one ProgressBarEx is shown
 * while requests run.
 */
package com.android.siptv.stalker_iptv.leanback.view;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.db.DbManager;
import com.android.siptv.stalker_iptv.define.PlayerSetting;
import com.android.siptv.stalker_iptv.define.SeriesInfo;
import com.android.siptv.stalker_iptv.define.VODInfo;
import com.android.siptv.stalker_iptv.dialog.ProgressBarEx;
import com.android.siptv.stalker_iptv.dialog.SeriesInfoDialog;
import com.android.siptv.stalker_iptv.net.VodNetAsync;
import com.android.siptv.stalker_iptv.tmdb.TmdbSeriesSeasonDetailResult;
import com.android.siptv.stalker_iptv.tmdb.TmdbSeriesSeasonDetailResult.Episode;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Parsor;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.SeriesManager;
import com.android.siptv.stalker_iptv.util.ServerManager;
import com.android.siptv.stalker_iptv.util.Utils;
import com.android.siptv.stalker_iptv.xtream.XtreamService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Relies on SeriesManager having been filled with seasons before it is shown; with none,
 * onActivityCreated stops after initValues and the screen gets no rows and no listeners.
 */
public class TmdbVODChooseEpisodeFragment extends BrowseSupportFragment {
    private static final String TAG = TmdbVODChooseEpisodeFragment.class.getSimpleName();

    /**
     * Size in pixels of each GridItemPresenter tile, passed directly as layout params.
     */
    private static final int GRID_ITEM_WIDTH = 300;
    private static final int GRID_ITEM_HEIGHT = 200;
    /**
     * Static, so shared by every instance: MyBrowseTransitionListener sets it to whether headers
     * are showing, and gotoHeader and gotoPosition use it to close the headers first. It starts
     * true, matching the HEADERS_ENABLED state set in setupUIElements.
     */
    private static boolean isHeaderFocus = true;

    private ProgressBarEx mProgressBarEx;
    private VODHandler mVODHandler;
    /**
     * Last card selected; the INFO key reads its title and description, so INFO does nothing until
     * a card has been selected.
     */
    private Movie mMovie = null;
    private VODInfo mVodInfo;
    private int mMenuType;
    private String mCategoryID;
    /**
     * Set from the ExtType argument; chooses paged episode-list loading in initValues and the
     * longer series-info step chain when a card is clicked.
     */
    private boolean mExtType = false;
    /**
     * True after playPrevEpisode or playNextEpisode until the next key press; while true the
     * selection listener leaves the indexes alone, and the value is passed on to startVod.
     */
    private boolean mAutoPlay = false;

    private ArrayObjectAdapter mRowsAdapter;
    /**
     * Static, so a newer instance replaces it for all; created in onActivityCreated and used by
     * the selection listener and onResume.
     */
    private static PicassoBackgroundManager mPicassoBackgroundManager;
    /**
     * Set in onDestroyView and cleared in onResume; each network listener returns early while it
     * is set, so late responses neither touch the view nor start playback.
     */
    private boolean isDestroyed = false;
    private boolean isCreated = false;
    /**
     * -1 until initValues reads it through readPlayerSetting; passed unchanged to every startVod
     * call.
     */
    private int mCurPlayerType = -1;
    /**
     * Season index as produced by SeriesManager.getSeasonNo and stored on each card; every handler
     * step looks the season up with it.
     */
    private int mCurrSeasonIndex = 0;
    /**
     * Episode number, not list position: getSeriesInfo matches it against
     * SeriesInfo.getEpisodeNum, and prev/next change it by one.
     */
    private int mCurrEpisodeIndex = 0;

    // number of episodes the server returns per page
    private final int mNumberPerPage = 14;


    /**
     * Holds the fragment through a WeakReference so queued messages do not keep it alive; messages
     * arriving after it is collected are dropped. The no-argument Handler constructor binds it to
     * the looper of the thread that creates it, here the thread running onActivityCreated.
     */
    private static class VODHandler extends Handler {

        /**
         * First page requested for each season's episode list; travels as arg1 of
         * VOD_EP_NET_STEP_EPISODELIST.
         */
        static final int PAGE_ENTER_NUMBER = 1;

        private final WeakReference<TmdbVODChooseEpisodeFragment> mActivityRef;

        VODHandler(TmdbVODChooseEpisodeFragment _fragment) {
            mActivityRef = new WeakReference<>(_fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TmdbVODChooseEpisodeFragment theFragment = mActivityRef.get();
            if (theFragment != null) {
                theFragment.handleMessage(msg);
            }
        }
    }

    /**
     * Any key press ends auto-play mode first. REWIND jumps to the first card of the selected row,
     * FAST_FORWARD to its last, and INFO opens a dialog for the last selected card. It returns
     * false in every case, so the caller is told the key was not consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        mAutoPlay = false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_REWIND: {
                Logp.e(TAG,"KEYCODE_MEDIA_REWIND");
                int size = getCurrentRowSize();
                if (size > 0) { //goto Header
                    gotoHeader();
                }
            }
            break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
                Logp.e(TAG,"KEYCODE_MEDIA_FAST_FORWARD");
                int position = 0, size = getCurrentRowSize();
                if (size > 0) {
                    // Last index of the row: with 12 cards this selects position 11.
                    position = size - 1;
                    gotoPosition(position);
                }
            }
            break;
            case KeyEvent.KEYCODE_DPAD_UP: {
                Logp.e(TAG,"KEYCODE_DPAD_UP");
            }
            break;
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                Logp.e(TAG,"KEYCODE_DPAD_DOWN");
            }
            break;
            case KeyEvent.KEYCODE_INFO: {
                if (mMovie == null) {
                    break;
                }
                SeriesInfoDialog dlg = new SeriesInfoDialog(requireActivity());
                dlg.setTitle(mMovie.getTitle());
                dlg.setDescription(mMovie.getDescription());
                dlg.show();
            }
            break;
        } // switch

        return false;
    }

    /**
     * Selects the first card of the currently selected row without smooth scrolling; when headers
     * are showing they are hidden first so the rows take focus.
     */
    private void gotoHeader() {
        Logp.e(TAG, "gotoHeader");

        if (isHeaderFocus) {
            Logp.d(TAG, "startHeadersTransition");
            startHeadersTransition(false);
        }
        Logp.d(TAG, "Goto Header");
        // The task runs once the row's view holder is bound and selects item 0 inside it, while
        // the row index stays getSelectedPosition().
        ListRowPresenter.SelectItemViewHolderTask task = new ListRowPresenter.SelectItemViewHolderTask(0);
        task.setSmoothScroll(false);
        getRowsSupportFragment().setSelectedPosition(getSelectedPosition(), false, task);
    }

    /**
     * Same steps as gotoHeader, but selects the given card index inside the selected row.
     */
    private void gotoPosition(int position) {
        if (isHeaderFocus) {
            Logp.d(TAG, "startHeadersTransition");
            startHeadersTransition(false);
        }
        Logp.e(TAG, "gotoPosition : " + position);

        ListRowPresenter.SelectItemViewHolderTask task = new ListRowPresenter.SelectItemViewHolderTask(position);
        task.setSmoothScroll(false);
        getRowsSupportFragment().setSelectedPosition(getSelectedPosition(), false, task);
    }

    /**
     * Returns the card count of the selected row, or 0 when there are no rows, no row object at
     * the selected position, or a row without adapter. Every row built by loadRows is a ListRow
     * over an ArrayObjectAdapter, which the casts rely on.
     */
    private int getCurrentRowSize() {
        if (mRowsAdapter == null || mRowsAdapter.size() == 0) {
            return 0;
        }
        Logp.d(TAG,"Selected position : " + getSelectedPosition());
        final ListRow row = (ListRow) mRowsAdapter.get(getSelectedPosition());
        if (row == null) {
            return 0;
        }
        final ArrayObjectAdapter list = (ArrayObjectAdapter) row.getAdapter();
        if (list == null) {
            Logp.e(TAG, "Not list Row !");
            return 0;
        }
        return list.size();
    }

    /**
     * Returns the number of cards rebound, or 0 when there are no rows or the selected position is
     * out of range, for example -1 before anything is selected.
     */
    private int refreshCurrentRow() {
        if (mRowsAdapter == null || mRowsAdapter.size() == 0) {
            return 0;
        }
        Logp.d(TAG, "Row size => " + mRowsAdapter.size());
        int position = getSelectedPosition();
        Logp.d(TAG,"Selected position : " + position);
        if (position < 0 || position >= mRowsAdapter.size()) {
            Logp.e(TAG, "Not selected item yet !");
            return 0;
        }
        final ListRow row = (ListRow) mRowsAdapter.get(position);
        if (row == null) {
            return 0;
        }
        final ArrayObjectAdapter list = (ArrayObjectAdapter) row.getAdapter();
        if (list == null) {
            Logp.e(TAG, "Not list Row !");
            return 0;
        }

        Logp.e(TAG, "Refresh Episode Index: " + mCurrEpisodeIndex);
        // Every card of the row is rebound: the player's previous/next may have played several
        // episodes since the row was last bound.
        list.notifyArrayItemRangeChanged(0, list.size());
        return list.size();
    }

    /**
     * Reads the episode number from the card selected in the selected row, or returns -1 when no
     * row or no card is selected.
     */
    private int getCurrentEpisodeIndex() {
        final RowPresenter.ViewHolder viewHolder = getSelectedRowViewHolder();
        if (viewHolder == null) {
            Logp.e(TAG, "Not found Row !");
            return -1;
        }
        HeaderItem headerItem = viewHolder.getRow().getHeaderItem();
        Logp.w(TAG, "Header Item : " + headerItem.getName());

        final Movie item = (Movie) viewHolder.getSelectedItem();
        if (item != null) {
            Logp.d(TAG, "Episode Index => " + item.getEpisodeIndex());
            return item.getEpisodeIndex();
        }
        Logp.e(TAG, "Not found Movie !");
        return -1;
    }

    private boolean isSeasonFocus() {
        Logp.d(TAG,"isShowingHeaders : " + isShowingHeaders());
        return false;
    }

    /**
     * Message codes for VODHandler. On click, a non-Ext series posts VOD_EP_STEP_PLAYNOW; an Ext
     * series posts VOD_EP_GET_STEP_EXT_SERIESINFO, followed by
     * VOD_STEP_GET_TMP_URL_SERIES_PLAYNOW, on a higher-version server and
     * VOD_EP_GET_STEP_SERIESINFO otherwise. VOD_EP_NET_STEP_EPISODELIST loads one page of a
     * season's episodes.
     */
    private static final int VOD_EP_STEP_PLAYNOW = 21;
    private static final int VOD_EP_GET_STEP_SERIESINFO = 22;
    private static final int VOD_STEP_GET_TMP_URL_SERIES_PLAYNOW = 23;
    private static final int VOD_EP_GET_STEP_EXT_SERIESINFO = 24;
    private static final int VOD_EP_NET_STEP_EPISODELIST = 28;


    /**
     * Steps back one episode number, clamped at 0, and posts the play step; mAutoPlay keeps the
     * selection listener from resetting the index. From 0 the index stays 0, and getSeriesInfo
     * then finds an episode only if one is numbered 0.
     */
    public void playPrevEpisode() {
        mAutoPlay = true;
        mCurrEpisodeIndex--;
        if (mCurrEpisodeIndex < 0) {
            mCurrEpisodeIndex = 0;
        }
        Logp.e(TAG,"=======> post action: POST_ACTION_PLAY_PREVIOUS_SERIES : " + mCurrEpisodeIndex);
        mVODHandler.sendMessage(Message.obtain(mVODHandler, VOD_EP_STEP_PLAYNOW));
    }

    /**
     * Steps forward one episode number with no upper bound here; past the last episode
     * getSeriesInfo returns null and the play step only dismisses the progress dialog.
     */
    public void playNextEpisode() {
        mAutoPlay = true;
        mCurrEpisodeIndex++;
        Logp.e(TAG, "=======> post action: POST_ACTION_PLAY_NEXT_SERIES : " + mCurrEpisodeIndex);
        mVODHandler.sendMessage(Message.obtain(mVODHandler, VOD_EP_STEP_PLAYNOW));
    }


    /**
     * Finds the SeriesInfo in the season's list whose episode number equals index, so index is a
     * number, not a position: with episodes [3, 4, 5], index 4 returns the second entry. Returns
     * null for a null season, a season whose getIsSeries() is 0 or less, an empty list, or no
     * match.
     */
    private SeriesInfo getSeriesInfo(VODInfo info, int index) {
        if (info != null) {
            if (info.getIsSeries() > 0) {
                ArrayList<SeriesInfo> tempList = info.getSeasonInfoList();
                Logp.d(TAG, "Series info size => " + tempList.size());
                if (tempList.size() > 0) {
                    for (SeriesInfo seriesInfo : tempList) {
                        Logp.v(TAG, "Cur epi index = " + index + ", episode Id num => " + seriesInfo.getEpisodeNum());
                        if (index == seriesInfo.getEpisodeNum()) {
                            return seriesInfo;
                        }
                    }
                }
            } else {
                Logp.e(TAG, "Not found series array !");
            }
        }
        Logp.e(TAG,"Not found episode info => " + index);
        return null;
    }

    /**
     * Builds the player titles and prev/next flags for the current episode, hands the resolved url
     * to ServerManager.startVod, then records the series in watch history. When the season or
     * episode cannot be found nothing happens, not even dismissing the progress dialog.
     */
    private void startEpisode(String url) {
        VODInfo info = SeriesManager.getSeasonInfo(mCurrSeasonIndex);
        SeriesInfo seriesInfo = getSeriesInfo(info, mCurrEpisodeIndex);
        if (info != null && seriesInfo != null) {

            int episodeNum = seriesInfo.getEpisodeNum();
            String episodeName, episodeNameNext;
            Logp.w(TAG,"Episode num => " + episodeNum);
            Logp.d(TAG,"Season Index => " + mCurrSeasonIndex);
            Logp.d(TAG,"Episode Index => " + mCurrEpisodeIndex);
            Logp.d(TAG,"Total Episode num => " + info.getSeries().size());
            // Both flags compare the episode number with the season's episode count: with 10
            // episodes, number 1 gives no previous and number 10 gives no next.
            boolean hasPrevious = (mCurrEpisodeIndex > 1), hasNext = (mCurrEpisodeIndex < info.getSeries().size());
            Logp.v(TAG,"Server version => " + ServerManager.getVersionName());
            // On the server version named here the title is season name plus episode number;
            // otherwise the series name is prepended, giving the same form as the watch key
            // loadRows stores on each card, e.g. "Show Season 1-4".
            if ("5.2.0".equalsIgnoreCase(ServerManager.getVersionName())) {
                episodeName = info.getName()  + "-" + episodeNum;
                // The next title assumes the following episode is numbered one higher.
                episodeNameNext = info.getName()  + "-" + (episodeNum + 1);
                Logp.d(TAG,"1> Episode Name => " + episodeName);
            } else {
                episodeName = mVodInfo.getName() + " " + info.getName() + "-" + episodeNum;
                episodeNameNext = mVodInfo.getName() + " " + info.getName() + "-" + (episodeNum + 1);
                Logp.d(TAG,"2> Episode Name => " + episodeName);
            }

            dismissProgressDialog();

            // Looks up the TMDB episode title by matching episode number; it stays empty when the
            // season has no TMDB data or no episode matches.
            List<TmdbSeriesSeasonDetailResult.Episode> tmdbEpisodeList = getTmdbEpisodeList(mCurrSeasonIndex);
            String tmdbEpisodeName = "";
            if (tmdbEpisodeList != null && tmdbEpisodeList.size() > 0) {
                for (TmdbSeriesSeasonDetailResult.Episode episode : tmdbEpisodeList) {
                    if (episode.getEpisodeNumber() == mCurrEpisodeIndex) {
                        tmdbEpisodeName = episode.getName();
                        Logp.e(TAG, "Found tmdb episode name => " + tmdbEpisodeName);
                        break;
                    }
                }
            }

            Logp.w(TAG,"Episode name => " + episodeName + ", Next episode name => " + episodeNameNext);
            Logp.d(TAG,"prev => " + hasPrevious + ", next => " + hasNext);
            ServerManager.startVod(url, episodeName, tmdbEpisodeName, episodeNameNext, hasPrevious, hasNext, mAutoPlay, mCurPlayerType, requireActivity());
            // Every startVod call in this class is followed by a history update with the value 2.
            DbManager.updateVodHistoryData(mVodInfo, 2);
        }
    }

    /**
     * Handles the series-info response of the Ext path on a server that is not higher-version. It
     * finds the season by id, ignoring case, and the episode name by episode number string, parses
     * the JSON into a VODInfo and copies its command onto the season. A "custom" protocol plays
     * that command at once, a command containing m3u8 is converted with Utils.hexStringToByteArray
     * and then played, and any other command falls back to the VOD_EP_STEP_PLAYNOW step.
     */
    private final VodNetAsync.OnSeriesResponseListener mVodInfoListener = new VodNetAsync.OnSeriesResponseListener() {
        @Override
        public void response(String seasonId, String episodeNo, String jsonStr) {
            if (isDestroyed) {
                return;
            }
            // The dialog is closed before any outcome, including the error toasts.
            dismissProgressDialog();
            VODInfo vodInfo = null;
            String episodeName = "";
            // find episode name
            for (VODInfo info : SeriesManager.getSeasonInfoList()) {
                Logp.d(TAG, "Season id (message) => " + seasonId + ", Season id (list) : " + info.getId());
                if (seasonId.equalsIgnoreCase(info.getId())) {
                    vodInfo = info;
                    for (SeriesInfo seriesInfo : info.getSeasonInfoList()) {
                        if (episodeNo.equalsIgnoreCase(seriesInfo.getEpisodeNo())) {
                            episodeName = seriesInfo.getSeriesName();
                            Logp.d(TAG, "Found episode name : " + episodeName);
                            break;
                        }
                    }
                    break;
                }
            }

            // With no matching season the response cannot be tied to a row, so only an error toast
            // is shown.
            if (vodInfo == null) {
                Logp.e(TAG,"Invalid season id " + seasonId);
                Logp.showToast(requireActivity(), getString(R.string.vodlist_not_found_vod_url));
            } else {
                if ((jsonStr != null) && (jsonStr.length() > 0)) {
                    VODInfo parserVodInfo = Parsor.parseVodInfoJson(jsonStr);
                    if (parserVodInfo != null) {
                        vodInfo.setCmd(parserVodInfo.getCmd());
                        String vodUrl = vodInfo.getCmd();
                        Logp.w(TAG, "------------------------------------------------------");
                        Logp.d(TAG, "VOD ID ==> " + vodInfo.getId());
                        Logp.d(TAG, "Cmd Url ==> " + vodUrl);
                        Logp.d(TAG, "Protocol ==> " + parserVodInfo.getProtocol());
                        Logp.w(TAG, "------------------------------------------------------");

                        if (parserVodInfo.getProtocol().equalsIgnoreCase("custom")) {
                            ServerManager.startVod(vodUrl, vodInfo.getName() + "_" + episodeName, "", "", false, false, false, mCurPlayerType, requireActivity());
                            DbManager.updateVodHistoryData(vodInfo, 2);

                        } else if (vodUrl.contains("m3u8")) {
                            vodUrl = Utils.hexStringToByteArray(vodUrl);
                            Logp.d(TAG, "Fixed URL => " + vodUrl);
                            Logp.e(TAG, "HEX URL => " + Utils.stringToHex(vodUrl));
                            Logp.w(TAG, "------------------------------------------------------");
                            // The converted command is stored back on the season so later getCmd
                            // calls return it.
                            vodInfo.setCmd(vodUrl);
                            ServerManager.startVod(vodUrl, vodInfo.getName() + "_" + episodeName, episodeName, "", false, false, false, mCurPlayerType, requireActivity());
                            DbManager.updateVodHistoryData(vodInfo, 2);

                        } else {
                            mVODHandler.sendMessage(Message.obtain(mVODHandler, VOD_EP_STEP_PLAYNOW));
                        }
                        // Returning here keeps the not-found toast below for empty or unparsable
                        // responses only.
                        return;
                    }
                }
                Logp.showToast(requireActivity(), getString(R.string.vodlist_not_found_vod_url));
            }
        }
    };

    /**
     * Handles the series-info response on a higher-version server: the parsed result replaces
     * mVodInfo, whose command the next step, VOD_STEP_GET_TMP_URL_SERIES_PLAYNOW, sends to obtain
     * a playable url. An empty response only shows a toast.
     */
    private final VodNetAsync.OnSeriesResponseListener mVodExtInfoListener = new VodNetAsync.OnSeriesResponseListener() {
        @Override
        public void response(String seasonId, String episodeNo, String jsonStr) {
            if (isDestroyed) {
                return;
            }
            if ((jsonStr != null) && (jsonStr.length() > 0)) {
                mVodInfo = Parsor.parseVodExtInfoJson(jsonStr, mVodInfo);
                Logp.w(TAG, "------------------------------------------------------");
                Logp.d(TAG, "Cmd Url ==> " + mVodInfo.getCmd());
                Logp.w(TAG, "------------------------------------------------------");
                mVODHandler.sendMessage(Message.obtain(mVODHandler, VOD_STEP_GET_TMP_URL_SERIES_PLAYNOW));
            } else {
                Logp.showToast(requireActivity(), getString(R.string.vodlist_not_found_vod_url));
            }
        }
    };

    /**
     * Final step of both temporary-url paths: a non-empty url goes to startEpisode, which uses the
     * season and episode indexes current when the response arrives.
     */
    private final VodNetAsync.OnTmpUrlListener mTmpUrlListener = new VodNetAsync.OnTmpUrlListener() {
        @Override
        public void response(String url) {
            if (isDestroyed) {
                return;
            }
            if ((url != null) && (url.length() > 0)) {
                startEpisode(url);
            } else {
                Logp.showToast(requireActivity(), getString(R.string.vodlist_not_found_vod_url));
            }
        }
    };

  /**
   * Runs one step of the playback or loading chain per message. Each playback step re-reads the
   * season and episode from mCurrSeasonIndex and mCurrEpisodeIndex, so it reflects the indexes at
   * the time it runs, not when it was posted; when either lookup fails it only dismisses the
   * progress dialog.
   */
  private void handleMessage(Message message) {
        // arg1 carries the page number, used only by the episode-list step.
        int page = message.arg1;
        Object obj = message.obj;
        Logp.d(TAG, "================================");
        Logp.d(TAG, "Message : " + message.what);
        Logp.d(TAG, "================================");
        switch(message.what) {
            case VOD_EP_GET_STEP_SERIESINFO: {
                showProgressDialog("");
                Logp.e(TAG, "Current Season => " + mCurrSeasonIndex + ", Episode => " + mCurrEpisodeIndex);
                VODInfo vodInfo = SeriesManager.getSeasonInfo(mCurrSeasonIndex);
                SeriesInfo seriesInfo = getSeriesInfo(vodInfo, mCurrEpisodeIndex);
                if (vodInfo != null && seriesInfo != null) {
                    // Sends the series id, season id and episode id with page 1; the answer
                    // arrives in mVodInfoListener.
                    VodNetAsync.getInstance().getSeriesInfo(requireContext(), mMenuType, mVodInfo.getId(), vodInfo.getId(), seriesInfo.getId(), mCategoryID, 1, mVodInfoListener);
                    break;
                }

                Logp.e(TAG, "No series or season Info ");
                dismissProgressDialog();
                break;
            }
            case VOD_STEP_GET_TMP_URL_SERIES_PLAYNOW: {
                Logp.e(TAG, "Current Index => "+ mCurrSeasonIndex);
                VODInfo vodInfo = SeriesManager.getSeasonInfo(mCurrSeasonIndex);
                SeriesInfo seriesInfo = getSeriesInfo(vodInfo, mCurrEpisodeIndex);
                if (vodInfo != null && seriesInfo != null) {
                    // On a higher-version server the series command, refreshed by
                    // mVodExtInfoListener, is used; otherwise the season's own command.
                    VODInfo info = ServerManager.isHigherVersion(getContext()) ? mVodInfo : vodInfo;
                    VodNetAsync.getInstance().getTmpPlayUrl(requireContext(), info.getCmd(), seriesInfo.getEpisodeNo(), true, mTmpUrlListener);
                    break;
                }

                dismissProgressDialog();
                break;
            }
            case VOD_EP_GET_STEP_EXT_SERIESINFO: {
                showProgressDialog("");
                Logp.e(TAG, "Season : " + mCurrSeasonIndex + " Episode : " + mCurrEpisodeIndex);
                VODInfo vodInfo = SeriesManager.getSeasonInfo(mCurrSeasonIndex);
                SeriesInfo seriesInfo = getSeriesInfo(vodInfo, mCurrEpisodeIndex);
                if (vodInfo != null && seriesInfo != null) {
                    VodNetAsync.getInstance().getSeriesInfo(requireContext(), mMenuType, mVodInfo.getId(), vodInfo.getId(), seriesInfo.getId(), mCategoryID, 1, mVodExtInfoListener);
                    break;
                }

                dismissProgressDialog();
                break;
            }
            case VOD_EP_STEP_PLAYNOW: {
                // Ext series show no dialog in this step.
                if (!mExtType) {
                    showProgressDialog("");
                }
                Logp.e(TAG, "Current Index => " + mCurrSeasonIndex);
                VODInfo vodInfo = SeriesManager.getSeasonInfo(mCurrSeasonIndex);
                SeriesInfo seriesInfo = getSeriesInfo(vodInfo, mCurrEpisodeIndex);
                if (vodInfo != null && seriesInfo != null) {
                    // With an Xtream login the episode command is built locally from
                    // "id:episodeNum", e.g. "812:3", and played without asking VodNetAsync for a
                    // temporary url; otherwise that url is requested and mTmpUrlListener finishes
                    // the job.
                    if (XtreamService.getInstance().isLoggedIn()) {
                        String vod_id = seriesInfo.getId() + ":" + seriesInfo.getEpisodeNum();
                        String vod_cmd = vodInfo.getCmd(vod_id);
                        startEpisode(vod_cmd);
                        break;
                    }

                    VODInfo info = ServerManager.isHigherVersion(getContext()) ? mVodInfo : vodInfo;
                    VodNetAsync.getInstance().getTmpPlayUrl(requireContext(), info.getCmd(), seriesInfo.getEpisodeNo(), false, mTmpUrlListener);
                    break;
                }

                if (vodInfo == null) {
                    Logp.e(TAG, "Not found season info ");
                }
                if (seriesInfo == null) {
                    Logp.e(TAG, "Not found series info ");
                }
                dismissProgressDialog();
                break;
            }
            case VOD_EP_NET_STEP_EPISODELIST: {
                Logp.e(TAG, "TVSERIESLIST_STEP_GET_EPISODELIST -> " + obj + ", page : " + page);
                String seasonId = (String)obj;
                // Requests one page of a season's episode list with "0" in the episode id slot;
                // mEpisodeListListener handles the answer and may post the next page.
                VodNetAsync.getInstance().getSeriesInfo(requireContext(), mMenuType, mVodInfo.getId(), seasonId, "0", mCategoryID, page, mEpisodeListListener);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Order matters: initValues must run first because it sets mVodInfo and the season lists that
     * setupUIElements and loadRows read, and it returns true when there are no seasons, in which
     * case nothing else is set up. The background manager is created before the listeners because
     * the selection listener uses it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "[TmdbVODChooseEpisodeFragment] onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        if (initValues()) {
            return;
        }
        setupUIElements();
        loadRows();
        mPicassoBackgroundManager = new PicassoBackgroundManager(requireActivity(), R.drawable.default_background, R.drawable.episode_default);
        // Dims the background image; the values go straight to PicassoBackgroundManager.setAlpha.
        mPicassoBackgroundManager.setAlpha(true, 40);
        setupEventListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Null until an instance has got past initValues in onActivityCreated.
        if (mPicassoBackgroundManager != null) {
            mPicassoBackgroundManager.updateBackgroundWithDelay();
        }

        // Rebinds the current row's cards whenever the fragment resumes.
        refreshCurrentRow();

        Logp.msg(TAG);
        // Cleared here so a fragment whose view is shown again accepts network responses.
        isDestroyed = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logp.msg(TAG);
        isDestroyed = true;
    }

    /**
     * A player setting saved under this series name wins; with none, the global VOD player
     * preference is used.
     */
    private int readPlayerSetting() {
        int _playertype;
        PlayerSetting settings = DbManager.searchPlayerSettingData(mVodInfo.getName());
        Logp.e(TAG, "Player DB Key ========> " + mVodInfo.getName());
        if (settings != null) {
            _playertype = settings.getPlayerType();
            Logp.e(TAG, "Player type from DB ========> " + _playertype);
        } else {
            _playertype = Prefer.getVodPlayerSettingType(requireContext(), true);
            Logp.e(TAG, "Player type from Global setting ========> " + _playertype);
        }
        return _playertype;
    }

    /**
     * Reads ExtType, MenuType (default 2), CategoryID and the VODInfo argument, throwing
     * IllegalArgumentException when VODInfo is missing, then prepares each season's episode list.
     * Its return value means stop: true only when SeriesManager has no seasons.
     */
    private boolean initValues() {

        // Created before anything else so the messages posted below have a handler.
        mVODHandler = new VODHandler(this);
        Bundle arg = getArguments();
        if (arg != null) {
            mExtType = arg.getBoolean("ExtType", false);
            mMenuType = arg.getInt("MenuType", 2);
            mCategoryID = arg.getString("CategoryID");
            mVodInfo = (VODInfo)arg.getSerializable("VODInfo");
            if (mVodInfo == null)
                throw new IllegalArgumentException("VODInfo shouldn't be null !!!");

            mCurPlayerType = readPlayerSetting();

            if (SeriesManager.getSeasonNum() == 0) {
                Logp.e(TAG, "--> VODInfoList.size() == 0 return ");
                return true;
            }

            for (VODInfo info : SeriesManager.getSeasonInfoList()) {
                Logp.w(TAG, "Season name => " + info.getName() + ", id : " + info.getId());
                Logp.w(TAG, "Season number => " + info.getIdNum());
                Logp.w(TAG, "Series = " + info.getSeries());
                // Ext seasons load their episodes from the server, one page-1 request per season;
                // these messages run after onActivityCreated returns, so the rows are built from
                // getSeries before any page arrives.
                if (mExtType) {
                    mVODHandler.sendMessage(Message.obtain(mVODHandler, VOD_EP_NET_STEP_EPISODELIST, VODHandler.PAGE_ENTER_NUMBER, 0, info.getId()));
                } else {
                    // Other seasons get one SeriesInfo per episode number in getSeries, e.g. [1,
                    // 2, 3] gives three entries; an empty list leaves the season's current list
                    // unchanged.
                    if (info.getIsSeries() > 0) {
                        ArrayList<Integer> series = info.getSeries();
                        Logp.d(TAG, "Episode list => "+ series);
                        ArrayList<SeriesInfo> tempList = new ArrayList<>();
                        for (int i : series) {
                            tempList.add(new SeriesInfo(info.getId(), info.getName(), i));
                        }
                        if (tempList.size() > 0) {
                            Logp.d(TAG, "Episode ID => " + tempList.get(0).getId());
                            Logp.d(TAG, "Episode KEY => " + tempList.get(0).getSeriesName() + "-" + tempList.get(0).getEpisodeNum());
                            info.setSeasonInfoList(tempList);
                        }
                    }
                }
            }

            for (int i = 0; i < SeriesManager.getTmdbSeasonListSize(); i++) {
                SeriesManager.printTmdbSeasonInfo(i);
            }
        }
        return false;
    }


    private void setupEventListeners() {
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
        setOnItemViewClickedListener(new ItemViewClickedListener());
        final BrowseSupportFragment.BrowseTransitionListener mBTListener = new MyBrowseTransitionListener();
        setBrowseTransitionListener(mBTListener);
    }

    /**
     * The title is the series name; headers start shown and Back returns to them.
     */
    private void setupUIElements() {
        setTitle(mVodInfo.getName());
        Logp.e(TAG, "Name : " + mVodInfo.getName());
        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);
        setBrandColor(getResources().getColor(R.color.detail_view_background));
        setSearchAffordanceColor(getResources().getColor(R.color.search_opaque));
    }

    /**
     * Returns the TMDB episodes for a season index, or null when SeriesManager has no data for it;
     * any exception from the lookup is caught and printed, so callers must handle null.
     */
    private List<Episode> getTmdbEpisodeList(int seasonIndex) {
        Logp.e(TAG, "===============================");
        Logp.e(TAG, "===============================");
        Logp.e(TAG, "===> Season name => " + seasonIndex);
        Logp.e(TAG, "===============================");
        Logp.e(TAG, "===============================");
        List<Episode> episodes = null;
        try {
            episodes = SeriesManager.getTmdbSeasonInfo(seasonIndex).getEpisodes();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return episodes;
    }

    /**
     * Builds one ListRow per season in SeriesManager order, with a HeaderItem id from getSeasonNo.
     * Cards follow the server's episode numbers; each takes its image, title and overview from the
     * TMDB episode with the same number when one exists.
     */
    private void loadRows() {
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        Logp.e(TAG, " Total number of season  => " + SeriesManager.getSeasonNum());
        for (VODInfo info : SeriesManager.getSeasonInfoList()) {
            Logp.e(TAG, " Season name => " + info.getName());
            // This index is stored on every card and later passed back to
            // SeriesManager.getSeasonInfo, so both must refer to the same season.
            int si = SeriesManager.getSeasonNo(info);
            Logp.e(TAG, " Season Index => " + si);
            HeaderItem seasonHeader = new HeaderItem(si, info.getName());
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardPresenter());
            List<Episode> episodes = getTmdbEpisodeList(si);
            SeriesManager.printTmdbSeasonInfo(si);
            Logp.e(TAG,"Stalker : Number of Episode => " + info.getSeries().size());

            ArrayList<Integer> episodeList = new ArrayList<>();
            // When the server lists no episodes, numbers 1..n are generated from the TMDB count: 3
            // TMDB episodes give [1, 2, 3]. With neither source the row is empty.
            if (info.getSeries().size() == 0) {
                if (episodes != null && episodes.size() > 0) {
                    Logp.e(TAG,"TMDB : Number of Episode => " + episodes.size());
                    for (int i = 1; i <= episodes.size(); i++)
                        episodeList.add (i);

                }
            } else {
                episodeList.addAll(info.getSeries());
            }
            Logp.e(TAG,"Last : Number of Episode => " + episodeList.size());

            for (int episodeIndex : episodeList) {
                Episode episode = null;
                if (episodes != null && episodes.size() > 0) {
                    Logp.w(TAG, "[loadRows] episodeIndex => " + episodeIndex);
                    // Match is by episode number, not by list position.
                    for (Episode epi : episodes) {
                        if (epi.getEpisodeNumber() == episodeIndex) {
                            Logp.e(TAG, "[loadRows] Found episode number => " + episodeIndex);
                            episode = epi;
                            break;
                        }
                    }
                }

                Movie movie = new Movie();
                if (episode != null && episode.getStillPath() != null && !episode.getStillPath().isEmpty()) {
                    // Still paths are appended to the TMDB image base at width w1280.
                    movie.setCardImageUrl("http://image.tmdb.org/t/p/w1280" + episode.getStillPath());
                } else {
                    movie.setCardImageUrl("http://image.tmdb.org/t/p/w1280/aaa");
                }

                Logp.i(TAG, "Set season : " + si + ", episode : " + episodeIndex);
                movie.setSeasonIndex(si);
                movie.setEpisodeIndex(episodeIndex);
                if (episode != null && episode.getName() != null && !episode.getName().isEmpty()) {
                    // Titles read "[Ep 4] Name", or "[Ep 4] " without a TMDB name.
                    movie.setTitle("[Ep " + episodeIndex + "] " + episode.getName());
                } else {
                    movie.setTitle("[Ep " + episodeIndex +"] ");
                }

                Logp.i(TAG, "Title : " + movie.getTitle());
                if (episode != null && episode.getOverview() != null && !episode.getOverview().isEmpty()) {
                    movie.setStudio(episode.getOverview());
                    movie.setDescription(episode.getOverview());
                } else {
                    movie.setStudio("No Information");
                    movie.setDescription("No Information");
                }

                // The watch key is series name, space, season name, dash, episode number, e.g.
                // "Show Season 1-4", the same form as the title startEpisode builds outside the
                // special-cased server version.
                String dbKey = mVodInfo.getName() + " " + info.getName() + "-" + movie.getEpisodeIndex();
                Logp.d(TAG, "Db Key =========> " + dbKey);
                movie.setWatchDbKey(dbKey);

                listRowAdapter.add(movie);
            }

            mRowsAdapter.add(new ListRow(seasonHeader, listRowAdapter));
        }

        setAdapter(mRowsAdapter);
    }

    /**
     * A click takes its indexes from the clicked card even during auto-play, then posts the first
     * step of the path for this series type and server version.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {

        @Override
        public void onItemClicked(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {

            if (item instanceof Movie) {

                Movie movie = (Movie) item;
                Logp.d(TAG, "Play -> " + movie.getTitle());

                mCurrSeasonIndex = movie.getSeasonIndex();
                mCurrEpisodeIndex = movie.getEpisodeIndex();

                Logp.d(TAG,"Season_idx: " + mCurrSeasonIndex);
                Logp.d(TAG,"Episode_index " + mCurrEpisodeIndex);

                if (mExtType) {
                    if (ServerManager.isHigherVersion(getContext())) {
                        mVODHandler.sendMessage(Message.obtain(mVODHandler, VOD_EP_GET_STEP_EXT_SERIESINFO));
                    } else {
                        mVODHandler.sendMessage(Message.obtain(mVODHandler, VOD_EP_GET_STEP_SERIESINFO));
                    }
                } else {
                    mVODHandler.sendMessage(Message.obtain(mVODHandler, VOD_EP_STEP_PLAYNOW));
                }
            }
        }
    }

    /**
     * Remembers the selected card for the INFO key and changes the background to its card image
     * after a delay.
     */
    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {
            if (item instanceof Movie) {

                mMovie = (Movie) item;
                // while auto-playing, keep the episode chosen by prev/next
                if (!mAutoPlay) {
                    mCurrSeasonIndex = mMovie.getSeasonIndex();
                    mCurrEpisodeIndex = mMovie.getEpisodeIndex();
                }

                Logp.d(TAG,"Item: " + item.toString());
                Logp.d(TAG,"Season_idx: " + mCurrSeasonIndex);
                Logp.d(TAG,"Episode_index " + mCurrEpisodeIndex);

                mPicassoBackgroundManager.updateBackgroundWithDelay(mMovie.getCardImageUrl());
            }
        }
    }


    /**
     * Draws each item as centered white text on a fixed 300x200 tile; onBindViewHolder casts the
     * item to String.
     */
    private class GridItemPresenter extends Presenter {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT));
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setBackgroundColor(getResources().getColor(R.color.default_background));
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            ((TextView) viewHolder.view).setText((String) item);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }
    }

    /**
     * Static so it holds no reference to the fragment; it records header visibility in the static
     * isHeaderFocus at both the start and the stop of each transition.
     */
    private final static class MyBrowseTransitionListener extends BrowseSupportFragment.BrowseTransitionListener{
        public MyBrowseTransitionListener() {
            super();
        }

        @Override
        public void onHeadersTransitionStart(boolean withHeaders) {
            super.onHeadersTransitionStart(withHeaders);
            TmdbVODChooseEpisodeFragment.isHeaderFocus = withHeaders;
            Logp.d(TAG, "onHeadersTransitionStart -> " + withHeaders);
        }

        @Override
        public void onHeadersTransitionStop(boolean withHeaders) {
            super.onHeadersTransitionStop(withHeaders);
            TmdbVODChooseEpisodeFragment.isHeaderFocus = withHeaders;
            Logp.d(TAG, "onHeadersTransitionStop -> " + withHeaders);
        }
    }


    /**
     * Appends one parsed page of episodes to the matching season and, while fewer than
     * getSeries().size() are loaded, asks for the next page.
     */
    private VodNetAsync.OnSeriesResponseListener mEpisodeListListener = new VodNetAsync.OnSeriesResponseListener() {
        @Override
        public void response(String seasonId, String episodeNo, String jsonStr) {
            if (isDestroyed) {
                return;
            }
            if ((jsonStr != null) && (jsonStr.length() > 0)) {
                ArrayList<SeriesInfo> infoList = Parsor.parseSeriesInfoJson(jsonStr);
                Logp.d(TAG, "Series info list size => " + infoList.size());
                if (infoList.size() > 0) {

                    VODInfo vodInfo = null;
                    for (VODInfo info : SeriesManager.getSeasonInfoList()) {
                        Logp.d(TAG, "Season id (message) => " + seasonId + ", Season id (list) : " + info.getId());
                        if (seasonId.equalsIgnoreCase(info.getId())) {
                            vodInfo = info;
                            break;
                        }
                    }
                    if (vodInfo != null) {
                        Logp.w(TAG, "Episode ID : " + infoList.get(0).getId());
                        Logp.w(TAG, "Episode KEY : " + infoList.get(0).getSeriesName() + ", Episode Num : " + infoList.get(0).getEpisodeNum());
                        // cnt is the count addSeasonInfoList returns, compared with the season's
                        // episode total below.
                        int cnt = vodInfo.addSeasonInfoList(infoList);
                        VODInfo seasonInfo = SeriesManager.getSeasonInfo(seasonId);
                        if (seasonInfo != null) {
                            int total = seasonInfo.getSeries().size();
                            Logp.w(TAG, "Current Episode list size : " + cnt + "/" + total);
                            // request the next page until every episode is loaded
                            if (cnt < total) {
                                // With 14 per page, cnt 14 of 30 requests page 2, cnt 28 requests
                                // page 3, and cnt 30 stops. An empty or unmatched page ends the
                                // chain, since nothing is posted then.
                                int page = cnt / mNumberPerPage + 1;
                                mVODHandler.sendMessage(Message.obtain(mVODHandler, VOD_EP_NET_STEP_EPISODELIST, page, 0, seasonId));
                            }
                        }
                    }
                }
            }
            // Reached on every response that arrives while the view exists, including empty ones.
            dismissProgressDialog();
        }
    };

    /**
     * Closes any dialog still open before showing a new one, so at most one ProgressBarEx is
     * referenced.
     */
    private void showProgressDialog(String text) {
        if (mProgressBarEx != null) {
            mProgressBarEx.dismiss();
            mProgressBarEx = null;
        }

        mProgressBarEx = new ProgressBarEx(requireContext(), text);
        mProgressBarEx.show();
    }

    /**
     * Does nothing when no dialog is open, so callers need not track whether one was shown.
     */
    private void dismissProgressDialog() {
        if (mProgressBarEx != null) {
            mProgressBarEx.dismiss();
            mProgressBarEx = null;
        }
    }

}
