/*
 * Hosts TmdbVODChooseEpisodeFragment in main_browse_fragment, built from the ExtType, MenuType,
 * CategoryID and VODInfo extras of the launching intent, and forwards navigation and media keys to
 * it. A result for request 101 tells the fragment to play the previous or next episode according
 * to its postAction value. As in the other screens, a receiver closes the activity when system
 * dialogs are dismissed with a reason.
 */
package com.android.siptv.stalker_iptv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.define.VODInfo;
import com.android.siptv.stalker_iptv.leanback.view.TmdbVODChooseEpisodeFragment;
import com.android.siptv.stalker_iptv.util.Logp;

public class TmdbVODChooseEpisodeActivity extends FragmentActivity
{
	private final static String TAG = TmdbVODChooseEpisodeActivity.class.getSimpleName();
	
	private boolean mExtType = false;
	private int mMenuType;
	private String mCategoryID;
	private VODInfo mVodInfo;

	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_series_main);

		initValues();

        // Only a fresh start adds the fragment; after recreation the fragment manager restores it
        // with its original arguments.
        if ( savedInstanceState == null ) {
            TmdbVODChooseEpisodeFragment fragment = new TmdbVODChooseEpisodeFragment();

			Bundle args = new Bundle();
			args.putBoolean("ExtType", mExtType);
			args.putInt("MenuType", mMenuType);
        	args.putString("CategoryID", mCategoryID);
        	args.putSerializable("VODInfo", mVodInfo);
            fragment.setArguments(args);

            getSupportFragmentManager().beginTransaction().replace(R.id.main_browse_fragment, fragment).commit();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mBroadcastReceiver, filter, null, null);
    }
 
    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    private void initValues()
    {
        // Defaults are ExtType false, MenuType 2 and CategoryID null. VODInfo is required: without
        // it this method throws from onCreate before the fragment is built or the receiver is
        // registered.
        mExtType = getIntent().getBooleanExtra("ExtType", false); 
        mMenuType = getIntent().getIntExtra("MenuType", 2); 
        mCategoryID = getIntent().getStringExtra("CategoryID"); 
		mVodInfo = (VODInfo)getIntent().getSerializableExtra("VODInfo");

		if ( mVodInfo == null ) {
            throw new IllegalArgumentException("VODInfo shouldn't be null !!!");
		}

		Logp.e(TAG, "Series Title : " + mVodInfo.getName());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Up, down, rewind, fast-forward and info go to the fragment's onKeyDown, whose return
		// value decides whether the key is consumed; other keys, or these keys when no fragment is
		// found, get the default handling.
		switch (event.getKeyCode()) {
        	case KeyEvent.KEYCODE_DPAD_UP:
        	case KeyEvent.KEYCODE_DPAD_DOWN:
        	case KeyEvent.KEYCODE_MEDIA_REWIND:
        	case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
        	case KeyEvent.KEYCODE_INFO:
				TmdbVODChooseEpisodeFragment fragment = (TmdbVODChooseEpisodeFragment) 
					getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
				if ( fragment != null ) 
					return fragment.onKeyDown(keyCode, event);
        }

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 101 with RESULT_OK is handled. A missing postAction reads as -1 and is
        // logged as undefined; 1 plays the previous episode and 2 the next, each only when the
        // fragment is present.
        if(requestCode == 101 && resultCode == RESULT_OK) 
		{
            int newPostAction = data.getIntExtra("postAction", -1);

			TmdbVODChooseEpisodeFragment fragment = (TmdbVODChooseEpisodeFragment) 
				getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);

			if ( newPostAction == 1 ) {
				if ( fragment != null ) {
					Logp.e(TAG, "[TmdbVODChooseEpisodeActivity] ====> onActivityResult");
					fragment.playPrevEpisode();
				}
			} else if ( newPostAction == 2 ) {
				if ( fragment != null ) { 
					Logp.e(TAG, "[TmdbVODChooseEpisodeActivity] ====> onActivityResult");
					fragment.playNextEpisode();
				}
			} else 
				Logp.e(TAG, "Undefined post action: " + newPostAction);
        }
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
