/*
 * Draws an EPG grid in which each row shows a channel column (logo, number, name, lock, favourite
 * and catch-up marks) and a timeline of programme cells covering EPG_TOTAL_TIME from
 * mEpgStartTime. The outer view registers itself as its own draw listener, so the base class calls
 * onDraw(Object,int) per row; that call copies the TVChannel's state into the row's inner
 * EPGItemView and triggers its redraw. The inner view's onDraw paints the channel column, lays out
 * programmes from EpgManager in getEPGInfo, then fills gaps via getNoInfoList and updateInfoText,
 * or paints one full-width "no info" cell. On the row whose tag is 3, the cell containing
 * epgCurCenterTime gets a yellow box and is reported to the ItemFocusedListener. Icons are decoded
 * once into a static map shared by every instance.
 */
package com.android.siptv.stalker_iptv.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.define.ChannelEpg;
import com.android.siptv.stalker_iptv.define.Epg;
import com.android.siptv.stalker_iptv.define.TVChannel;
import com.android.siptv.stalker_iptv.portal.PortalManager;
import com.android.siptv.stalker_iptv.util.Dates;
import com.android.siptv.stalker_iptv.util.EpgManager;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Prefer;
import com.android.siptv.stalker_iptv.util.ServerManager;
import com.android.siptv.stalker_iptv.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements ListBoxDrawListener itself; its fields mEpgStartTime, epgCurCenterTime and the
 * listener are read by every inner row view, since EPGItemView below is a non-static inner class.
 */
