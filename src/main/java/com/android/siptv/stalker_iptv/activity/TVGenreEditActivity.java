/*
 * Lets the user reorder and tick the live channel groups of one TV/radio type, then store or reset
 * the result. initViews takes the groups from ChannelManager, passes them through TVGenreEditUtil
 * and hands the sorted list to TVGenreEditListAdapter. mMovingFlag tracks a move mode that a
 * colour key or the help button opens; while it is set, up and down move the item, Enter confirms
 * and Back cancels. Saving or resetting goes through a MessageDialog and ends in applyAndReboot,
 * which shows a toast, returns RESULT_OK with postAction 1 and finishes.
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
import com.android.siptv.stalker_iptv.adapter.TVGenreEditListAdapter;
import com.android.siptv.stalker_iptv.databinding.ActivityTvGenreEditBinding;
import com.android.siptv.stalker_iptv.define.TVGenre;
import com.android.siptv.stalker_iptv.dialog.MessageDialog;
import com.android.siptv.stalker_iptv.util.ChannelManager;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.TVGenreEditUtil;

import java.util.ArrayList;

public class TVGenreEditActivity extends AppCompatActivity implements View.OnClickListener
{
    private final static String TAG = TVGenreEditActivity.class.getSimpleName();

    /**
     * Created during construction on the main thread, so posted work runs there; used to start
     * applyAndReboot after a dialog button callback has returned.
     */
    private Handler mHandler = new Handler();
	private Toast mToast;

    private ActivityTvGenreEditBinding mBinding;
    private TVGenreEditListAdapter mListAdapter;

    private LinearLayoutManager mLayoutManager;

    /**
     * True from startMoving until confirmMoving or cancelMoving; every path that calls one of
     * these sets or clears the flag in the same step.
     */
    private boolean mMovingFlag = false;
    /**
     * Read from the "tvRadioType" extra, 0 when absent; it selects which live groups
     * ChannelManager returns for loading and saving.
     */
    private int mTvRadioType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_tv_genre_edit);

        initViews();
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(mBroadcastReceiver, filter, null, null);
	}
	
    @Override
    protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    private void initViews() {
        mTvRadioType = getIntent().getIntExtra("tvRadioType", 0);

        mListAdapter = new TVGenreEditListAdapter(mTvRadioType);
        mLayoutManager = new LinearLayoutManager(this);

        mBinding.genreList.setAdapter(mListAdapter);
        mBinding.genreList.setLayoutManager(mLayoutManager);
        mBinding.genreList.requestFocus();

        mBinding.helpMove.setOnClickListener(this);
        mBinding.option.bringToFront();
        
        // The same group list is first passed to loadGenreEditInfo and only then sorted for the
        // adapter; swapping the two calls would sort the list before that step has run on it.
        ArrayList<TVGenre> tvGenres = ChannelManager.getLiveGroups(mTvRadioType);
        TVGenreEditUtil.loadGenreEditInfo(this, tvGenres);
        mListAdapter.setList(TVGenreEditUtil.getSortedAllList(tvGenres));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Key releases go straight to the base dispatch, so move mode reacts only to key-down
        // events.
        if (event.getAction() == KeyEvent.ACTION_UP)
            return super.dispatchKeyEvent(event);

        int keyCode = event.getKeyCode();

        switch (keyCode) {
        // F7 and the blue key open move mode only when it is closed; pressing them while already
        // moving falls through to the base dispatch.
        case KeyEvent.KEYCODE_F7:
        case KeyEvent.KEYCODE_PROG_BLUE:
            if ( !mMovingFlag ) {
                mListAdapter.startMoving();
                mMovingFlag = true;
                return true;
            }
            break;
        // Enter or centre confirms the move and is consumed; outside move mode it is left to the
        // base dispatch, so a focused view can still be clicked.
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_DPAD_CENTER:
            if ( mMovingFlag ) {
                mListAdapter.confirmMoving();
                mMovingFlag = false;
                return true;
            }
            break;
        // Back while moving only cancels the move and keeps the screen open; otherwise the edit
        // info is loaded onto the live groups again, as onCancelClick does, before the base
        // dispatch handles back.
        case KeyEvent.KEYCODE_BACK:
            if ( mMovingFlag ) {
                mListAdapter.cancelMoving();
                mMovingFlag = false;
                return true;
            }
            TVGenreEditUtil.loadGenreEditInfo(this, ChannelManager.getLiveGroups(mTvRadioType));
            break;
        case KeyEvent.KEYCODE_DPAD_UP:
            if ( mMovingFlag ) {
                mListAdapter.moveUp();
                return true;
            }
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            if ( mMovingFlag ) {
                mListAdapter.moveDown();
                return true;
            }
            break;
        // While moving, left and right are consumed so focus cannot leave the list; outside move
        // mode they fall through the empty default to the base dispatch.
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if ( mMovingFlag ) 
                return true;
        default:
            break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Scrolls so that the item at position starts at half the list height; for example, a 600 px
     * list puts it 300 px below the top. A NullPointerException, for instance from a null binding
     * or layout manager, is printed instead of thrown.
     */
    private void moveListToCenter(int position) {
        try 
        {
            int offset = mBinding.genreList.getHeight() / 2;
            mLayoutManager.scrollToPositionWithOffset(position, offset);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if ( v.getId() == R.id.help_move ) {
            if ( !mMovingFlag ) {
                mListAdapter.startMoving();
		        mMovingFlag = true;
            }
        }
    }

    /**
     * Takes a View so it can serve as a click handler; select-all and clear-all act only on the
     * adapter's checkboxes.
     */
    public void onSelectAllClick(View v) {
        mListAdapter.selectAllCheckbox();
    }

    public void onClearAllClick(View v) {
        mListAdapter.clearAllCheckbox();
    }

    public void onSaveClick(View v) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setDialogSetting(257, true, R.drawable.check_icon);
        dialog.setTitle(R.string.save);
        dialog.setContent("  Save packages ?");
        // Save stores the edit info for the current groups, closes the dialog and posts
        // applyAndReboot, so the countdown starts after this callback returns.
        dialog.setLeftButton(R.string.save, (di, which) -> {
            TVGenreEditUtil.saveGenreEditInfo(this, ChannelManager.getLiveGroups(mTvRadioType));
            di.dismiss();
            mHandler.post(() -> applyAndReboot());
        });
        dialog.setRightButton(R.string.cancel, (di, which) -> {
            di.dismiss();
        });
        dialog.setFocusButton(1);
        dialog.show();
    }

    /**
     * Cancel loads the edit info onto the groups again and finishes without setting a result.
     */
    public void onCancelClick(View v) {
        TVGenreEditUtil.loadGenreEditInfo(this, ChannelManager.getLiveGroups(mTvRadioType));
        finish();
    }

    public void onResetClick(View v) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setDialogSetting(257, true, R.drawable.reset_icon);
        dialog.setTitle(R.string.reset);
        dialog.setContent(" Are you sure to reset ?");
        dialog.setLeftButton(R.string.yes, (di, which) -> {
            // Reset clears the edit info without needing the group list and then runs the same
            // countdown as save.
            TVGenreEditUtil.clearGenreEditInfo(this);
            di.dismiss();
            mHandler.post(() -> applyAndReboot());
        });
        dialog.setRightButton(R.string.no, (di, which) -> {
            di.dismiss();
        });
        dialog.setFocusButton(1);
        dialog.show();
    }

    private void applyAndReboot() {
		// Runs for 2000 ms with 1000 ms ticks: onTick fires right after start and about once more,
		// each time building a fresh toast. onFinish cancels the toast last stored in mToast, sets
		// RESULT_OK with postAction 1 for the caller and finishes.
		new CountDownTimer(2000, 1000) 
		{
     		public void onTick(long millisUntilFinished) {
    			showCompleteMessage();
     		}
     		public void onFinish() {
				cancelCompleteMessage();

    			Intent intent = new Intent();
				intent.putExtra("postAction", 1);
    			setResult(RESULT_OK, intent);

                finish();
     		}
  		}.start();
   	}

	private void showCompleteMessage() {
		// toast
		Logp.e(TAG, "Enter your server again");
		LayoutInflater layoutInflater = getLayoutInflater();
		// The toast layout is inflated with a root looked up by id in this activity's view tree,
		// then shown centred for LENGTH_SHORT.
		View customToastroot = layoutInflater.inflate(R.layout.toast_border, (ViewGroup) findViewById(R.id.toast_layout_root));

		TextView text_toast = (TextView) customToastroot.findViewById(R.id.text);
		text_toast.setText("Enter your server again");

		mToast = new Toast(getApplicationContext());
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setView(customToastroot);
		mToast.show();
	}

	/**
	 * Relies on at least one tick of showCompleteMessage having set mToast.
	 */
	private void cancelCompleteMessage() {
		mToast.cancel();
	}

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes on any non-null reason; a broadcast without a reason is ignored.
            if ( Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()) ) {
                String reason = intent.getStringExtra("reason");
                if ( reason != null ) {
                    if ( reason.equals("homekey") ) {
                        Logp.d(TAG, ">>> Home Clcik Event");
                    } else if ( reason.equals("recentapps") ) {
                        Logp.d(TAG, ">>> Home Long Press Event");
                    }
                    finish();
                }
            }
        }
    };
}
