/*
 * Hosts TmdbSearchActorFragment in the details_fragment container and passes it the category,
 * actor name and profile path from the launching intent. The fragment is added only on a fresh
 * start, because after recreation the fragment manager restores it together with its arguments. A
 * receiver registered in onCreate and removed in onDestroy closes the screen when system dialogs
 * are dismissed with a reason.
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
import com.android.siptv.stalker_iptv.leanback.view.TmdbSearchActorFragment;
import com.android.siptv.stalker_iptv.util.Logp;

/**
 * Search View Page
 */

public class TmdbSearchActorActivity extends FragmentActivity
{
	private final static String TAG = TmdbSearchActorActivity.class.getSimpleName();

	private Context mContext;

	private String mActor;
	private String mProfilePath;

	private int mCategoryVod;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mContext = this;

		setContentView(R.layout.activity_search_actor);

		initValues();

		if ( savedInstanceState == null ) 
			openFragment();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(mBroadcastReceiver, filter, null, null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logp.msg(TAG);
		super.onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	private void initValues()
	{
		// Category defaults to 1; Actor and ProfilePath stay null when absent and are passed on to
		// the fragment as null.
		mCategoryVod = getIntent().getIntExtra("category_vod", 1);
		mActor = getIntent().getStringExtra("Actor");
		mProfilePath = getIntent().getStringExtra("ProfilePath");
	}

	private void openFragment()
	{
		TmdbSearchActorFragment fragment = new TmdbSearchActorFragment();

		Bundle args = new Bundle();
		args.putInt("category_vod", mCategoryVod);
		args.putString("Actor", mActor);
		args.putString("ProfilePath", mProfilePath);
		fragment.setArguments(args);

		// replace removes anything already in the container before adding the new fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.details_fragment, fragment).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		event.getKeyCode();

		return super.onKeyDown(keyCode, event);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Finishes on any non-null reason; a broadcast without a reason is ignored.
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()))
			{
				String reason = intent.getStringExtra("reason");
				if (reason != null)
				{
					if (reason.equals("homekey"))
					{
						Logp.d(TAG, ">>> Home Clcik Event");
					}
					else if (reason.equals("recentapps"))
					{
						Logp.d(TAG, ">>> Home Long Press Event");
					}
					finish();
				}
			}
		}
	};

}
