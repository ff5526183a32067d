/*
 * A full-screen popup that shows one channel's programme guide: a list of dates, the programmes
 * for the selected date, and the description of the focused programme. All loading goes through a
 * handler that passes message codes to handleMessage. Code 0 fetches the week's dates from the
 * portal and then posts 1. Code 1 fetches one page of programmes for the selected date from the
 * portal. Code 10 builds the dates and that day's programmes from the EpgManager cache. Code 11
 * refreshes the cached EPG through XtreamService and then posts 10. onCreate picks the first code,
 * and dispatchKeyEvent drives D-pad navigation, paging, date selection and handing off an archived
 * programme.
 */
package com.android.siptv.stalker_iptv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.adapter.TVGuideChannelAdapter;
import com.android.siptv.stalker_iptv.adapter.TVGuideDateAdapter;
import com.android.siptv.stalker_iptv.define.ChannelEpg;
import com.android.siptv.stalker_iptv.define.Epg;
import com.android.siptv.stalker_iptv.define.TVChannel;
import com.android.siptv.stalker_iptv.define.TVGuideChannel;
import com.android.siptv.stalker_iptv.define.TVGuideDate;
import com.android.siptv.stalker_iptv.net.HttpCallback;
import com.android.siptv.stalker_iptv.net.HttpClient;
import com.android.siptv.stalker_iptv.service.StalkerApplication;
import com.android.siptv.stalker_iptv.util.EpgManager;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.ServerManager;
import com.android.siptv.stalker_iptv.xtream.XtreamService;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class TvGuidePopupDialog extends Dialog {
    private static final String TAG = TvGuidePopupDialog.class.getSimpleName();

    public interface OnTvGuideDialogListener {
        public void onSelectTvGuide(TVGuideChannel tvGuide, ArrayList<TVGuideChannel> tvGuideList);
    }

    private OnTvGuideDialogListener mListener = null;
    /**
     * Static, so all instances share one slot for the latest portal request.
     */
    private static AsyncTask<String, Void, Boolean> mNetAsync = null;
    /**
     * Cancels the stored request if it has not already been cancelled, and returns whether a
     * cancel was attempted. Only code 0 calls it, while code 1 just overwrites the reference.
     */
    private boolean init() {
        if (mNetAsync != null && !mNetAsync.isCancelled()) {
            Logp.w(TAG, "=========== Try cancel ==========");
            mNetAsync.cancel(true);
            return true;
        }
        return false;
    }

    private Context mContext = null;
    private TVChannel mTVChannel = null;

    private RelativeLayout mProgressLayout = null;
    private ListView mDateListView = null;
    private TVGuideDateAdapter mDateAdapter =  null;

    private TextView mChannelName = null;
    private RecyclerView mChannelListView = null;
    private TVGuideChannelAdapter mChannelAdapter = null;
    private LinearLayoutManager mChannelLayoutManager = null;

    private TextView mDescTitle = null;
    private TextView mChannelDesc = null;
    private TextView mEmptyText = null;

    private Bitmap mbitmap = null;

    /**
     * Header map taken from the application, sent with every portal HttpClient request.
     */
    private Map<String, String> mHeaderMap = null;

    public TvGuidePopupDialog(Context context, OnTvGuideDialogListener listener, TVChannel tvChannel) {
        super(context, R.style.FullScreenDialog);
        mContext = context;
        mListener = listener;
        mTVChannel = tvChannel;

        // The application context must be a StalkerApplication, or this cast throws
        // ClassCastException.
        mHeaderMap = ((StalkerApplication)mContext.getApplicationContext()).getHeaderMap();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate but before setContentView, which the feature request requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00));
        getWindow().setGravity(Gravity.TOP);
        setCancelable(true);
        setContentView(R.layout.layout_tvguide_popup);

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Only the height is set to the display height. The width stays as the FullScreenDialog
        // style sets it.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.windowAnimations = R.style.MenuAnimation;
        params.height = size.y ;
        getWindow().setAttributes(params);

        mProgressLayout = (RelativeLayout)findViewById(R.id.progress_layout);

        mDateListView = (ListView)findViewById(R.id.date_list);
        mDateAdapter = new TVGuideDateAdapter(getContext());
        mDateListView.setAdapter(mDateAdapter);

        mChannelName = (TextView)findViewById(R.id.channel_name);
        mChannelListView = (RecyclerView)findViewById(R.id.channel_list);
        mChannelLayoutManager = new LinearLayoutManager(mContext);
        mChannelListView.setLayoutManager(mChannelLayoutManager);
        mChannelAdapter = new TVGuideChannelAdapter(getContext());
        mChannelListView.setAdapter(mChannelAdapter);

        mEmptyText = (TextView)findViewById(R.id.empty_text);
        mDescTitle = (TextView)findViewById(R.id.desc_title);
        mChannelDesc = (TextView)findViewById(R.id.channel_desc);

        // A null or empty channel name shows as blank text.
        if (mTVChannel.getName() != null && !mTVChannel.getName().isEmpty()) {
            mChannelName.setText(mTVChannel.getName());
        } else {
            mChannelName.setText("");
        }
        // Picks the first load. A logged-in Xtream session with an archive channel gets 11, which
        // refreshes and then posts 10. A logged-in session with a non-archive channel gets 10 with
        // arg1 1, so the date list is marked focused. Otherwise 0 starts the portal flow.
        if (XtreamService.getInstance().isLoggedIn()) {
            if (mTVChannel.isArchive()) {
                mTVGuideHandler.sendMessage(Message.obtain(mTVGuideHandler, 11));
            } else {
                mTVGuideHandler.sendMessage(Message.obtain(mTVGuideHandler, 10, 1, 0));
            }
        } else {
            mTVGuideHandler.sendMessage(Message.obtain(mTVGuideHandler, 0));
        }
    }

    /**
     * A visible progress layout also acts as a busy flag, which stops the key handler from asking
     * for another page during a load.
     */
    private boolean isProgressBarEX() {
        return (mProgressLayout.getVisibility() == View.VISIBLE);
    }

    private void showProgressBarEX() {
        if (mProgressLayout.getVisibility() != View.VISIBLE) {
            mProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    private void dismissProgressBarEX() {
        mProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Jumps, since the duration is 0, so that the row at pos sits 50 px above the middle of the
     * list. For example, a list 600 px tall puts the row's top at 300 - 50 = 250 px.
     */
    private void moveDateBar(int pos) {
        try {
            int height = mDateListView.getHeight()/2;
            Logp.v(TAG, "************************ offset => " + height);
            mDateListView.smoothScrollToPositionFromTop(pos, height - 50, 0);
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }
    }

    /**
     * Puts the row's top at half the list height. For example, an 800 px list places it 400 px
     * from the top.
     */
    private void moveProgramBar(int pos) {
        try {
            int height = mChannelListView.getHeight()/2;
            mChannelLayoutManager.scrollToPositionWithOffset(pos, height);
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }
    }

    /**
     * Compares the selected date string with today's date, formatted as yyyy-MM-dd in the default
     * time zone. With no selection, the NullPointerException is caught and the result is false.
     */
    private boolean isToday() {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        TVGuideDate guideDate = (TVGuideDate)mDateAdapter.getSelectObject();
        try {
            return guideDate.getDate().equals(today);
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }
        return false;
    }

    /**
     * Set true once the date list has been filled, and cleared after each page response, whatever
     * its outcome.
     */
    private boolean bDateSearch = false;

    private void handleMessage(Message msg) {
        Logp.e(TAG, "Message : " + msg.what);
        switch (msg.what) {
            case 0:
                showProgressBarEX();
                // Code 0 loads the week's date list from the portal.
                String url = ServerManager.getPortalUrl() + "type=epg&action=get_week" + "&JsHttpRequest=1-xml";
                Logp.e(TAG, url);
                init();
                mNetAsync = new HttpClient(mContext, url, mHeaderMap, new HttpCallback() {
                    @Override
                    public void response(Map<String, ?> map) {
                        // Without a body there are no dates to show, so a null map or empty body
                        // shows a toast and closes the whole dialog.
                        if (map != null) {
                            String header = (String)map.get("HEADER");
                            String body = (String)map.get("BODY");
                            Logp.e(TAG, body);
                            if(!TextUtils.isEmpty(body)) {
                                // The adapter parses the JSON and picks the selected index. The
                                // list is moved to that index, and then page 0 of that date is
                                // requested through code 1.
                                mDateAdapter.setGuideDateJsonString(body);
                                mDateListView.setSelection(mDateAdapter.getSelectIdx());
                                moveDateBar(mDateAdapter.getSelectIdx());
                                bDateSearch = true;
                                Message msg = mTVGuideHandler.obtainMessage(1, 0);
                                mTVGuideHandler.sendMessage(msg);
                            } else {
                                Logp.showToast(mContext, R.string.tvlist_not_Load_tv_guide);
                                dismiss();
                            }
                        } else {
                            Logp.showToast(mContext, R.string.tvlist_not_Load_tv_guide);
                            dismiss();
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case 1:

                // Code 1 loads one page of programmes. With no selected date, it returns before
                // showing progress, so nothing is requested.
                TVGuideDate guideDate = (TVGuideDate)mDateAdapter.getSelectObject();

                String date = null;
                try {
                    date = guideDate.getDate();
                } catch (NullPointerException ne) {
                    ne.printStackTrace();
                    return;
                }

                showProgressBarEX();

                // msg.obj must be a boxed Integer. A null obj would throw on unboxing.
                final int page = (int)msg.obj;

                url = ServerManager.getPortalUrl() + "type=epg&action=get_simple_data_table"
                        + "&ch_id=" + mTVChannel.getId()
                        + "&date=" + date
                        + "&p=" + page
                        + "&JsHttpRequest=1-xml";

                Logp.e(TAG, url);
                mNetAsync = new HttpClient(mContext, url, mHeaderMap, new HttpCallback() {
                    @Override
                    public void response(Map<String, ?> map) {
                        if (map != null) {
                            String header = (String)map.get("HEADER");
                            String body = (String)map.get("BODY");

                            Logp.e(TAG, body);

                            if(!TextUtils.isEmpty(body)) {
                                // The adapter takes the parsed page. When it has items, focus goes
                                // to the first row and that row's description is shown. When it
                                // has none, the empty text replaces the description.
                                mChannelAdapter.setGuideChannelJsonString(body, page);
                                if (mChannelAdapter.getTotalItems() > 0) {
                                    mEmptyText.setVisibility(View.GONE);

                                    mChannelListView.requestFocus();
                                    mChannelAdapter.setFocusIdx(0);
                                    moveProgramBar(mChannelAdapter.getFocusIdx());
                                    mChannelDesc.setText(mChannelAdapter.getChannelDesc());
                                    mDescTitle.setVisibility(View.VISIBLE);

                                    mDateAdapter.notifyDataSetChanged();
                                } else {
                                    mEmptyText.setVisibility(View.VISIBLE);
                                    mDescTitle.setVisibility(View.GONE);
                                    mChannelDesc.setText("");
                                }
                                dismissProgressBarEX();
                            } else {
                                mEmptyText.setVisibility(View.VISIBLE);
                                dismissProgressBarEX();
                                Logp.showToast(mContext, R.string.tvlist_not_Load_tv_guide);
                            }
                        } else {
                            mEmptyText.setVisibility(View.VISIBLE);
                            dismissProgressBarEX();
                            Logp.showToast(mContext, R.string.tvlist_not_Load_tv_guide);
                        }
                        // Cleared on every outcome, including failures.
                        bDateSearch = false;
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case 10:
                showProgressBarEX();

                // Code 10 looks up the cache by the channel's numeric id. When nothing is cached,
                // the programme adapter is not refilled, so the empty check below sees whatever it
                // already holds.
                ChannelEpg channelEpg = EpgManager.getChannelEpg(mTVChannel.getIdNum());

                if (channelEpg != null) {
                    // arg1 == 1 tells the date adapter that the date list is treated as focused.
                    boolean dateFocused = msg.arg1 == 1 ? true : false;
                    mDateAdapter.setGuideDateList(channelEpg.getEpgList(), dateFocused);
                    mDateListView.setSelection(mDateAdapter.getSelectIdx());
                    moveDateBar(mDateAdapter.getSelectIdx());
                    bDateSearch = true;

                    try {
                        //Show Epg list that belongs to date being selected
                        TVGuideDate tvGuideDate = (TVGuideDate)(mDateAdapter.getItem(mDateAdapter.getSelectIdx()));
                        String dat = tvGuideDate.getDate();
                        // Keeps programmes whose start lies in the half-open window [local
                        // midnight, midnight + 86,400,000 ms). A programme starting exactly at the
                        // next midnight belongs to the next day. If parsing fails, the adapter is
                        // left unchanged.
                        long startTimeMillis = new SimpleDateFormat(
                                "yyyy-MM-dd", Locale.US).parse(dat).getTime();
                        Date endDate = new Date(startTimeMillis + DateUtils.DAY_IN_MILLIS);
                        long endTimeMillis = endDate.getTime();

                        ArrayList<Epg> epgList = new ArrayList<>();
                        for (Epg epg : channelEpg.getEpgList()) {
                            if (startTimeMillis <= epg.getTimeStampStartMillSec()
                                    && epg.getTimeStampStartMillSec() < endTimeMillis) {
                                epgList.add(epg);
                            }
                        }
                        mChannelAdapter.setTVGuideChannelList(epgList);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                if (mChannelAdapter.getTotalItems() > 0) {
                    mEmptyText.setVisibility(View.GONE);

                    mChannelListView.requestFocus();
                    // For today, the adapter moves focus to the programme airing now. For other
                    // days, focus starts at the first row.
                    if (isToday()) {
                        mChannelAdapter.setCurrentEpgPos();
                    } else {
                        mChannelAdapter.setFocusIdx(0);
                    }
                    moveProgramBar(mChannelAdapter.getFocusIdx());
                    mChannelDesc.setText(mChannelAdapter.getChannelDesc());
                    mDescTitle.setVisibility(View.VISIBLE);

                    mDateAdapter.notifyDataSetChanged();
                } else {
                    mDescTitle.setVisibility(View.GONE);
                    mEmptyText.setVisibility(View.VISIBLE);
                    mChannelDesc.setText("");
                    mDescTitle.setVisibility(View.GONE);
                }
                dismissProgressBarEX();
                break;

            case 11:
                showProgressBarEX();
                // Code 11 is for archive channels. A missing or empty cached EPG shows the empty
                // state and skips the network fetch.
                final ChannelEpg channelEpg1 = EpgManager.getChannelEpg(mTVChannel.getIdNum());
                if (channelEpg1 == null || channelEpg1.getEpgList().size() == 0) {
                    dismissProgressBarEX();
                    mEmptyText.setVisibility(View.VISIBLE);
                    mChannelDesc.setText("");
                    mDescTitle.setVisibility(View.GONE);
                    break;
                }

                XtreamService.getInstance().fetchSimpleEpgTable(getContext(), mTVChannel.getId(),
                        new XtreamService.XtreamResponse() {
                            @Override
                            public void onSuccess(Object output) {
                                ArrayList<Epg> epgList = (ArrayList<Epg>) output;
                                // The fetched list replaces the cached one, is refined, and is
                                // stored back in EpgManager. Then code 10 redraws from the
                                // refreshed cache with arg1 1.
                                channelEpg1.replaceEpgList(epgList);
                                channelEpg1.refine();
                                EpgManager.changeChannelEpg(mTVChannel.getIdNum(), channelEpg1);
                                Logp.d(TAG, ">>>>> success " + epgList.size());
                                dismissProgressBarEX();
                                mTVGuideHandler.sendMessage(Message.obtain(mTVGuideHandler, 10, 1, 0));
                            }

                            @Override
                            public void onFailure(String msg) {
                                Logp.e(TAG, "Failed to get simple EPG data!!!");
                                dismissProgressBarEX();
                                mEmptyText.setVisibility(View.VISIBLE);
                                mChannelDesc.setText("");
                                mDescTitle.setVisibility(View.GONE);
                            }
                        });
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is handled. Other actions return false without reaching the default
        // dispatch.
        if(event.getAction()!=KeyEvent.ACTION_DOWN) {
            return false;
        }
        int keyCode = event.getKeyCode();
        switch(keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP :
                if (mDateListView.isFocused()) {
                    mDateAdapter.keyUp();
                } else {
                    // At the top row of a page, the previous page is requested only if its number
                    // is at least 1 and nothing is loading. For example, curPage 3 asks for page
                    // 2, while curPage 1 gives 0 and does nothing.
                    int keyIdx = mChannelAdapter.getFocusIdx();
                    int maxPageItems = mChannelAdapter.getMaxPageItems();
                    if (keyIdx == 0) {
                        //previous page
                        int pageNum = mChannelAdapter.getCurPage() - 1;
                        if (pageNum >= 1 && !isProgressBarEX()) {
                            Message msg = mTVGuideHandler.obtainMessage(1, pageNum);
                            mTVGuideHandler.sendMessage(msg);
                        }
                    } else {
                        mChannelAdapter.keyUp();
                        moveProgramBar(mChannelAdapter.getFocusIdx());
                        mChannelDesc.setText(mChannelAdapter.getChannelDesc());
                        mDescTitle.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN :
                if (mDateListView.isFocused()) {
                    mDateAdapter.keyDown();
                } else {
                    // keyIdx is the 1-based position, so it equals maxPageItems on the last row of
                    // a page. For example, with 10 items per page and focus 9, this asks for
                    // curPage + 1 if that page is not past totalPage.
                    int keyIdx = mChannelAdapter.getFocusIdx() + 1;
                    int maxPageItems = mChannelAdapter.getMaxPageItems();
                    if (keyIdx == maxPageItems) {
                        int pageNum = mChannelAdapter.getCurPage();
                        int totalPage = mChannelAdapter.getTotalPage();
                        pageNum = pageNum + 1;
                        if (pageNum <= totalPage && !isProgressBarEX()) {
                            Message msg = mTVGuideHandler.obtainMessage(1, pageNum);
                            mTVGuideHandler.sendMessage(msg);
                        }
                    } else {
                        mChannelAdapter.keyDown();
                        moveProgramBar(mChannelAdapter.getFocusIdx());
                        mChannelDesc.setText(mChannelAdapter.getChannelDesc());
                        mDescTitle.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Left and Right move focus between the two lists and redraw both, so the highlight
            // follows. They are consumed even when focus does not move.
            case KeyEvent.KEYCODE_DPAD_LEFT :
                if (mChannelListView.isFocused()) {
                    mDateListView.requestFocus();
                    mChannelAdapter.notifyDataSetChanged();
                    mDateAdapter.notifyDataSetChanged();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT :
                if (mDateListView.isFocused()) {
                    mChannelListView.requestFocus();
                    mChannelAdapter.notifyDataSetChanged();
                    mDateAdapter.notifyDataSetChanged();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER :
            case KeyEvent.KEYCODE_ENTER :
                // Enter on a date selects it and reloads with obj 0 and arg1 0. That means page 0
                // through the portal (code 1), or code 10 from the cache with the date list not
                // marked focused.
                if (mDateListView.isFocused()) {
                    mDateAdapter.selectListItem();
                    mTVGuideHandler.sendMessage(mTVGuideHandler.obtainMessage(
                            XtreamService.getInstance().isLoggedIn() ? 10 : 1, 0));
                } else {
                    TVGuideChannel tvGuideChannel = (TVGuideChannel)mChannelAdapter.getSelectObject();
                    try {
                        // Only programmes with mark_archive > 0 go to the listener, together with
                        // the adapter's whole list, and then the dialog closes. Other programmes
                        // are ignored and the dialog stays open. With no selection, the exception
                        // closes the dialog.
                        if (tvGuideChannel.getMark_archive() > 0) { // If TVGuide has TimeShift
                            ArrayList<TVGuideChannel> tvGuideChannelList = mChannelAdapter.getTVGuideChannelList();
                            mListener.onSelectTvGuide(tvGuideChannel, tvGuideChannelList);
                            dismiss();
                        }
                    } catch (NullPointerException ne) {
                        ne.printStackTrace();
                        dismiss();
                    }
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Back during a load only hides the spinner. The pending request still runs, and
                // its callback still updates the views.
                if (mProgressLayout.getVisibility() == View.VISIBLE) {
                    dismissProgressBarEX();
                } else {
                    dismiss();
                }
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Created during construction with the no-argument Handler constructor, so messages run on the
     * looper of the thread that builds the dialog.
     */
    private final Handler mTVGuideHandler = new TVGuideHandler(this);

    /**
     * Static with a WeakReference, so queued messages do not keep the dialog alive. Messages that
     * arrive after the dialog has been collected are dropped.
     */
    private static class TVGuideHandler extends Handler {
        private final WeakReference<TvGuidePopupDialog> mDialog;

        public TVGuideHandler(TvGuidePopupDialog dialog) {
            mDialog = new WeakReference<TvGuidePopupDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            TvGuidePopupDialog dialog = mDialog.get();
            if (dialog != null) {
                dialog.handleMessage(msg);
            }
        }
    }
}
