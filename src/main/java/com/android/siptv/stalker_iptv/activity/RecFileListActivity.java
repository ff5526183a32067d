/*
 * Shows the recorded-file list as the only page of a ViewPager and routes remote keys between
 * app-wide shortcuts, that page and the default dispatch. onCreate reads the category extra,
 * builds the pager around a PageRecFile, and registers a receiver that closes the screen when
 * system dialogs are dismissed; onDestroy unregisters it. A key-down event first goes through the
 * shortcut switch, which may start another section through ServerManager and finish. It then goes
 * to the page, and reaches the base dispatch only if the page does not consume it.
 */
package com.android.siptv.stalker_iptv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.adapter.MyViewPagerAdapter;
import com.android.siptv.stalker_iptv.anim.ControlViewPagerSpeed;
import com.android.siptv.stalker_iptv.anim.DepthPageTransformer;
import com.android.siptv.stalker_iptv.page.BasePage;
import com.android.siptv.stalker_iptv.page.PageRecFile;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.ServerManager;

import java.util.ArrayList;
import java.util.List;

public class RecFileListActivity extends TvBaseActivity implements View.OnFocusChangeListener
{
	private final static String TAG = RecFileListActivity.class.getSimpleName();
	
	public final static int PAGE_RECFILE = 0;

	private int mCurPage = PAGE_RECFILE;
	/**
	 * Only the page index is used; subPage is taken only to match the TvBaseActivity signature.
	 */
	public void setCurrentPage(int page, int subPage) { mViewPager.setCurrentItem(page); };
	public int getCurrentPage() { return mViewPager.getCurrentItem(); }

	/**
	 * Category read from the "category_vod" extra, 1 when the extra is absent; the shortcut keys
	 * in dispatchKeyEvent compare it against 1 and 2.
	 */
	private int mCategoryRec;

	private ViewPager mViewPager;
	private PageRecFile mPageRecFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_recfile_list);

		initValues();
		initView();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Paired with the unregisterReceiver call in onDestroy; no permission and no handler are
        // given, so onReceive runs on the main thread.
        registerReceiver(mBroadcastReceiver, filter, null, null);
    }

	@Override
	protected void onPause() {
		Logp.msg(TAG);
		super.onPause();
	}

	@Override
	protected void onResume() {
		Logp.msg(TAG);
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
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Key releases skip both the shortcut switch and the page, so shortcuts and page handling
		// act only on key-down events.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			return super.dispatchKeyEvent(event);
		}

		int keyCode = event.getKeyCode();

		Logp.v(TAG, "key event : " + event.getKeyCode());

		// F9 goes to live TV in any category, F10 acts only in category 2 and F11 only in category
		// 1; key code 274 opens series in category 1 or radio in category 2 and does nothing
		// otherwise.
		switch (keyCode) {
		case KeyEvent.KEYCODE_F9:
			ServerManager.startLive(this);
			finish();
			break;
		case KeyEvent.KEYCODE_F10:
			if ( mCategoryRec == 2 ) {
				ServerManager.startMovie(this);
				finish();
			}
			break;
		case KeyEvent.KEYCODE_F11:
			if ( mCategoryRec == 1 ) {
				ServerManager.startSeries(this);
				finish();
			}
			break;
		case 274:
			if ( mCategoryRec == 1 ) {
				ServerManager.startSeries(this);
				finish();
			} else if ( mCategoryRec == 2 ) {
				Logp.e(TAG, "GOTO RADIO");
				ServerManager.startRadio(this);
				finish();
			}
			break;

		default:
			break;
		}

		// The event still reaches the page after a shortcut has called finish(); with a single
		// page in the pager getCurrentPage() is 0, so this check passes.
		if ( getCurrentPage() == PAGE_RECFILE ) {
			if ( mPageRecFile.dispatchKeyEvent(event) == true )
				return true;
		}

		// Left and right keys that the page did not consume return false without calling the base
		// dispatch, so neither the pager nor the window's focus search receives them from this
		// method.
		if ( keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
				keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ) 
			return false;

		return super.dispatchKeyEvent(event);

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// //////////////////////////////////////////////////////////////////////////
	// initializing
	// //////////////////////////////////////////////////////////////////////////
	private void initValues() {
		mCategoryRec = getIntent().getIntExtra("category_vod", 1);
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.rec_list_pager);
		
		mViewPager.setPageTransformer(true, new DepthPageTransformer());
		ControlViewPagerSpeed scroller = new ControlViewPagerSpeed(mViewPager);
		scroller.controlSpeed(0);
		// bringToFront raises the pager above its siblings in the parent's drawing order.
		mViewPager.bringToFront();

		mPageRecFile = new PageRecFile(this, mCategoryRec);

		// Pages are added in index order, so position 0 is PageRecFile and matches PAGE_RECFILE;
		// each page contributes its parent view to the adapter.
		List<BasePage> listPage = new ArrayList<BasePage>();
		List<View> listView = new ArrayList<View>();

		listPage.add(mPageRecFile);
		for (int i = 0; i < listPage.size(); i++) {
			listView.add(listPage.get(i).getParentView());
		}

		MyViewPagerAdapter pagerAdapter = new MyViewPagerAdapter(listView);
		mViewPager.setAdapter(pagerAdapter);

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				int oldPage = mCurPage;
				Logp.d(TAG, "onPageSelected : " + mCurPage + " ======> " + position);
				
				View view = getCurrentFocus();
				if ( view != null )
					Logp.v(TAG, "View ID : " + view.getId());

				// Only position 0 updates mCurPage, and that is the only page this pager holds.
				if ( position == PAGE_RECFILE ) {
					Logp.d(TAG, "onPageSelected(0) : has focus => ");

					mCurPage = PAGE_RECFILE;
				}
			}
		});
	}

	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		Logp.e(TAG, "Focus has : " + hasFocus);
	}


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any non-null reason finishes the screen; "homekey" and "recentapps" only change the
            // log line, and a broadcast without a reason is ignored.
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
