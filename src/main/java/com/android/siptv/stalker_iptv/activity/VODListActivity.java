/*
 * Shows the movie list screen, hosting a single VOD page inside a ViewPager and sending it user
 * input and system events. onCreate marks favourites in both VOD lists when an Xtream session is
 * logged in, reads the category from the intent, builds the pager and then registers a receiver
 * for date changes and system-dialog closes. Key presses either jump to another screen or go to
 * the page, and a filter chosen in the sort screen comes back through onActivityResult. Returning
 * from a pause makes the page reload favourites and its list.
 */
package com.android.siptv.stalker_iptv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.adapter.MyViewPagerAdapter;
import com.android.siptv.stalker_iptv.anim.ControlViewPagerSpeed;
import com.android.siptv.stalker_iptv.anim.DepthPageTransformer;
import com.android.siptv.stalker_iptv.db.DbManager;
import com.android.siptv.stalker_iptv.define.Define;
import com.android.siptv.stalker_iptv.define.VODFilterData;
import com.android.siptv.stalker_iptv.define.VODInfo;
import com.android.siptv.stalker_iptv.dialog.ButtonListDialog;
import com.android.siptv.stalker_iptv.net.LiveNetAsync;
import com.android.siptv.stalker_iptv.page.BasePage;
import com.android.siptv.stalker_iptv.page.PageVod;
import com.android.siptv.stalker_iptv.portal.PortalManager;
import com.android.siptv.stalker_iptv.util.ChannelManager;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.ServerManager;
import com.android.siptv.stalker_iptv.xtream.XtreamService;

import java.util.ArrayList;
import java.util.List;

public class VODListActivity extends TvBaseActivity implements View.OnFocusChangeListener {
    private static final String TAG = VODListActivity.class.getSimpleName();
    private ViewPager mViewPager;

    public static final int PAGE_VOD = 0;
    private PageVod mPageVod = null;
    /**
     * Written only in onPageSelected and read only for logging; page position is taken from the
     * pager itself through getCurrentPage.
     */
    private int mCurPage = PAGE_VOD;
    /**
     * Taken from the "category_vod" extra, default 1; it is passed to PageVod and the menu query,
     * and decides where the step-forward, F10 and F11 keys lead.
     */
    private int mCategoryVod;
    private int mPortalType = 0;

