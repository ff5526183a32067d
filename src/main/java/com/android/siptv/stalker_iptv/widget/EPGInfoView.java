/*
 * Shows the current and next programme-guide entries for the channel that ChannelManager reports
 * as selected, along with a bar for how much of the current programme has passed. setTVEPGList
 * fetches both entries from EpgManager and wraps each in a TVEPG. It fills the name and time
 * views, or shows the no_info string when an entry is missing, and then calls setProgress.
 * setProgress fetches the current entry again and writes an integer percentage into the bar. All
 * child views are cached by initView during construction, so the public methods depend on the
 * constructor having run.
 */
package com.android.siptv.stalker_iptv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.define.Epg;
import com.android.siptv.stalker_iptv.define.TVChannel;
import com.android.siptv.stalker_iptv.define.TVEPG;
import com.android.siptv.stalker_iptv.util.ChannelManager;
import com.android.siptv.stalker_iptv.util.Dates;
import com.android.siptv.stalker_iptv.util.EpgManager;
import com.android.siptv.stalker_iptv.util.Logp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EPGInfoView extends FrameLayout {
	
	private static final String TAG = EPGInfoView.class.getSimpleName();

	private Context mContext;

	private TextView mPrevEPGName;
	private TextView mPrevEPGStartTime;
	private TextView mPrevEPGEndTime;
	private TextView mNextEPGName;
	private TextView mPlayTime;
	private ProgressBar mplayprogressbar;
	
	/**
	 * Passed to ChannelManager.getSelectChannel on every lookup; nothing in this class changes it
	 * from 0.
	 */
	private int mTvRadioType = 0;

	private static final String NEXT = "Next: ";

	public EPGInfoView(Context context) {
		this(context, null);
	}

	public EPGInfoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EPGInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	/**
	 * Runs from the constructor, so every view field is set before any public method can use it;
	 * the layout is attached directly to this frame.
	 */
	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.epg_info_view, this, true);
		mPrevEPGName = (TextView) findViewById(R.id.prev_epg_name);
		mPrevEPGStartTime = (TextView) findViewById(R.id.prev_epg_start_time);
		mPrevEPGEndTime = (TextView) findViewById(R.id.prev_epg_end_time);
		mNextEPGName = (TextView) findViewById(R.id.next_epg_name);
		mPlayTime = (TextView) findViewById(R.id.playtime);
		mplayprogressbar = (ProgressBar) findViewById(R.id.epg_progress_bar);
		Logp.e(TAG, "EPGInfoView > initView ------------------>");

	}

	/**
	 * Epoch seconds are multiplied by 1000 because Date takes milliseconds; "hh:mm a" with
	 * Locale.US gives 12-hour text in the default time zone, such as "09:30 PM ~ 10:15 PM".
	 */
	private String getEpgTimeRange(TVEPG tvepg) {
		long starttime = tvepg.getStartTimeSec();
		long stoptime = tvepg.getStopTimeSec();

		Date startdate = new Date(starttime * 1000);
		Date enddate = new Date(stoptime * 1000);

		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);

		String rangetime = sdf.format(startdate) + " ~ " + sdf.format(enddate);
		return rangetime;
	}

	/**
	 * Uses the same seconds-to-milliseconds conversion and 12-hour format as getEpgTimeRange, for
	 * the start time only.
	 */
	private String getEpgStartTime(TVEPG tvepg) {
		long starttime = tvepg.getStartTimeSec();

		Date startdate = new Date(starttime * 1000);

		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);

		String rangetime = sdf.format(startdate);
		return rangetime;
	}

	private String getEpgEndTime(TVEPG tvepg) {
		long endtime = tvepg.getStopTimeSec();

		Date enddate = new Date(endtime * 1000);

		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);

		String rangetime = sdf.format(enddate);
		return rangetime;
	}

	public void setTVEPGList() {
		TVEPG tvepg_curr = null;
		Epg CurrentEpg = null;
		TVEPG tvepg_next = null;
		Epg NextEpg = null;
		
		// Both the current and next lookups use the same selected channel; a missing channel or
		// entry leaves the TVEPG null, which selects the no-info branch below.
		TVChannel curChannel = ChannelManager.getSelectChannel(mTvRadioType);
		if (curChannel != null) {
			Epg epg = EpgManager.getCurrentEpg(curChannel.getIdNum());
			if (epg != null) {
				CurrentEpg = epg;
				tvepg_curr = new TVEPG(CurrentEpg);
			}
		}

		TVChannel nextChannel = ChannelManager.getSelectChannel(mTvRadioType);
		if (nextChannel != null) {
			Epg epg = EpgManager.getNextEpg(nextChannel.getIdNum());
			if (epg != null) {
				NextEpg = epg;
				tvepg_next = new TVEPG(NextEpg);
			}
		}

		if (tvepg_curr != null) {
			mPrevEPGName.setText(tvepg_curr.getName());
			mPrevEPGStartTime.setText(getEpgStartTime(tvepg_curr));
			mPrevEPGEndTime.setText(getEpgEndTime(tvepg_curr));
			mPrevEPGName.setTextSize(24.0f);
			mPrevEPGName.setVisibility(View.VISIBLE);
			mPrevEPGStartTime.setVisibility(View.VISIBLE);
			mPrevEPGEndTime.setVisibility(View.VISIBLE);
			// getDurationSec is an int, so the division by 60 truncates before widening to float:
			// 5459 seconds gives 90, not 90.98; the text is written even though the view is kept
			// INVISIBLE.
			float minute = tvepg_curr.getDurationSec() / 60;
			mPlayTime.setText((int) minute + " Min");
			mPlayTime.setVisibility(View.INVISIBLE);
			mplayprogressbar.setVisibility(View.VISIBLE);
			// setProgress repeats the current-entry lookup rather than receiving tvepg_curr.
			setProgress();
		} else {
			mPrevEPGName.setText(mContext.getString(R.string.no_info));
			mPrevEPGStartTime.setText("");
			mPrevEPGEndTime.setText("");
			mPrevEPGName.setTextSize(24.0f);
			mPrevEPGName.setVisibility(View.VISIBLE);
			mPrevEPGStartTime.setVisibility(View.VISIBLE);
			mPrevEPGEndTime.setVisibility(View.VISIBLE);
			mPlayTime.setText("");
			mPlayTime.setVisibility(View.INVISIBLE);
			mplayprogressbar.setVisibility(View.VISIBLE);
			mplayprogressbar.setProgress(0);
			// setProgress finds no programme here, so the bar stays at 0.
			setProgress();
		}

		if (tvepg_next != null) {
			// Prefixes the next programme name with "Next: ", so a missing name shows as "Next:
			// null" only if getName returns null.
			mNextEPGName.setText(NEXT + tvepg_next.getName());
			mNextEPGName.setVisibility(View.VISIBLE);
		} else {
			mNextEPGName.setText(mContext.getString(R.string.no_info));
			mNextEPGName.setVisibility(View.VISIBLE);
		}
	}

	public void setProgress() {
		TVEPG tvepg = null;
		Epg CurrentEpg = null;

		TVChannel curChannel = ChannelManager.getSelectChannel(mTvRadioType);
		if (curChannel != null) {
			Epg epg = EpgManager.getCurrentEpg(curChannel.getIdNum());
			if (epg != null) {
				CurrentEpg = epg;
				tvepg = new TVEPG(CurrentEpg);
			}
		}

		if (tvepg != null) {
			// Elapsed time is the current second minus the programme start; both values are in
			// seconds, so no unit conversion is needed.
			long uptime = Dates.getCurrentSec();
			int elapsedSec = (int) (uptime - tvepg.getStartTimeSec());

			// Exactly at the start, the bar is set to 1 instead of 0 so that a just-started
			// programme still shows a sliver.
			if (elapsedSec == 0) {
				mplayprogressbar.setProgress(1);
			} else {
				int durationSec = tvepg.getDurationSec();
				// Integer percentage, truncated: 1800 seconds elapsed of 3600 gives 50, and 1799
				// gives 49.
				int percent = elapsedSec * 100 / durationSec;
				mplayprogressbar.setProgress(percent);
			}
		}
	}

	/**
	 * ProgressBar's default max is 100, which matches the percentages from setProgress; another
	 * max changes how full a given percent is drawn.
	 */
	public void setMax(int max) {
		mplayprogressbar.setMax(max);
	}
}