public class EPGListView extends com.android.siptv.stalker_iptv.widget.EPGItemView
        implements com.android.siptv.stalker_iptv.widget.EPGItemView.ListBoxDrawListener {
    private static final String TAG = EPGListView.class.getSimpleName();
    /**
     * Inset, in layout units, between a cell's edges and the yellow focus box drawn over it.
     */
    public static final int EPG_SELECTED_BOX_MARGIN = 1;
    /**
     * Right end, in layout units, of the top divider drawn over the programme area on row 0.
     */
    private static final int EPG_SCREEN_WIDTH = 1280;
    /**
     * Timeline x origin: programme cells start right after the channel column, which is also 275
     * units wide.
     */
    public static final int EPG_DEFAULT_MARGIN_LEFT = 275;

    /**
     * Sizes are in layout units and pass through getDensity before reaching a Paint.
     */
    public static final int TEXT_SIZE_CHANNEL_LIST = 20;
    public static final int TEXT_SIZE_EPG_INFO = 20;
    public static final int TEXT_SIZE_EPG_SELECTED_INFO = 24;

    //Channel panel color value
    private static final int DIVIDER_COLOR = 0xFFFFFFFF;
    /**
     * Width of the channel column; the column background runs from 0 to this value, less PADDING_W
     * on each side.
     */
    private static final int CHANNEL_SECTION_WIDTH = 275;
    private static final int CHANNEL_CELL_BACKGROUND_COLOR = 0xFF000000;
    private static final int CHANNEL_DIVIDER_COLOR = 0xFFFFFFFF;

    //cell background color value
    private static final int SELECTED_CELL_BACKGROUND_COLOR = 0xFFFFE400;
    /**
     * These ARGB values are white at low alpha (0x0f or 0x1f), so cells only lightly tint what
     * lies under them, including a focus box painted earlier.
     */
    private static final int CURRENT_CELL_BACKGROUND_COLOR = 0x0fffffff;
    private static final int NORMAL_CELL_BACKGROUND_COLOR = 0x0fffffff;
    private static final int CURRENT_CHANNEL_CELL_BACKGROUND_COLOR = 0x1fffffff;
    private static final int NORMAL_CELL_BACKGROUND_COLOR3 = 0x0fffffff;
    private static final int ARCHIVE_COLOR = 0x1fffffff;
    private static final int NORMAL_CELL_BACKGROUND_COLOR2 = 0x0fffffff;

    /**
     * Semi-transparent light grey, the default colour for channel and programme text.
     */
    private static final int MARK_COLOR = 0x66EEEEEE;

    //cell text color value
    private static final int FOCUS_CELL_TEXT_COLOR = 0xFF000000;
    private static final int CURRENT_CELL_TEXT_COLOR = 0xFFFFFFFF;
    private static final int CURRENT_CHANNEL_TEXT_COLOR = 0xFFFFFFFF;
    private static final int LIVE_CELL_TEXT_COLOR = 0xFFFFFFFF;
    private static final int LIVE_CHANNEL_TEXT_COLOR = 0xFFFFE400;

    /**
     * x position, in layout units, of the catch-up icon inside the channel column.
     */
    private static final int CHANNEL_SECTION_CATCHUP_OFFSET = 243;

    /**
     * Corner radius, in pixels, used by fillCellBackgroundColor for every cell background.
     */
    private static final int RADIUS = 10;
    /**
     * Used both as raw pixels added to scaled values and inside getDensity calls, depending on the
     * draw call.
     */
    private static final int PADDING_W = 2;
    private static final int PADDING_H = 2;
    private int mTvRadioType = 0;

    /**
     * Returned by getViewMaxCount so the base class knows how many row views to create.
     */
    protected final int VIEW_MAX_COUNT = 7;

    public static final int NUM_ROW_PER_PAGE = 7;
    /**
     * 9,000,000 ms, that is 150 minutes of programme time across the visible timeline.
     */
    public static final long EPG_TOTAL_TIME = 9000000L;
    /**
     * Pixel-independent width of the timeline: one unit is 9,000,000 / 1005, about 8,955 ms, so
     * one minute is about 6.7 units and one hour about 402 units.
     */
    public static final int EPG_TOTAL_LENGTH = 1005;

    /**
     * getEPGInfo skips any programme that ends within this minute after the window start, so a
     * sliver at the left edge is never drawn.
     */
    public static final long EPG_EDGE_MARGIN = 1 * 60 * 1000; // 1 minute margin

    /**
     * Instant whose containing cell on the current row gets the focus box; it is compared directly
     * with absolute programme timestamps, so callers set it with setEPGCurrCenterTime before rows
     * are drawn.
     */
    private long epgCurCenterTime = 4140000L;
    /**
     * Left edge of the timeline in epoch ms; pushed into each row view by setEPGStartTime before
     * it draws.
     */
    private long mEpgStartTime = 0;

    /**
     * Keys for getCommonIcon and the static cache; ids with no case in getCommonIcon's switch,
     * such as icon_epg_time_b and icon_remind, resolve to null.
     */
    public static final int icon_livetv_list_hold = 2;
    public static final int icon_livetv_list_fav = 3;
    public static final int icon_livetv_list_tv_b = 5;
    public static final int icon_radio_list_b = 6;
    public static final int icon_livetv_list_tv_s = 7;
    public static final int icon_radio_list_s = 8;
    public static final int icon_epg_time_b = 9;
    public static final int icon_rec = 10;
    public static final int icon_remind = 11;
    public static final int icon_epg_tv = 12;
    public static final int icon_catch_up_small = 15;

    private static final int marginDp = 5;

    // Static HashMap to store icons ...
    private static HashMap<Integer, Bitmap> mCommonIconMap = null;

    //color of current program
    private final int curPgColor = Utils.getAppColorValue(getContext(), R.drawable.series_button_focus, Prefer.getAppColorCursor(getContext()));
    /**
     * Filled in the constructor from the portal that PortalManager reports as active for its
     * active type.
     */
    private int mPortalId = 0;

    /**
     * Receives the focused Epg, or null when the focused cell is a gap or a "no info" cell.
     */
    public interface ItemFocusedListener {
        void onItemFocused(Object obj);
    }

    private ItemFocusedListener mEpgItemFocusedListener;
    private Context mContext;

    /**
     * Registering this object as draw listener is what makes the base class call
     * onDraw(Object,int) for each visible row.
     */
    public EPGListView(Context context, ArrayList<TVChannel> channelList, long epgStartTime) {
        super(context, channelList);
        mContext = context;

        setDrawListener(this);
        mEpgStartTime = epgStartTime;

        PortalManager manager = PortalManager.getInstance(mContext);
        int type = manager.getActivePortalType();
        mPortalId = manager.getActivePortal(type);
        Logp.v(TAG, "List size >> " + channelList.size());
    }

    /**
     * Logs the date, 12-hour time and AM/PM marker of an epoch-ms value at error level, in the
     * device's default time zone; new formatters are built on every call.
     */
    protected static void printTime(String logTag, long time) {
        Date date = new Date(time);

        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        SimpleDateFormat formatter = new SimpleDateFormat("h:mm", Locale.US);
        SimpleDateFormat format3 = new SimpleDateFormat("a", Locale.US);

        Logp.e(logTag, " " + df.format(date) + " " + formatter.format(date) + " " + format3.format(date) + " ");
    }

    /**
     * Fills the rect with a solid colour and RADIUS-pixel rounded corners.
     */
    private void fillCellBackgroundColor(Canvas canvas, Rect rect, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        RectF rf = new RectF(rect);
        canvas.drawRoundRect(rf, RADIUS, RADIUS, paint);
    }

    @SuppressWarnings("deprecation")
    private Bitmap getCommonIcon(int type) {
        Bitmap common_map = getCommonIconMap(type);
        if (common_map == null) {
            switch (type) {
                case icon_livetv_list_hold:
                    common_map = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.ic_lock_hold)).getBitmap();
                    break;
                case icon_livetv_list_fav:
                    common_map = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.ic_star_on_yellow)).getBitmap();
                    break;
                case icon_livetv_list_tv_b:
                    common_map = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.tv_big_icon)).getBitmap();
                    break;
                case icon_radio_list_b:
                    common_map = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.radio_big_icon)).getBitmap();
                    break;
                case icon_livetv_list_tv_s:
                    common_map = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.tv_small_icon)).getBitmap();
                    break;
                case icon_radio_list_s:
                    common_map = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.radio_small_icon)).getBitmap();
                    break;
                case icon_rec:
                    common_map = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.recording_icon)).getBitmap();
                    break;
                case icon_epg_tv:
                    common_map = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.baseline_live_tv_white_24)).getBitmap();
                    break;
                case icon_catch_up_small:
                    common_map = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.catch_up_icon)).getBitmap();
                    break;
            }
            // Caching here means later rows and later instances share the same Bitmap objects
            // rather than decoding again.
            putCommonIconMap(type, common_map);
        }
        return common_map;
    }

    /**
     * Returns null both before the map exists and when the id was never stored or was stored as
     * null.
     */
    public static Bitmap getCommonIconMap(int type) {
        if (mCommonIconMap == null) return null;
        return mCommonIconMap.get(type);
    }

    /**
     * Creates the map on first use; a later put for the same id replaces the earlier bitmap.
     */
    public static void putCommonIconMap(int type, Bitmap bitmap) {
        if (mCommonIconMap == null)
            mCommonIconMap = new HashMap<>();

        mCommonIconMap.put(type, bitmap);
    }

    private void setArchiveIcon(EPGItemView view, boolean archiveStatus) {
        view.setArchiveIconVisibility(archiveStatus);
    }

    private void setChannel(EPGItemView view, TVChannel channel) {
        Logp.d(TAG, "setChannel => " + channel.getName());
        view.setChannel(channel);
    }

    private void setChannelName(EPGItemView view, String channel_name) {
        view.setCHName(channel_name);
    }

    private void setChannelNumber(EPGItemView view, int number) {
        // Formats with the default locale, so the digits follow the device's number format.
        view.setCHNum(String.format(Locale.getDefault(), "%d", number));
    }

    private void setFavoriteIcon(EPGItemView view, boolean favoriteStatus) {
        view.setFavoriteIconVisibility(favoriteStatus);
    }

    /**
     * Picks the logo source in this order: embedded JPEG data URI, embedded PNG data URI, http(s)
     * URL through Glide, otherwise a stock TV or radio icon sized by the row's tag. A channel with
     * no logo cancels any pending download for the row and clears the icon, so onDraw falls back
     * to getDummyIcon.
     */
    private void setIcon(final EPGItemView view, final TVChannel channel) {
        //Load icon.
        if (!channel.haslogo()) {
            Logp.v(TAG, "There is no logo >> " + channel.getName());
            Glide.with(this).clear(view.mIconTarget);
            view.setIcon((Bitmap) null);
            return;
        }

        Logp.v(TAG, "Channel >> " + channel.getName());
        String icon_url = channel.getLogourl();
        Logp.v(TAG, "download icon >> " + icon_url);
        // The prefix is stripped and the rest decoded with flags 0 (Base64.DEFAULT); malformed
        // Base64 throws IllegalArgumentException, handled below. Bytes that are not an image make
        // decodeByteArray return null, which again leads to the dummy icon.
        if (icon_url.contains("data:image/jpeg;base64,")) {
            try {
                byte[] decoded = Base64.decode(icon_url.replace("data:image/jpeg;base64,", "").getBytes(), 0);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                view.setIcon(bitmap);
            } catch (IllegalArgumentException e) {
                view.setIcon((Bitmap) null);
            }
        } else if (icon_url.contains("data:image/png;base64,")) {
            try {
                byte[] decoded = Base64.decode(icon_url.replace("data:image/png;base64,", "").getBytes(), 0);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                view.setIcon(bitmap);
            } catch (IllegalArgumentException e) {
                view.setIcon((Bitmap) null);
            }
        } else if (icon_url.startsWith("http")) {
            // tvRadioType 1 marks a radio channel here, so radio rows get the radio icon as Glide
            // placeholder and error image.
            int defImg;
            if (channel.tvRadioType() == 1)
                defImg = R.drawable.radio_small_icon;
            else
                defImg = R.drawable.tv_small_icon;
            // Rows are reused for different channels, so the earlier request on this row is
            // cancelled first; otherwise a late response for the previous channel could replace
            // the new logo.
            Glide.with(this).clear(view.mIconTarget);
            // submit() loads into a FutureTarget rather than a view; the listener stores the
            // bitmap via setIcon and returns true to mark it handled, and the row shows it on its
            // next redraw.
            view.mIconTarget = Glide.with(this)
                    .asBitmap()
                    .load(icon_url)
                    .placeholder(defImg)
                    .error(defImg)
                    .centerCrop()
                    .apply(new RequestOptions())
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            Logp.e(TAG, "EPG icon Load fail ");
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            Logp.d(TAG, "onResourceReady >> Download EPG icon ");
                            view.setIcon(resource);
                            return true;
                        }
                    })
                    .submit();
        } else {
            // The tag must be an Integer set by drawRowItemView or onDraw; unboxing a missing tag
            // would throw. Tag 3 is the current row, which gets the big icon.
            int tag = (int) view.getTag();
            if (tag == 3) {
                Logp.v(TAG, "found tag >> " + icon_url);
                // big icon for the selected row
                if (channel.tvRadioType() != 1) {
                    view.setIcon(getCommonIcon(icon_livetv_list_tv_b));
                } else {
                    view.setIcon(getCommonIcon(icon_radio_list_b));
                }
            } else {
                Logp.v(TAG, "not found tag >> " + icon_url);
                if (channel.tvRadioType() != 1) {
                    view.setIcon(getCommonIcon(icon_livetv_list_tv_s));
                } else {
                    view.setIcon(getCommonIcon(icon_radio_list_s));
                }
            }
        }
    }

    private void setLockIcon(EPGItemView view, boolean lockStatus) {
        view.setLockIconVisibility(lockStatus);
    }

    private void setPlayIcon(EPGItemView view, int id) {
        // getSelectedId comes from the base class; only the channel whose id equals it gets the
        // live colour for its number text.
        if (getSelectedId() == id) {
            view.setPlayTVIconVisibility(true);
        } else {
            view.setPlayTVIconVisibility(false);
        }
    }

    @Override
    protected int getViewMaxCount() {
        return VIEW_MAX_COUNT;
    }

    /**
     * Called by the base class for each row container, which must be a RelativeLayout; it adds a
     * fresh inner EPGItemView carrying the container's tag, the view that onDraw later fetches
     * with findViewByViewPosition.
     */
    @Override
    protected void drawRowItemView(View view) {
        int tag = (int) view.getTag();
        if (tag == 3) /* Selected view */
            view.setBackgroundColor(NORMAL_CELL_BACKGROUND_COLOR);
        else
            view.setBackgroundColor(NORMAL_CELL_BACKGROUND_COLOR);

        Logp.d(TAG, "drawRowItemView : TAG -> " + view.getTag());

        EPGItemView itemView = new EPGItemView(getContext());
        itemView.setTag(view.getTag());
        ((RelativeLayout) view).addView(itemView);
    }

    @Override
    public void onDraw(Object obj, int pos) {
        EPGItemView view;
        TVChannel channel = (TVChannel) obj;

        Logp.d(TAG, "[CATCHUP_DEBUG] EPGListView : id = " + channel.getId() + ", pos = " + pos + ", channel = ( " + channel.getChannelNum() + ")   " + channel.getName());

        // With no row views registered there is nothing to update, so the channel is only logged.
        if (getViewCount() > 0) {
            view = (EPGItemView) findViewByViewPosition(pos);
        } else {
            view = null;
            Logp.d(TAG, "EPGListView.onDraw : view is not registered !");
        }

        if (view != null) {
            setIcon(view, channel);
            setChannelNumber(view, channel.getChannelNum());
            setChannelName(view, channel.getName());
            setPlayIcon(view, channel.getIdNum());
            setLockIcon(view, channel.isLock());
            setFavoriteIcon(view, channel.getFav());
            setArchiveIcon(view, channel.isArchive());
            // The null-check branch of setEPGStartTime is not taken here; the row simply receives
            // the outer mEpgStartTime, whatever value is passed.
            setEPGStartTime(view, mEpgStartTime);
            setChannel(view, channel);
            // The tag changes only after setIcon has run, so setIcon sizes the logo by the tag the
            // view already had, while the view's onDraw reads this new one.
            view.setTag(pos);
            // draw() goes through the base class's startAnim rather than invalidate().
            view.draw();
        }
    }

    /**
     * Formats in the fixed GMT+9 zone regardless of the device time zone, e.g. epoch 0 becomes
     * 1970-01-01 09:00:00.
     */
    private static String getTimestampToDate(long mCurrentTime) {
        Date date = new Date(mCurrentTime);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        return df.format(date);
    }

    public void setEPGCurrCenterTime(long centerTime) {
        epgCurCenterTime = centerTime;
    }

    public void setEPGListener(ItemFocusedListener listener) {
        mEpgItemFocusedListener = listener;
    }

    /**
     * Two modes: a null view sets the outer start time from the argument; a non-null view receives
     * the outer field, and the argument is ignored.
     */
    public void setEPGStartTime(EPGItemView itemView, long mEpgStartTime) {
        if (itemView == null) {
            this.mEpgStartTime = mEpgStartTime;
        } else {
            itemView.setEPGStartTime(this.mEpgStartTime);
        }
    }

    /**
     * Sends KEY.OK to the base class first, then refreshes the row at the given position the same
     * way onDraw does; unlike onDraw it needs more than one registered view.
     */
    public void updateItemView(Object obj, int position) {
        EPGItemView view;
        TVChannel channel = (TVChannel) obj;

        checkKeyEvent(com.android.siptv.stalker_iptv.widget.EPGItemView.KEY.OK);

        Logp.d(TAG, "Position => " + position);
        if (getViewCount() > 1) {
            view = (EPGItemView) findViewByViewPosition(position);
        } else {
            view = null;
        }

        if (view != null) {
            setIcon(view, channel);
            setChannelNumber(view, channel.getChannelNum());
            setChannelName(view, channel.getName());
            setPlayIcon(view, channel.getIdNum());
            setLockIcon(view, channel.isLock());
            setFavoriteIcon(view, channel.getFav());
            setArchiveIcon(view, channel.isArchive());
            setEPGStartTime(view, mEpgStartTime);
            setChannel(view, channel);
            view.setTag(position);
            view.draw();
        }
    }

    /**
     * One row of the grid; it keeps its own copy of the channel's display state, and onDraw paints
     * the whole row from that state alone.
     */
    public class EPGItemView extends View {
        private final String TAG = EPGItemView.class.getSimpleName();

        /**
         * Placeholders shown until setCHName and setCHNum are called.
         */
        private String mChName = "EMPTY";
        private String mChNum = "00000";
        private Bitmap mIcon = null;
        /**
         * Handle of the pending Glide download for this row, kept so setIcon can cancel it when
         * the row is reused.
         */
        private FutureTarget<Bitmap> mIconTarget = null;
        private long mEpgStartTime = 0;
        /**
         * Reset to -1 at the start of each getEPGInfo pass, then set to the left x, in units, of
         * the last programme cell drawn.
         */
        private int mLastEpgX = -1;

        private boolean mIsArchiveStatus = false;
        private boolean mIsFavoriteStatus = false;
        private boolean mIsLockStatus = false;
        private boolean mIsPlayTVStatus = false;

        private TVChannel mLiveChannel = null;

        public EPGItemView(Context context) {
            super(context);
        }

        private void draw() {
            startAnim(this);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int miniPadding = getDensity(0);
            float left;
            float right;
            float top;
            float bottom;

            // Tag 3 marks the current row, which gets bold text, a big icon and the focus box; tag
            // 0 marks the top row, which also draws the dividers.
            int tag = (int) getTag();
            boolean isCurrentRow = tag == 3;
            boolean isNeedDivider = tag == 0;

            int bottomOf = getHeight();
            left = miniPadding + PADDING_W;
            // The column background spans from PADDING_W to the column width less PADDING_W, with
            // PADDING_H cut from top and bottom.
            right = getDensity(CHANNEL_SECTION_WIDTH) - PADDING_W;
            top = PADDING_H;
            bottom = bottomOf - PADDING_H;
            //Color of current channel
            if (isCurrentRow) {
                Paint paint = new Paint();
                paint.setColor(CURRENT_CHANNEL_CELL_BACKGROUND_COLOR);
                paint.setAntiAlias(false);
                canvas.drawRoundRect(left, top, right, bottom, 0, 0, paint);
            } else {
                canvas.drawRoundRect(left, top, right, bottom, 0, 0, getChannelColumnPaint());
            }

            Bitmap icon = mIcon;
            if (icon == null) {
                // No logo yet, or the decode failed: the stock TV or radio icon is used instead.
                icon = getDummyIcon(isCurrentRow);
            }

            int offset = isCurrentRow ? 14 : 14;
            // getCenterHorizontal(icon, bottomOf) gives the top y that centres the icon in the
            // row's height.
            canvas.drawBitmap(icon, getDensity(offset), getCenterHorizontal(icon, bottomOf), null);
            if (isNeedDivider) {
                // A PADDING_H-high line across the channel column at the top of row 0.
                canvas.drawRect(miniPadding, 0, getDensity(CHANNEL_SECTION_WIDTH), PADDING_H, getColorPaint(CHANNEL_DIVIDER_COLOR));
            }

            // Draw top divider over the EPG section. //
            if (isNeedDivider) {
                canvas.drawRect(getDensity(CHANNEL_SECTION_WIDTH), 0, getDensity(EPG_SCREEN_WIDTH), PADDING_H, getDividerPaint());
            }

            //draw channel info
            Paint channelTextPaint = getTextPaint();
            if (isCurrentRow) {
                channelTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
                channelTextPaint.setColor(CURRENT_CHANNEL_TEXT_COLOR);
            }
            // getCenterHorizontal(Paint) is negative, since ascent is negative, so this is a
            // baseline below the row's middle. Example: height 80, ascent -19 and descent 5 give
            // -7, so the baseline is 47; the number then goes at 47 + 1.5×(-7) = 36.5 and the name
            // at 47 - 1.5×(-7) = 57.5, placing the number above the name.
            double channelNumDefaultY = bottomOf / 2 - getCenterHorizontal(channelTextPaint);
            float spacing;
            if (isCurrentRow) {
                Paint boldTextPaint = getInfoTextPaint();
                boldTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
                spacing = getCenterHorizontal(boldTextPaint);
            } else {
                spacing = getCenterHorizontal(channelTextPaint);
            }
            double topOf = channelNumDefaultY - ((spacing) * 1.5);
            // The channel number of the channel matching getSelectedId() is drawn in the live
            // yellow.
            if (mIsPlayTVStatus) {
                channelTextPaint.setColor(LIVE_CHANNEL_TEXT_COLOR);
            }
            int chNumX = getDensity(86);
            canvas.drawText(mChNum, chNumX, (float) (channelNumDefaultY + ((spacing) * 1.5)), channelTextPaint);

            int startPosX;

            double channelNameDefaultY = topOf;
            // Horizontal budget for the name: 164 units on the current row and 179 on others. A
            // longer name is cut at the number of characters breakText fits into getDensity(width)
            // pixels, measured with the regular paint.
            int width = 189 - (isCurrentRow ? 25 : 10);
            startPosX = getDensity(86);
            if (getTextPaint().measureText(mChName) > width) {
                int index = getTextPaint().breakText(mChName, true, getDensity(width), null);
                canvas.drawText(mChName, 0, index, startPosX, (float) channelNameDefaultY, channelTextPaint);
                Logp.e("onDraw", "Text is too long ==> end position : " + index);
            } else {
                canvas.drawText(mChName, startPosX, (float) channelNameDefaultY, channelTextPaint);
            }

            if (mIsArchiveStatus) {
                canvas.drawBitmap(getCommonIcon(icon_catch_up_small), getDensity(CHANNEL_SECTION_CATCHUP_OFFSET), getDensity(8), null);
            }

            // Lock and favourite icons start right after the channel number text, 20 units further
            // on the current row and 5 on others; their bottoms sit 7 or 5 units above the middle,
            // and favourite follows lock with a 3-unit gap.
            int deltaH = isCurrentRow ? 20 : 5;
            startPosX = getDensity(deltaH + 86) + (int) getTextPaint().measureText(mChNum);
            int halfWay = bottomOf / 2;
            Bitmap tmp;
            if (mIsLockStatus) {
                tmp = getCommonIcon(icon_livetv_list_hold);
                canvas.drawBitmap(tmp, startPosX, halfWay - tmp.getHeight() - getDensity(isCurrentRow ? 7 : 5), null);
                startPosX += tmp.getWidth() + getDensity(3);
            }
            if (mIsFavoriteStatus) {
                tmp = getCommonIcon(icon_livetv_list_fav);
                canvas.drawBitmap(tmp, startPosX, halfWay - tmp.getHeight() - getDensity(isCurrentRow ? 7 : 5), null);
            }

            // The timeline is painted last, so programme cells lie over nothing drawn by the
            // column code.
            getEPGInfo(mLiveChannel, canvas, isCurrentRow);
        }

        /**
         * Lays out each programme of the channel that overlaps the window [mEpgStartTime,
         * mEpgStartTime + EPG_TOTAL_TIME] as a clipped cell, then hands any gaps to
         * updateInfoText. If the channel has no EPG, an empty list, or nothing that overlaps,
         * setNoInfoText fills the whole row instead.
         */
        private void getEPGInfo(TVChannel channel, Canvas canvas, boolean isCurrentRow) {
            if (channel == null) {
                Logp.d(TAG, "NO channels");
                return;
            }

            if (canvas == null) {
                Logp.d(TAG, "NO canvas");
                return;
            }

            mLastEpgX = -1;

            Logp.d(TAG, "[EPG_DEBUG] " + channel.getName() + ", channel id : " + channel.getIdNum() + ", TAG: " + isCurrentRow);
            ChannelEpg ch_epg = EpgManager.getChannelEpg(channel.getIdNum());

            if (ch_epg == null) {
                Logp.d(TAG, "[" + channel.getChannelNum() + "] No Information - " + channel.getName());
                setNoInfoText(channel, canvas, 0, -1, isCurrentRow);
                return;
            } else if (ch_epg.getEpgList().size() == 0) {
                Logp.d(TAG, "[" + channel.getChannelNum() + "] No Information - " + channel.getName());
                setNoInfoText(channel, canvas, 0, -1, isCurrentRow);
                return;
            }

            // Iterates over a copy of the list, so changes made through EpgManager meanwhile do
            // not disturb the loop.
            ArrayList<Epg> epgList = new ArrayList<>(ch_epg.getEpgList());
            long start_time = mEpgStartTime;
            long end_time = mEpgStartTime + EPG_TOTAL_TIME;

            Dates.printTime("mEpgStartTime", start_time);
            Dates.printTime("mEpgEndTime", end_time);

            // Counts the programmes actually drawn; it decides below between filling gaps and
            // drawing one full-width "no info" cell.
            int i = 0;
            long curr_time = System.currentTimeMillis();

            for (Epg info : epgList) {

                long tm_start = info.getTimeStampStartMillSec();
                long tm_end = info.getTimeStampEndMillSec();

                boolean isCatchup = info.getMarkArchive();

                // Skip EPG entries that belong to another channel
                if (info.getChannelId() != channel.getIdNum()) {
                    Logp.d(TAG, "Invalid EPG is here " + info.getName() + ", channel id : " + info.getChannelId());
                    continue;
                }

                // Keeps entries that end more than a minute after the window start and start no
                // later than its end. With a 20:00–22:30 window, 19:00–20:00:30 is dropped, while
                // 22:30–23:00 is kept but clipped below to zero width.
                if (!(tm_end > start_time + EPG_EDGE_MARGIN && tm_start <= end_time)) {
                    continue;
                }

                Logp.e(TAG, "=================================================");
                Logp.e(TAG, "[EPG_DEBUG] EPG name is  " + info.getName());
                Dates.printTime("[" + i + "] : start ", tm_start);
                Dates.printTime("[" + i + "] : end ", tm_end);

                Paint paint = new Paint();
                paint.setColor(MARK_COLOR);
                paint.setTextSize(isCurrentRow ? getDensity(TEXT_SIZE_CHANNEL_LIST) : getDensity(TEXT_SIZE_CHANNEL_LIST));
                paint.setAntiAlias(true);
                if (isCurrentRow) {
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                }

                // Clipping to the window keeps the cell inside the timeline; the unclipped
                // timestamps are still read later for the now-playing test.
                if (start_time > tm_start) {
                    Logp.d(TAG, "cut start time ");
                    tm_start = start_time;
                }

                if (end_time < tm_end) {
                    Logp.d(TAG, "cut end time ");
                    tm_end = end_time;
                }
                long interval = tm_end - tm_start;
                Logp.d(TAG, "Duration => " + interval / 1000 + " seconds ");
                // Maps time to units: with the window starting at 20:00, a 20:30–21:30 programme
                // gives x = 1,800,000 / 9,000,000 × 1005 + 275 = 476 and width = 3,600,000 /
                // 9,000,000 × 1005 = 402.
                int lastEpgX = (int) ((tm_start - start_time) / ((float) EPG_TOTAL_TIME) * EPG_TOTAL_LENGTH) + EPG_DEFAULT_MARGIN_LEFT;
                int width = (int) (interval / ((float) EPG_TOTAL_TIME) * EPG_TOTAL_LENGTH);

                Logp.e(TAG, "lastEpgX " + lastEpgX + ", mLastEpgX : " + mLastEpgX);

                int rightX = lastEpgX + width;
                if (isCurrentRow) {
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                    paint.setColor(CURRENT_CELL_TEXT_COLOR);
                    // setFocusedEPG receives the cell's left x and width; when the programme
                    // contains epgCurCenterTime it paints the yellow box and notifies the
                    // listener, and the text turns black.
                    if (setFocusedEPG(channel, info, lastEpgX, width, canvas)) {  // Draw Box
                        paint.setColor(FOCUS_CELL_TEXT_COLOR);
                        Logp.d(TAG, "setFocusedEPG !! ");
                    }
                }

                // The programme airing now on the channel matching getSelectedId() gets the TV
                // icon: 24 units wide, ending 5 units before the cell's right edge, from 25 to 5
                // units above the bottom.
                if (info.getTimeStampStartMillSec() <= curr_time
                        && info.getTimeStampEndMillSec() >= curr_time
                        && channel.getIdNum() == getSelectedId()) {
                    // selected program in playing channel
                    int dX = 5;
                    int dH = 25;
                    int nP = 24;
                    int iconX = rightX - (dX + nP);

                    int dXIcon = getDensity(iconX);
                    int dYIcon = canvas.getHeight() - getDensity(dH);
                    int dIcon = getDensity(iconX + nP);
                    int vIcon = canvas.getHeight() - getDensity(dX);
                    Bitmap bm = getCommonIcon(icon_epg_tv);
                    Logp.d(TAG, "drawBitmap selected ID ");
                    canvas.drawBitmap(bm, null, new Rect(dXIcon, dYIcon, dIcon, vIcon), null);
                }

                Logp.w(TAG, "=======================================================");
                Logp.w(TAG, "lastEpgX ==> " + lastEpgX + ", cellRight == > " + rightX);
                Logp.w(TAG, "=======================================================");

                // Background rect of the cell, inset by PADDING_W on each side and PADDING_H at
                // the top.
                int leftMargin = getDensity(lastEpgX) + PADDING_W;
                int topMargin = getDensity(PADDING_H);
                int rightMargin = getDensity(rightX - PADDING_W);
                int bottomMargin = getDensity(canvas.getHeight() - getDensity(5));

                Rect rect = new Rect(leftMargin, topMargin, rightMargin, bottomMargin);
                // Left inset of the title; it grows by 46 when a catch-up icon is drawn first.
                int stcLeft = 10;

                // Background by priority: the programme airing now on the selected channel uses
                // curPgColor, then archived programmes use ARCHIVE_COLOR, then everything else the
                // normal tint.
                if (info.getTimeStampStartMillSec() <= curr_time
                        && info.getTimeStampEndMillSec() >= curr_time
                        && channel.getIdNum() == getSelectedId()) {
                    // selected program in playing channel
                    paint.setColor(CURRENT_CELL_TEXT_COLOR);
                    fillCellBackgroundColor(canvas, rect, curPgColor);
                } else if (isCatchup) {
                    fillCellBackgroundColor(canvas, rect, ARCHIVE_COLOR);
                    // The catch-up icon, 36 pixels square at y 18, is drawn only in cells wider
                    // than 40 units so it does not crowd narrow ones.
                    if (width > 40) {
                        int disX = 20;
                        Bitmap bitc = getCommonIcon(icon_catch_up_small);
                        canvas.drawBitmap(bitc, null, new Rect(getDensity(lastEpgX) + disX, 18, getDensity(lastEpgX) + disX + 36, 18 + 36), null);
                        stcLeft += 46;
                    }
                } else {
                    fillCellBackgroundColor(canvas, rect, NORMAL_CELL_BACKGROUND_COLOR);
                }

                float measureText = paint.measureText(info.getName());
                // The remaining text budget: a 402-unit cell without the icon leaves 402 - (10 +
                // 20) = 372 units, cut with breakText when the title is wider.
                width -= stcLeft + 20;
                int startPosX = getDensity(lastEpgX) + stcLeft;
                int startPosY = canvas.getHeight() / 2 - getDensity((int) getCenterHorizontal(paint));

                if (measureText > width) {
                    int index = paint.breakText(info.getName(), true, getDensity(width), null);
                    canvas.drawText(info.getName(), 0, index, startPosX, startPosY, paint);
                    Logp.i(TAG, "TEXT => " + info.getName());
                } else {
                    canvas.drawText(info.getName(), startPosX, startPosY, paint);
                    Logp.i(TAG, "TEXT => " + info.getName());
                }

                mLastEpgX = lastEpgX;
                Logp.e(TAG, "measureText : " + measureText + ", cellWidth : " + width + ", mLastEpgX : " + mLastEpgX);

                i++;
            }
            // Nothing drawn means the window holds no programme of this channel, so the whole row
            // becomes one "no info" cell.
            if (i == 0) {
                setNoInfoText(channel, canvas, 0, -1, isCurrentRow);
            } else {
                updateInfoText(channel, canvas, isCurrentRow);
            }
        }

        /**
         * Stock TV or radio icon scaled to at most 56 units on the current row and 46 elsewhere;
         * it falls back to TV when no channel is set yet.
         */
        private Bitmap getDummyIcon(boolean isCurrentRow) {
            if (isCurrentRow) {
                int type = (mLiveChannel == null || mLiveChannel.tvRadioType() != 1) ? icon_livetv_list_tv_b : icon_radio_list_b;
                return parserIcon(getCommonIcon(type), getDensity(56));
            } else {
                int type = (mLiveChannel == null || mLiveChannel.tvRadioType() != 1) ? icon_livetv_list_tv_s : icon_radio_list_s;
                return parserIcon(getCommonIcon(type), getDensity(46));
            }
        }

        private Paint getDividerPaint() {
            Paint paint = new Paint();
            paint.setColor(DIVIDER_COLOR);
            paint.setAntiAlias(false);
            return paint;
        }

        private Paint getColorPaint(int color) {
            Paint paint = new Paint();
            paint.setColor(color);
            paint.setAntiAlias(false);
            return paint;
        }

        private Paint getChannelColumnPaint() {
            Paint paint = new Paint();
            paint.setColor(CHANNEL_CELL_BACKGROUND_COLOR);
            paint.setAntiAlias(false);
            return paint;
        }

        /**
         * Half of ascent plus descent, negative for usual fonts; subtracting it from a middle y
         * gives a baseline that centres the text vertically.
         */
        private float getCenterHorizontal(Paint txtPaint) {
            return (txtPaint.descent() + txtPaint.ascent()) / 2;
        }

        /**
         * Top y that centres the bitmap in the given height, using integer halves.
         */
        private int getCenterHorizontal(Bitmap bitmap, int height) {
            return height / 2 - bitmap.getHeight() / 2;
        }

        /**
         * Bold 25-unit paint; in onDraw it serves only to measure the line spacing on the current
         * row.
         */
        private Paint getInfoTextPaint() {
            Paint paint = new Paint();
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextSize(getDensity(25));
            paint.setAntiAlias(true);
            return paint;
        }

        private Paint getTextPaint() {
            Paint paint = new Paint();
            paint.setColor(MARK_COLOR);
            paint.setTextSize(getDensity(TEXT_SIZE_EPG_INFO));
            paint.setAntiAlias(true);
            return paint;
        }

        public void setArchiveIconVisibility(boolean value) {
            mIsArchiveStatus = value;
        }

        /**
         * An empty name is replaced with the no_info string; the argument must be non-null.
         */
        public void setCHName(String name) {
            mChName = (name.isEmpty()) ? getResources().getString(R.string.no_info) : name;
        }

        public void setCHNum(String num) {
            mChNum = (num.isEmpty()) ? "00000" : num;
        }

        public void setChannel(TVChannel channel) {
            Logp.e(TAG, "====================================");
            Logp.d(TAG, "setChannel ===> " + channel.getName() + " " + channel.getChannelNum());
            Logp.e(TAG, "====================================");
            mLiveChannel = channel;
        }

        public void setEPGStartTime(long StartTime) {
            mEpgStartTime = StartTime;
        }

        public void setFavoriteIconVisibility(boolean value) {
            mIsFavoriteStatus = value;
        }

        /**
         * The resource must be a BitmapDrawable for the cast; the bitmap is scaled like
         * setIcon(Bitmap).
         */
        public void setIcon(int resId) {
            int tag = (int) getTag();
            boolean isCurrentRow = tag == 3;
            BitmapDrawable img = (BitmapDrawable) getResources().getDrawable(resId);
            if (isCurrentRow) {
                mIcon = parserIcon(img.getBitmap(), getDensity(56));
            } else {
                mIcon = parserIcon(img.getBitmap(), getDensity(46));
            }
        }

        /**
         * Scales to at most 56 units on the current row and 46 on others; a null bitmap leaves
         * mIcon null, so onDraw uses getDummyIcon.
         */
        public void setIcon(Bitmap bitmap) {
            int tag = (int) getTag();
            boolean isCurrentRow = tag == 3;
            if (isCurrentRow) {
                mIcon = parserIcon(bitmap, getDensity(56));
            } else {
                mIcon = parserIcon(bitmap, getDensity(46));
            }
        }

        public void setLockIconVisibility(boolean value) {
            mIsLockStatus = value;
        }

        public void setPlayTVIconVisibility(boolean value) {
            mIsPlayTVStatus = value;
        }

        /**
         * Inverse of the time-to-unit mapping in long arithmetic: 1005 units give 9,000,000 ms,
         * and 100 units give 900,000,000 / 1005 = 895,522 ms.
         */
        private long getDurationFromWidth(int width) {
            return (width * EPG_TOTAL_TIME / EPG_TOTAL_LENGTH);
        }

        /**
         * Unit offset to epoch ms: x 0 is mEpgStartTime and x 1005 is the window's end.
         */
        private long getStartTimeFromX(int x) {
            long xTime = x * EPG_TOTAL_TIME / EPG_TOTAL_LENGTH;
            long startTime = mEpgStartTime;
            return startTime + xTime;
        }

        /**
         * Draws a "no info" cell for each gap between programmes that overlaps the window and that
         * no programme already covers; a gap holding epgCurCenterTime on the current row gets the
         * focus box and a null listener call.
         */
        private void updateInfoText(TVChannel channel, Canvas canvas, boolean isCurrentRow) {
            long curr_time = System.currentTimeMillis();
            long start_time = mEpgStartTime;

            long end_time = mEpgStartTime + EPG_TOTAL_TIME;

            if (channel == null) {
                Logp.d(TAG, "NO channels");
                return;
            }

            Logp.d(TAG, "Channel : " + channel.getName());

            ChannelEpg ch_epg = EpgManager.getChannelEpg(channel.getIdNum());

            if (ch_epg == null) {
                return;
            }

            // Gaps come from the whole EPG list, not only the window, so each gap is clipped
            // below.
            ArrayList<NoInfoType> noInfoList = getNoInfoList(channel);

            if (noInfoList == null) {
                Logp.d(TAG, "no noInfoList ! ");
                return;
            }

            Dates.printTime("Cur Time", curr_time);
            Dates.printTime("EPG Start Time", start_time);
            Dates.printTime("EPG End Time", end_time);

            gapLoop:
            for (NoInfoType item : noInfoList) {

                // A gap touching the window only at an edge is skipped, which also drops inverted
                // gaps whose end lies before the window start.
                if (item.getNoInfoEndTime() <= start_time || item.getNoInfoStartTime() >= end_time) {
                    continue;
                }

                long max_start_time = Math.max(start_time, item.getNoInfoStartTime());
                long min_end_time = Math.min(end_time, item.getNoInfoEndTime());

                Logp.e(TAG, "================================================================");

                // Skip this gap if an existing EPG already covers it
                for (Epg info : ch_epg.getEpgList()) {
                    // A gap counts as covered if some programme starts at or before the gap's
                    // clipped start and ends after it, or matches the clipped range exactly. Only
                    // that gap is skipped; later gaps in the list are still drawn.
                    if ((info.getTimeStampStartMillSec() <= max_start_time && info.getTimeStampEndMillSec() > max_start_time) || (info.getTimeStampStartMillSec() == max_start_time && info.getTimeStampEndMillSec() == min_end_time)) {
                        Logp.e(TAG, "Overlapped epg : " + info.getName());
                        Dates.printTime("START", info.getTimeStampStartMillSec());
                        Dates.printTime("END", info.getTimeStampEndMillSec());
                        continue gapLoop;
                    }
                }

                // Same mapping as getEPGInfo, but multiplied before dividing in long arithmetic: a
                // 20:00–20:15 gap in a window starting at 20:00 gives x = 275 and width =
                // 904,500,000 / 9,000,000 = 100.
                int lastEpgX = (int) ((max_start_time - start_time) * EPG_TOTAL_LENGTH / EPG_TOTAL_TIME) + EPG_DEFAULT_MARGIN_LEFT;
                int width = (int) ((min_end_time - max_start_time) * EPG_TOTAL_LENGTH / EPG_TOTAL_TIME);
                Dates.printTime("noInfo Start Time", item.getNoInfoStartTime());
                Dates.printTime("noInfo End Time", item.getNoInfoEndTime());
                Dates.printTime("MAX Start Time", max_start_time);
                Dates.printTime("MIN End Time", min_end_time);
                Logp.d(TAG, "X - Width ====> " + lastEpgX + ", " + width);

                Paint paint = new Paint();
                paint.setColor(MARK_COLOR);
                paint.setTextSize(isCurrentRow ? getDensity(TEXT_SIZE_CHANNEL_LIST) : getDensity(TEXT_SIZE_CHANNEL_LIST));
                paint.setAntiAlias(true);

                String logTag = "updateInfoText";
                Logp.w(logTag, "=======================================================");
                Logp.w(logTag, "isCurrentRow : " + isCurrentRow + ", cellLeft ==> " + lastEpgX + ", cellWidth == > " + width);
                Logp.w(logTag, "=======================================================");

                int rightX = lastEpgX + width;

                int leftMargin = getDensity(lastEpgX) + PADDING_W;
                int topMargin = getDensity(PADDING_H);
                int rightMargin = getDensity(rightX - PADDING_W);
                int bottomMargin = getDensity(canvas.getHeight() - getDensity(5));

                Rect rect = new Rect(leftMargin, topMargin, rightMargin, bottomMargin);
                fillCellBackgroundColor(canvas, rect, NORMAL_CELL_BACKGROUND_COLOR);

                // A gap that contains the current time on the selected channel gets white text.
                if (max_start_time <= curr_time && min_end_time >= curr_time && channel.getIdNum() == getSelectedId()) {
                    // selected program in playing channel
                    paint.setColor(CURRENT_CELL_TEXT_COLOR);
                }

                printTime(TAG, max_start_time);
                printTime(TAG, epgCurCenterTime);
                printTime(TAG, min_end_time);

                // The focus box spans the whole gap without inset; the listener gets null because
                // the focused slot has no Epg.
                if (isCurrentRow && max_start_time <= epgCurCenterTime && epgCurCenterTime <= min_end_time) {
                    rect = new Rect(getDensity(lastEpgX), getDensity(EPG_SELECTED_BOX_MARGIN), getDensity(rightX),
                            canvas.getHeight() - getDensity(EPG_SELECTED_BOX_MARGIN));
                    fillCellBackgroundColor(canvas, rect, SELECTED_CELL_BACKGROUND_COLOR);

                    Logp.d("updateInfoText", "Box ==> " + rect.left + ", " + rect.top + ", " + rect.right + ", " + rect.bottom);
                    Logp.e("updateInfoText", "===================================");
                    Logp.e("updateInfoText", "SELECTED_CELL_BOX_IMAGE ==> ");
                    Logp.e("updateInfoText", "===================================");

                    // Call listener
                    mEpgItemFocusedListener.onItemFocused(null);

                    paint.setColor(FOCUS_CELL_TEXT_COLOR);
                }

                // Now-playing icon for a gap: 24 units wide, ending 15 units before the gap's
                // right edge, from 25 to 5 units above the bottom.
                if (max_start_time <= curr_time && min_end_time >= curr_time && channel.getIdNum() == getSelectedId()) {
                    // selected program in playing channel
                    Logp.i(TAG, "-------------------------------------------");
                    Logp.i(TAG, "Drawing current playing event !");
                    Logp.i(TAG, "-------------------------------------------");
                    int dx = 15;
                    rightX -= dx;
                    int iw = 24;
                    int dXIcon = getDensity(rightX - iw);
                    int dYIcon = getDensity(25);
                    int dIcon = getDensity(rightX);
                    int vIcon = getDensity(5);
                    Bitmap bm = getCommonIcon(icon_epg_tv);
                    canvas.drawBitmap(bm, null, new Rect(dXIcon, canvas.getHeight() - dYIcon, dIcon, canvas.getHeight() - vIcon), null);
                }

                String no_info = getResources().getString(R.string.no_info);

                int drawPaddingX = 8;
                float drawTextWidth = ((float) paint.measureText(no_info));
                float cellWidth = getDensity(width);

                // Text wider than the cell is cut to the cell less 16 units and starts 8 units in;
                // otherwise it is centred in the cell.
                if (drawTextWidth > cellWidth) {
                    int index = paint.breakText(no_info, true, cellWidth - getDensity(16), null);
                    canvas.drawText(no_info, 0, index, getDensity(lastEpgX + drawPaddingX), canvas.getHeight() / 2 - getDensity((int) getCenterHorizontal(paint)), paint);
                } else {
                    canvas.drawText(no_info, getDensity(lastEpgX) + (cellWidth - drawTextWidth) / 2, canvas.getHeight() / 2 - getDensity((int) getCenterHorizontal(paint)), paint);
                }

                Logp.w(logTag, "TEXT : " + no_info);
            }
        }

        /**
         * Here width carries the cell's left x and height its width, as getEPGInfo passes them.
         */
        private boolean setFocusedEPG(TVChannel channel, Epg info, int width, int height, Canvas canvas) {
            if (info == null) {
                Logp.d(TAG, "Invalid EPG ");
                return false;
            }

            // The test is start < center ≤ end, so at a boundary the earlier programme wins: with
            // A 20:00–20:30, B 20:30–21:00 and center 20:30, only A is focused.
            if (!((info.getTimeStampStartMillSec() < epgCurCenterTime) && (epgCurCenterTime <= info.getTimeStampEndMillSec()))) {
                return false;
            }

            long start_time = Math.max(info.getTimeStampStartMillSec(), mEpgStartTime);
            long end_time = Math.min(info.getTimeStampEndMillSec(), mEpgStartTime + EPG_TOTAL_TIME);

            // The box is inset by EPG_SELECTED_BOX_MARGIN on all four sides of the cell.
            Rect rect = new Rect(getDensity(width + EPG_SELECTED_BOX_MARGIN), getDensity(EPG_SELECTED_BOX_MARGIN),
                    getDensity(width + height - EPG_SELECTED_BOX_MARGIN), canvas.getHeight() - getDensity(EPG_SELECTED_BOX_MARGIN));
            fillCellBackgroundColor(canvas, rect, SELECTED_CELL_BACKGROUND_COLOR);
            Dates.printTime("setFocusedEPG - center : ", epgCurCenterTime);
            // Call listener
            mEpgItemFocusedListener.onItemFocused(info);

            return true;
        }

        /**
         * Builds gaps from an EPG list assumed to be sorted by start: a leading gap from the
         * window start to the first start, a gap wherever one end differs from the next start, and
         * a trailing gap from the last end to the window end. Programmes 20:10–21:00, 21:00–21:40
         * and 21:50–22:00 in a 20:00–22:30 window give [20:00,20:10], [21:40,21:50] and
         * [22:00,22:30].
         */
        private ArrayList<NoInfoType> getNoInfoList(TVChannel channel) {
            ChannelEpg ch_epg = EpgManager.getChannelEpg(channel.getIdNum());

            if (ch_epg == null) {
                return null;
            }

            // A shallow copy; the Epg objects themselves are shared with EpgManager.
            ArrayList<Epg> list = (ArrayList) ch_epg.getEpgList().clone();

            if (list.size() == 0) {
                return null;
            }

            ArrayList<NoInfoType> nInfoList = new ArrayList<>();

            for (int i = 0; i < list.size(); i++) {

                if (i == 0) {
                    nInfoList.add(new NoInfoType(mEpgStartTime, list.get(i).getTimeStampStartMillSec()));
                    // With a single programme, both the leading and the trailing gap come from
                    // this first pass.
                    if (list.size() == 1) {
                        nInfoList.add(new NoInfoType(list.get(i).getTimeStampEndMillSec(), mEpgStartTime
                                + EPG_TOTAL_TIME));
                    }
                } else {
                    if (list.get(i).getTimeStampStartMillSec() != list.get(i - 1).getTimeStampEndMillSec()) {
                        nInfoList.add(new NoInfoType(list.get(i - 1).getTimeStampEndMillSec(), list.get(i).getTimeStampStartMillSec()));
                    }

                    if (i == list.size() - 1) {
                        nInfoList.add(new NoInfoType(list.get(i).getTimeStampEndMillSec(), mEpgStartTime + EPG_TOTAL_TIME));
                    }
                }
            }

            return nInfoList;
        }

        /**
         * Draws one "no info" cell from xPosition units into the timeline; -1 means the full
         * 1005-unit width, and any other width under 30 units draws nothing. Every caller here
         * passes 0 and -1, so the cell always covers the whole row.
         */
        private void setNoInfoText(TVChannel channel, Canvas canvas, int xPosition, int rowItemViewBox_width, boolean isCurrentRow) {
            String no_info;

            if (channel != null) {
                Logp.d(TAG, "Channel : " + channel.getName());
            } else {
                Logp.d(TAG, "NO channels");
            }

            if (rowItemViewBox_width != -1 && rowItemViewBox_width < 30)
                return;

            long curr_time = System.currentTimeMillis();

            float textSize;
            Paint paint = new Paint();
            paint.setColor(MARK_COLOR);
            if (isCurrentRow) {
                textSize = isCurrentRow ? getDensity(TEXT_SIZE_CHANNEL_LIST) : getDensity(TEXT_SIZE_CHANNEL_LIST);
            } else {
                textSize = isCurrentRow ? getDensity(TEXT_SIZE_CHANNEL_LIST) : getDensity(TEXT_SIZE_CHANNEL_LIST);
            }
            paint.setTextSize(textSize);
            paint.setAntiAlias(true);

            int width = rowItemViewBox_width;

            if (width == -1) {
                width = EPG_TOTAL_LENGTH;
            }

            // The cell's left x: the timeline offset plus the 275-unit channel column.
            int cellLeftX = xPosition + EPG_DEFAULT_MARGIN_LEFT;
            // Converts the cell back to times so it can be tested against now and against
            // epgCurCenterTime.
            long start_time = getStartTimeFromX(xPosition);
            long end_time = getDurationFromWidth(width) + start_time;

            String logTag = "setNoInfoText";
            Logp.w(logTag, "=======================================================");
            Logp.w(logTag, "isCurrentRow : " + isCurrentRow + ", xScreenPos ==> " + cellLeftX + ", xWidth == > " + width);
            Logp.w(logTag, "=======================================================");

            int rightMargin = cellLeftX + width;
            fillCellBackgroundColor(canvas,
                    new Rect(getDensity(cellLeftX) + PADDING_W, getDensity(PADDING_H),
                            getDensity(rightMargin - PADDING_W),
                            getDensity(canvas.getHeight() - getDensity(5))), NORMAL_CELL_BACKGROUND_COLOR);

            if (start_time <= curr_time && end_time >= curr_time && channel.getIdNum() == getSelectedId()) {
                // selected program in playing channel
                paint.setColor(CURRENT_CELL_TEXT_COLOR);
            }

            Logp.e(TAG, "===================================");
            printTime(TAG, start_time);
            printTime(TAG, epgCurCenterTime);
            printTime(TAG, end_time);
            Logp.e(TAG, "===================================");

            if (isCurrentRow && start_time <= epgCurCenterTime && epgCurCenterTime <= end_time) {
                // Clamps end_time to the window end; the later now-playing test uses the clamped
                // value.
                if (end_time >= (mEpgStartTime + EPG_TOTAL_TIME)) {
                    end_time = mEpgStartTime + EPG_TOTAL_TIME;
                }

                Rect rect = new Rect(getDensity(cellLeftX), getDensity(EPG_SELECTED_BOX_MARGIN),
                        getDensity(rightMargin), canvas.getHeight() - getDensity(EPG_SELECTED_BOX_MARGIN));
                fillCellBackgroundColor(canvas, rect, SELECTED_CELL_BACKGROUND_COLOR);

                Logp.e(logTag, "===================================");
                Logp.e(logTag, "SELECTED_CELL_BOX_IMAGE ==> ");
                Logp.e(logTag, "===================================");

                // Call listener
                mEpgItemFocusedListener.onItemFocused(null);
                paint.setColor(FOCUS_CELL_TEXT_COLOR);
            }

            no_info = getResources().getString(R.string.no_info);
            // 502 is about half of EPG_TOTAL_LENGTH, so the text is centred on a full-width cell.
            canvas.drawText(no_info, getDensity((int) (cellLeftX + 502 - (paint.measureText(no_info) / 2))), canvas.getHeight() / 2 - getDensity((int) getCenterHorizontal(paint)), paint);

            // Now-playing icon: 24 units wide, ending 5 units before the cell's right edge, from
            // 25 to 5 units above the bottom.
            if (start_time <= curr_time && end_time >= curr_time && channel.getIdNum() == getSelectedId()) {
                // selected program in playing channel
                int dX = 5;
                int dH = 25;
                int p = 24;
                rightMargin -= dX + p;
                int dXB = getDensity(rightMargin);
                int dYB = getDensity(dH);
                int dB = getDensity(rightMargin + p);
                int vB = getDensity(dX);
                Bitmap bt = getCommonIcon(icon_epg_tv);
                Logp.d(TAG, "drawBitmap selected ID ");
                canvas.drawBitmap(bt, null, new Rect(dXB, canvas.getHeight() - dYB, dB, canvas.getHeight() - vB), null);
            }
        }

        /**
         * Immutable pair of epoch-ms bounds for one gap; the start can lie after the end when the
         * first programme starts before the window, and updateInfoText skips such gaps.
         */
        public class NoInfoType {
            private long mNoInfoStartTime;
            private long mNoInfoEndTime;

            NoInfoType(long mNoInfoStartTime, long mNoInfoEndTime) {
                this.mNoInfoStartTime = mNoInfoStartTime;
                this.mNoInfoEndTime = mNoInfoEndTime;
            }

            public long getNoInfoEndTime() {
                return mNoInfoEndTime;
            }

            public long getNoInfoStartTime() {
                return mNoInfoStartTime;
            }

        }
    }

    /**
     * Scales the bitmap down so that neither side exceeds newSize, keeping the aspect ratio.
     *
     * @param bitmap
     * @param newSize
     * @return
     */
    private static Bitmap parserIcon(Bitmap bitmap, int newSize) {
        // Null and recycled bitmaps both give null, so callers fall back to the dummy icon.
        if (bitmap == null) {
            return null;
        } else if (bitmap.isRecycled()) {
            Logp.w(TAG, "bitmap exception!");
            return null;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // A bitmap already within the limit is returned as is, not copied.
        if (w <= newSize && h <= newSize) {
            return bitmap;
        }

        // The longer side becomes newSize: 200×100 with newSize 46 gives 46×23, and 100×200 gives
        // 23×46.
        float aspectRatio = (float) w / (float) h;

        if (aspectRatio >= 1.0f) {
            h = (int) ((float) newSize / aspectRatio);
            w = newSize;
        } else {
            w = (int) ((float) newSize * aspectRatio);
            h = newSize;
        }

        // If scaling throws, the unscaled original is returned, so the icon may be drawn larger
        // than the limit.
        try {
            return Bitmap.createScaledBitmap(bitmap, w, h, true);
        } catch (Exception e) {
            e.printStackTrace();
            Logp.w(TAG, "bitmap exception!");
            return bitmap;
        }
    }

    /**
     * Every layout-unit value in this file passes through this before it reaches the canvas.
     */
    private static int getDensity(int pixel) {
        return ServerManager.getDensity(pixel);
    }

}