    /**
     * Lets onResume tell a return from the background apart from the first resume after onCreate,
     * which must not trigger a refresh.
     */
    private boolean mPause = false;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");
                // Any non-null reason closes the screen, not only the two that are logged; a
                // broadcast with no reason is ignored.
                if (reason != null) {
                    if (reason.equals("homekey")) {
                        Logp.d(TAG, ">>> Home Clcik Event");
                    } else if (reason.equals("recentapps")) {
                        Logp.d(TAG, ">>> Home Long Press Event");
                    }
                    finish();
                }
            }
            else if (Intent.ACTION_DATE_CHANGED.equals(action)) {
                // The pager holds one page, so its current item is always 0 and the date change
                // always reaches mPageVod.
                if(getCurrentPage() == PAGE_VOD) {
                    mPageVod.onDateChanged();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawableResource(R.color.tv_live_bg);
        setContentView(R.layout.activity_vodlist);

        // The VOD database must be ready before the favourite lists are read just below and before
        // PageVod is built.
        DbManager.initVodDB(getApplicationContext());

        // For categories 1 and 2, each list item whose id matches a stored favourite is flagged;
        // for example list ids 5 and 7 with favourite id 7 flag only item 7. Flags are only set
        // here, never cleared.
        if(XtreamService.getInstance().isLoggedIn()) {
            ArrayList<VODInfo> favList;
            ArrayList<VODInfo> vodList;

            favList = DbManager.getVodFavoriteList(1);
            vodList = ChannelManager.getVodList(1, "*");
            for (VODInfo vodInfo : vodList) {
                for (VODInfo favInfo : favList) {
                    if (vodInfo.getIdNum() == favInfo.getIdNum()) {
                        vodInfo.setFav(true);
                        break;
                    }
                }
            }

            favList = DbManager.getVodFavoriteList(2);
            vodList = ChannelManager.getVodList(2, "*");
            for (VODInfo vodInfo : vodList) {
                for (VODInfo favInfo : favList) {
                    if (vodInfo.getIdNum() == favInfo.getIdNum()) {
                        vodInfo.setFav(true);
                        break;
                    }
                }
            }
        }

        // initValues must run first because PageVod is built in initView with mCategoryVod.
        initValues();
        initView();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered after initView, so mPageVod already exists when the receiver forwards a date
        // change.
        registerReceiver(mBroadcastReceiver, filter, null, null);
    }

    @Override
    protected void onPause() {
        Logp.e(TAG, "Pause => " + mPause);

        mPause = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logp.e(TAG, "Pause => " + mPause);

        // Skipped on the resume right after onCreate, because the list was just built; afterwards
        // favourites may have changed on another screen.
        if(mPause) {
            Logp.e(TAG, "Refresh favorite ");
            mPageVod.refreshFavorite();
            mPageVod.refreshVodList();
        }
        mPause = false;
        super.onResume();
    }

    @Override
    protected void onStop() {
        Logp.msg(TAG);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Logp.msg(TAG);

        // Page cleanup runs before the receiver is removed and before super.onDestroy.
        mPageVod.onDestroy();
        unregisterReceiver(mBroadcastReceiver);

        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key-up events go straight to the default handling, so the shortcuts and the page act
        // only on key-down.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return super.dispatchKeyEvent(event);
        }

        int c = event.getKeyCode();

        Logp.v(TAG, "key event : " + event.getKeyCode());

        // No case returns, so every key-down, even one that has already started another screen, is
        // still offered to the page below.
        switch (c) {
            case KeyEvent.KEYCODE_F2:
                // F2 opens live TV only when the remote type constant is 1; otherwise it falls
                // through to the page.
                if (Define.REMOTE_CONTROL_TYPE == 1) {
                    ServerManager.startLive(this);
                    finish();
                }
                break;

            case KeyEvent.KEYCODE_PROG_RED:
                Logp.e(TAG, "KEYCODE_PROG_RED");
                showSelectDialog();
                break;

            case KeyEvent.KEYCODE_F5:
                Logp.e(TAG, "KEYCODE_PROG_RED");
                showSelectDialog();
                break;

            case KeyEvent.KEYCODE_F4:
                Logp.e(TAG, "GOTO Setting");
                ServerManager.goSetting(this, true);
                finish();
                break;

            case KeyEvent.KEYCODE_F9:
                ServerManager.startLive(this);
                finish();
                break;

            // In category 1 this key opens series, in category 2 radio; in other categories it
            // does nothing here.
            case KeyEvent.KEYCODE_MEDIA_STEP_FORWARD:
                if(mCategoryVod == 1) {
                    ServerManager.startSeries(this);
                    finish();
                }else if(mCategoryVod == 2){
                    Logp.e(TAG, "GOTO RADIO");
                    ServerManager.startRadio(this);
                    finish();
                }
                break;
            case KeyEvent.KEYCODE_F11:
                if(mCategoryVod == 1) {
                    ServerManager.startSeries(this);
                    finish();
                }
                break;

            case KeyEvent.KEYCODE_F10:
                if(mCategoryVod == 2) {
                    ServerManager.startMovie(this);
                    finish();
                }
                break;

        }


        // Keys the page consumes stop here; others reach the default activity handling.
        if (getCurrentPage() == PAGE_VOD) {
            if (mPageVod.dispatchKeyEvent(event)) {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and results without data are ignored.
        if (resultCode == RESULT_OK && data != null) {
            // 104 is the request code used by onFilterSortClick, so this carries the filter picked
            // in VODFilterSortActivity.
            if (requestCode == 104) {
                VODFilterData filter = (VODFilterData)data.getSerializableExtra("vod_filter_data");
                if (filter != null) {
                    mPageVod.setFilterData(filter);
                }
            } else if (requestCode == 103) {
                int action = data.getIntExtra("postAction", -1);
                if (action == 1) {
                    // A Handler created on the main thread posts to its looper, so the settings
                    // jump and finish run after this callback returns.
                    Handler handler = new Handler();
                    handler.post(() -> {
                        ServerManager.goSetting(VODListActivity.this, true);
                        finish();
                    });
                } else {
                    Logp.e(TAG, "REQ_EDIT_GROUP ==> Undefined post action: " + action);
                }
            }
        }
    }

    private void initValues() {
        Intent intent = getIntent();
        // Missing extra falls back to category 1.
        mCategoryVod = intent.getIntExtra("category_vod", 1);

        // Read once; showSelectDialog uses it to decide whether to treat the portal as Stalker.
        mPortalType = PortalManager.getInstance(this).getActivePortalType();
    }

    private void initView() {
        mViewPager = findViewById(R.id.vod_list_pager);
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        ControlViewPagerSpeed controlViewPager = new ControlViewPagerSpeed(mViewPager);
        controlViewPager.controlSpeed(0);

        mViewPager.bringToFront();


        mPageVod = new PageVod(this, mCategoryVod);


        // Each page's parent view becomes one pager view in list order, so a page's index must
        // match its constant; PageVod is index 0, matching PAGE_VOD.
        List<BasePage> pages = new ArrayList<BasePage>();
        List<View> views = new ArrayList<View>();

        pages.add(mPageVod);

        for (int i = 0; i < pages.size(); i++) {
            views.add(pages.get(i).getParentView());
        }
        MyViewPagerAdapter pagerViewAdapter = new MyViewPagerAdapter(views);
        mViewPager.setAdapter(pagerViewAdapter);


        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                int oldPage = mCurPage;
                Logp.d(TAG, "onPageSelected : " + mCurPage + " ======> " + arg0);

                // The focused view is only logged; focus is not moved on page change.
                View v = getCurrentFocus();

                if (v != null) {
                    Logp.v(TAG, "View ID : " + v.getId());
                }

                if (arg0 == PAGE_VOD) {
                    Logp.d(TAG, "onPageSelected(0) : has focus => ");
                    mCurPage = PAGE_VOD;
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public void setCurrentPage(int pageNum, int pageSub) {
        mViewPager.setCurrentItem(pageNum);
    }

    @Override
    public int getCurrentPage() {
        return mViewPager.getCurrentItem();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        Logp.e(TAG, "Focus has : " + hasFocus);
    }

    /**
     * Only the sort and three filter views open the filter screen; any other id returns. The
     * clicked id tells that screen which option to show, and the current filter is sent so it can
     * start from it.
     */
    public void onFilterSortClick(View view) {
        switch(view.getId()) {
            case R.id.vod_sort_by:
            case R.id.vod_filter_genre:
            case R.id.vod_filter_year:
            case R.id.vod_filter_first_letter:
                break;
            default:
                return;
        }

        Intent intent = new Intent(this, VODFilterSortActivity.class);
        intent.putExtra("vod_filter_type", view.getId());
        intent.putExtra("vod_filter_data", mPageVod.getFilterData());
        startActivityForResult(intent, 104);
    }

    /**
     * Clearing history is left entirely to the page.
     */
    public void onHistoryClearClick(View view) {
        mPageVod.clearVodHistory();
    }

    /**
     * Shows a short centred toast using the bordered layout, used when the select menu has no
     * entries.
     */
    private void showNoService() {
        View toastLayout = getLayoutInflater().inflate(R.layout.toast_border,
                (ViewGroup) findViewById(R.id.toast_layout_root));
        TextView toastTV = toastLayout.findViewById(R.id.text);
        toastTV.setText(R.string.no_service);

        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(toastLayout);
        toast.show();
    }

    @Override
    public void showSelectDialog() {
        ButtonListDialog dialog = new ButtonListDialog(this, R.string.edit_dialog_select);
        // Stalker treatment needs both portal type 0 and ServerManager.isStalker(); otherwise
        // items depend on ChannelManager counts.
        boolean is_stalker = (mPortalType == 0) && ServerManager.isStalker();
        ArrayList<Integer> menuList = LiveNetAsync.getInstance().getMenuString(is_stalker, false, mCategoryVod);
        int count = 0;

        for (int i = 0; i < menuList.size(); i++) {
            int menuId = menuList.get(i);
            Logp.e(TAG, "[" + i + "] Menu : " + menuId);
            if(menuId == R.string.live) {
                count++;
                // The third argument is true only for the first id in menuList, even if that id
                // produced no button.
                dialog.addSmallButton(R.string.live, () -> {
                    Logp.v(TAG, "GOTO LIVE");
                    ServerManager.startLive(VODListActivity.this);
                }, i == 0);

            }else if(menuId == R.string.movie) {
                if (is_stalker || ChannelManager.getVodCount() > 0) {
                    count++;
                    dialog.addSmallButton(R.string.movie, () -> {
                        Logp.v(TAG, "GOTO Movie");
                        ServerManager.startMovie(VODListActivity.this);
                    }, i == 0);
                }

            }else if(menuId == R.string.tv_series) {
                if (is_stalker || ChannelManager.getSeriesCount() > 0) {
                    count++;
                    dialog.addSmallButton(R.string.tv_series, () -> {
                        Logp.v(TAG, "GOTO Series");
                        ServerManager.startSeries(VODListActivity.this);
                    }, i == 0);
                }

            }else if(menuId == R.string.radio) {
                // Radio availability is judged by the live channel count for type 1.
                if (is_stalker || ChannelManager.getLiveChannelCount(1)> 0) {
                    count++;
                    dialog.addSmallButton(R.string.radio, () -> {
                        Logp.v(TAG, "GOTO RADIO");
                        ServerManager.startRadio(VODListActivity.this);
                    }, i == 0);
                }
            }
        }

        // With no buttons the dialog is not shown, and the no-service toast is shown instead.
        if (count > 0) {
            dialog.show();
        } else {
            showNoService();
        }
    }

    /**
     * Passes the clicked view's id so the page can pick the matching VOD option.
     */
    public void onVodOptionClick(View view) {
        mPageVod.selectVodOption(view.getId());
    }
}
