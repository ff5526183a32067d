/*
 * Sizes and places a player view by replacing its layout parameters. changePlayerSize chooses them
 * from four size modes, and changePlayerPosition builds them from explicit margins. A single
 * shared instance remembers the last preview and EPG sizes in pixels, so getPreviewX/Y and
 * getEpgX/Y report what the most recent matching call set and stay 0 until then. The parameters
 * are RelativeLayout ones, so their alignment rules take effect only when the view sits in a
 * RelativeLayout.
 */
package com.android.siptv.stalker_iptv.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.siptv.stalker_iptv.R;

public class TVPlayerPosition {
	private static final String TAG = TVPlayerPosition.class.getSimpleName();
	/**
	 * Created lazily by getInstance, which checks again inside the lock so that two threads racing
	 * on first use create only one instance.
	 */
	private static TVPlayerPosition sInstance;
	public static final int SIZE_PREVIEW = 0;
	public static final int SIZE_FULL = 1;
	public static final int SIZE_FULL_EX = 2;
	public static final int SIZE_EPG = 3;

	/**
	 * These hold a width and a height, not coordinates. Both the preview path and the FULL_EX path
	 * write the preview pair.
	 */
	private int mpreview_x = 0, mpreview_y = 0;
	private int mepg_x = 0, mepg_y = 0;

	public static TVPlayerPosition getInstance() {
		if (sInstance == null) {
			synchronized (TVPlayerPosition.class) {
				if (sInstance == null) {
					sInstance = new TVPlayerPosition();
				}
			}
		}
		return sInstance;
	}

	public void changePlayerSize(Context context, int size, View view) {
		if (size == SIZE_FULL) {
			Logp.v(TAG, "changePlayerSize -------- SIZE_FULL");
			setPlayerSizeFull(context, view);
		} else if (size == SIZE_FULL_EX) {
			Logp.v(TAG, "changePlayerSize -------- SIZE_FULL_EX");
			setPlayerSizeFull_EX(context, view);
		} else if (size == SIZE_EPG) {
			Logp.v(TAG, "changePlayerSize -------- SIZE_EPG");
			setPlayerSizeEpg(context, view);
		} else {
			Logp.v(TAG, "changePlayerSize -------- SIZE_PREVIEW");
			setPlayerSizePreview(context, view);
		}
	}

	private void setPlayerSizeFull(Context context, View view) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
	}

	private void setPlayerSizeFull_EX(Context context, View view) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int preview_width = dm.widthPixels;
		int preview_height = dm.heightPixels;
		Logp.e(TAG, "preview_width : "+preview_width);
		Logp.e(TAG, "preview_height : "+preview_height);

		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Sets the display's pixel size and centers the view, where FULL uses MATCH_PARENT and so
		// follows the parent's size.
		params.width = preview_width;
		params.height = preview_height;

		mpreview_x = preview_width;
		mpreview_y = preview_height;

		view.setLayoutParams(params);
	}

	private void setPlayerSizePreview(Context context, View view) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		float preview_width = 0.f;
		float preview_height = 0.f;

		// Menu type 0 uses the tvlist_preview dimensions, and every other value uses the opt
		// variants.
		int theme = Prefer.getMenuType(context);
		if (theme == 0) {
			preview_width = context.getResources().getDimension(R.dimen.tvlist_preview_width);
			preview_height = context.getResources().getDimension(R.dimen.tvlist_preview_height);
		} else {
			preview_width = context.getResources().getDimension(R.dimen.tvlist_preview_opt_width);
			preview_height = context.getResources().getDimension(R.dimen.tvlist_preview_opt_height);
		}

		Logp.e(TAG, "preview_width : "+preview_width);
		Logp.e(TAG, "preview_height : "+preview_height);

		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// getDimension returns pixels as a float and the cast truncates, so 480.75 becomes 480.
		params.width = (int) preview_width;
		params.height = (int) preview_height;

		mpreview_x = (int) preview_width;
		mpreview_y = (int) preview_height;

		params.rightMargin = Utils.changeDPtoPX(context, 10.f);
		params.topMargin = Utils.changeDPtoPX(context, 40.f);

		Logp.e(TAG, "=================================================");
		Logp.e(TAG, "x : "+params.rightMargin + ", y : "+ params.topMargin);
		Logp.e(TAG, "preview_width : "+preview_width + ", preview_height : "+ preview_height);
		Logp.e(TAG, "=================================================");
		view.setLayoutParams(params);
	}

	private void setPlayerSizeEpg(Context context, View view) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The value of Utils.changeDPtoPX(context, 10) is subtracted from each EPG dimension
		// before the cast truncates it to int.
		float epg_width = (context.getResources().getDimension(R.dimen.tvlist_epg_width) - Utils.changeDPtoPX(context, 10));
		float epg_height = (context.getResources().getDimension(R.dimen.tvlist_epg_height) - Utils.changeDPtoPX(context, 10));
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.width = (int) epg_width;
		params.height = (int) epg_height;
		mepg_x = (int) epg_width;
		mepg_y = (int) epg_height;
		params.rightMargin = Utils.changeDPtoPX(context, 20);
		params.topMargin = Utils.changeDPtoPX(context, 10);
		Logp.e(TAG, "=================================================");
		Logp.e(TAG, "x : "+params.rightMargin + ", y : "+ params.topMargin);
		Logp.e(TAG, "epg_width : "+epg_width + ", epg_height : "+ epg_height);
		Logp.e(TAG, "=================================================");
		view.setLayoutParams(params);
	}

	public int getPreviewX() { return mpreview_x; }

	public int getPreviewY() { return mpreview_y; }

	public int getEpgX() { return mepg_x; }

	public int getEpgY() { return mepg_y; }

	public void changePlayerPosition(Context context, int x, int y, View view) {
		Logp.v(TAG, "changePlayerPosition -------- SIZE_BEST_FIT");

		// Only margins are set here, so the view gets wrap-content size and loses any alignment
		// rule or fixed size that a size mode set.
		ViewGroup.LayoutParams params = getPlayerSizeBestFit(context, x, y);
		view.setLayoutParams(params);
	}

	public ViewGroup.LayoutParams getPlayerSizeBestFit(Context context, int x, int y) {
		RelativeLayout.LayoutParams params =
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// A coordinate of 0 or less leaves that margin at 0. For example, x=-5 and y=100 give
		// leftMargin 0 and topMargin 100.
		if (y > 0) params.topMargin = y;
		if (x > 0) params.leftMargin = x;
		Logp.d(TAG, "Y position : " + y + ", Top margin : " + params.topMargin);
		Logp.d(TAG, "X position : " + x + ", Left margin : " + params.leftMargin);

		return params;
	}
}
