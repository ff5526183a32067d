/*
 * Lets the user reorder and tick VOD categories, either movies or TV series as picked by the
 * "vodType" extra, in a list run by VODCategoryEditListAdapter. initViews loads the groups from
 * ChannelManager, applies the stored edit info through VODCategoryEditUtil and hands the sorted
 * result to the adapter. A move mode, started by the blue key, F7 or the help_move view and
 * tracked in mMovingFlag, sends D-pad, Enter and Back keys to the adapter's move calls until the
 * move is confirmed or cancelled. Save or reset writes or clears the stored info, shows a toast,
 * then finishes with RESULT_OK and "postAction" set to 1.
 */
package com.android.siptv.stalker_iptv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.adapter.VODCategoryEditListAdapter;
import com.android.siptv.stalker_iptv.databinding.ActivityVodCategoryEditBinding;
import com.android.siptv.stalker_iptv.define.VODCategory;
import com.android.siptv.stalker_iptv.dialog.MessageDialog;
import com.android.siptv.stalker_iptv.portal.PortalManager;
import com.android.siptv.stalker_iptv.util.ChannelManager;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.VODCategoryEditUtil;

import java.util.ArrayList;

public class VODCategoryEditActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = VODCategoryEditActivity.class.getSimpleName();
    private ActivityVodCategoryEditBinding mBinding;
    private int mVodType;   // 1 = movies, otherwise TV series

    private Handler mHandler = new Handler();

    /**
     * True between startMoving and either confirmMoving or cancelMoving; while it is set,
     * dispatchKeyEvent consumes the navigation keys so they drive the adapter instead of moving
     * focus.
     */
    private boolean mMovingFlag = false;
    private LinearLayoutManager mLayoutManager;
    private VODCategoryEditListAdapter mListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_vod_category_edit);

        initViews();

        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Listens for system dialogs being closed, such as by the Home or recent-apps key, so the
        // screen can finish itself; onDestroy unregisters the same receiver.
        registerReceiver(mBroadcastReceiver, f, null, null);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    private void initViews() {
        // A missing extra yields 0, so the series category id and the series groups are used.
        mVodType = getIntent().getIntExtra("vodType", 0);
        String lastSelectedId;

        if (mVodType == 1) {
            lastSelectedId = PortalManager.getInstance(this).getLastCategoryId();
        } else {
            lastSelectedId = PortalManager.getInstance(this).getLastSeriesCategoryId();
        }
        // The adapter receives the last chosen category id for this VOD type, read from
        // PortalManager.
        mListAdapter = new VODCategoryEditListAdapter(lastSelectedId);
        mLayoutManager = new LinearLayoutManager(this);
        mBinding.categoryList.setAdapter(mListAdapter);
        mBinding.categoryList.setLayoutManager(mLayoutManager);
        mBinding.categoryList.requestFocus();

        mBinding.helpMove.setOnClickListener(this);
        mBinding.option.bringToFront();

        mBinding.service.setText(mVodType == 1 ? R.string.movie: R.string.tv_series);

        ArrayList<VODCategory> vodGroups = ChannelManager.getVodGroups(mVodType);
        // Stored edit info is applied to the groups before getSortedAllList runs, so the sorted
        // list reflects the stored edits.
        VODCategoryEditUtil.loadCategoryEditInfo(this, vodGroups, mVodType);
        mListAdapter.setList(VODCategoryEditUtil.getSortedAllList(vodGroups));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key-up events always go straight to the default handling; only key-down events are
        // examined, so each press acts once.
        if (event.getAction() == KeyEvent.ACTION_UP) return super.dispatchKeyEvent(event);
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // In move mode Back abandons the move instead of leaving the screen; a second Back
                // then takes the path below.
                if (mMovingFlag) {
                    mListAdapter.cancelMoving();
                    mMovingFlag = false;
                    return true;
                }
                // Outside move mode, the stored info is reloaded before the default back handling
                // runs, as in onCancelClick.
                VODCategoryEditUtil.loadCategoryEditInfo(this, ChannelManager.getVodGroups(mVodType), mVodType);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (mMovingFlag) {
                    mListAdapter.confirmMoving();
                    mMovingFlag = false;
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (mMovingFlag) {
                    mListAdapter.moveUp();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (mMovingFlag) {
                    mListAdapter.moveDown();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Left and right are swallowed while moving, so focus cannot leave the list in the
                // middle of a move.
                if (mMovingFlag) return true;
                break;
            case KeyEvent.KEYCODE_F7:
            case KeyEvent.KEYCODE_PROG_BLUE:
                // Move mode starts only when it is not already active; a second press while moving
                // falls through to the default handling.
                if (!mMovingFlag) {
                    mListAdapter.startMoving();
                    mMovingFlag = true;
                    return true;
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    private void moveListToCenter(int position) {
        try {
            // An offset of half the list height puts the item's top at the vertical middle: a 600
            // px list gives an offset of 300. If called before initViews sets mLayoutManager, the
            // NullPointerException is caught and printed.
            int halfListHeight = mBinding.categoryList.getHeight() / 2;
            mLayoutManager.scrollToPositionWithOffset(position, halfListHeight);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Does the same as the blue or F7 key: the help_move view starts move mode if it is not
        // already active.
        switch (v.getId()) {
            case R.id.help_move:
                if (!mMovingFlag) {
                    mListAdapter.startMoving();
                    mMovingFlag = true;
                }
                break;
        }
    }

    public void onSelectAllClick(View v) {
        mListAdapter.selectAllCheckbox();
    }

    public void onClearAllClick(View v) {
        mListAdapter.clearAllCheckbox();
    }

    public void onSaveClick(View view) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setDialogSetting(257, true, R.drawable.check_icon);
        dialog.setTitle(R.string.save);
        dialog.setContent("  Save packages ?");
        dialog.setLeftButton(R.string.save, (dialog1, which) -> {
            // Writes the current groups for this VOD type, then posts applyAndReboot so the timer
            // starts after this click callback has returned.
            VODCategoryEditUtil.saveCategoryEditInfo(VODCategoryEditActivity.this,
                                                     ChannelManager.getVodGroups(mVodType), mVodType);
            dialog1.dismiss();
            mHandler.post(this::applyAndReboot);
        });
        dialog.setRightButton(R.string.cancel, (dialog12, which) -> dialog12.dismiss());
        dialog.setFocusButton(1);
        dialog.show();
    }

    public void onCancelClick(View view) {
        // Reloading instead of saving leaves the stored edit info as it was before the screen
        // opened.
        VODCategoryEditUtil.loadCategoryEditInfo(this, ChannelManager.getVodGroups(mVodType), mVodType);
        finish();
    }

    public void onResetClick(View view) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setDialogSetting(257, true, R.drawable.reset_icon);
        dialog.setTitle(R.string.reset);
        dialog.setContent(" Are you sure to reset ?");
        dialog.setLeftButton(R.string.yes, (dialog1, which) -> {
            // Clears the stored edits for this VOD type only, then closes the screen the same way
            // as saving does.
            VODCategoryEditUtil.clearCategoryEditInfo(this, mVodType);
            dialog1.dismiss();
            mHandler.post(this::applyAndReboot);
        });
        dialog.setRightButton(R.string.no, (dialog12, which) -> dialog12.dismiss());
        dialog.setFocusButton(1);
        dialog.show();
    }

    private void applyAndReboot() {
        // Two-second countdown with one-second ticks: onTick may run more than once, each time
        // building a new toast into mToast, and onFinish cancels only the last one before
        // returning postAction 1 to the caller.
        new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showCompleteMessage();
            }

            @Override
            public void onFinish() {
                cancelCompleteMessage();
                Intent data = new Intent();
                data.putExtra("postAction", 1);
                setResult(RESULT_OK, data);
                finish();
            }
        }.start();
    }

    private Toast mToast;

    private void showCompleteMessage() {
        Logp.e(TAG, "Enter your server again");
        LayoutInflater inflater = getLayoutInflater();
        // Inflates the bordered toast layout, passing this screen's toast_layout_root view as
        // parent, or null if it is not found.
        View layout = inflater.inflate(R.layout.toast_border,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView text = layout.findViewById(R.id.text);
        text.setText("Enter your server again");

        mToast = new Toast(getApplicationContext());
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setView(layout);
        mToast.show();
    }

    private void cancelCompleteMessage() {
        // Needs at least one onTick to have run first, so that mToast has been set.
        mToast.cancel();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");
                // Any non-null reason closes the screen; the two checked values only pick the log
                // line, and a null reason leaves the screen open.
                if (reason != null) {
                    if (reason.equals("homekey")) {
                        Logp.d(TAG, ">>> Home Click Event");
                    } else if (reason.equals("recentapps")) {
                        Logp.d(TAG, ">>> Home Long Press Event");
                    }
                    finish();
                }
            }
        }
    };
}
