/*
 * Inflates the channel info overlay from layout_infobar and fills it for the current channel.
 * createView must run first, because it stores the context and root view, caches every child view,
 * and chooses the button set for live or radio. showInfoBar fills the main line with logo, type
 * and group, name, number, clock, network, subtitle and sound icons, and favourite and lock marks;
 * it also hides the sub-info row and reloads the EPG list. showSubInfo hides the main-line status
 * icons and shows the sub-info row with clock, network, video size, resolution badge and fps.
 * These values come from static fields on TVListActivity and InfoHudViewHolder.
 */
package com.android.siptv.stalker_iptv.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.activity.TVListActivity;
import com.android.siptv.stalker_iptv.define.TVChannel;
import com.android.siptv.stalker_iptv.player.InfoHudViewHolder;
import com.android.siptv.stalker_iptv.util.ChannelManager;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class InfoBarView {

    private static final String TAG = "InfoBarView";

    private Context mContext;

    private View mView;

    private TextView mTvRadioInfo;
    private TextView mTvOsdChannelInfo;

    private ImageView mLogoIcon;
    private TextView mChannelNo;
    private TextView mCurrentDate;

    private View mSubTopView;
    private TextView mSubCurrentDate;
    private ImageView mSubWifiLanIcon;
    private ImageView mSubEthernetIcon;
    private TextView mSubResolution;
    private ImageView mResolutionIcon;
    private TextView mSubFps;

    private EPGInfoView mEPGInfoView;

    private ImageView mWifiLanIcon;
    private ImageView mEthernetIcon;
    private ImageView mSubtitleIcon;
    private ImageView mSoundIcon;

    private ImageView mFavoriteIcon;
    private ImageView mLockIcon;

    private TextView mJumpBtnView;
    private TextView mMenuButton;
    private TextView mRecallButton;
    private TextView mRefreshButton;
    private TextView mRightButton;

    public InfoBarView(){}

    /**
     * Inflating with a null parent means the root's own layout_ attributes are not applied, and
     * the caller must attach the returned view itself. Every field below is null until this method
     * has run.
     */
    public View createView(Context mContext, int tvradiotype) {
        this.mContext = mContext;
        View view = null;

        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        view = layoutInflater.inflate(R.layout.layout_infobar, null);

        mTvRadioInfo = (TextView) view.findViewById(R.id.osd_tvradio_info);
        mTvOsdChannelInfo = (TextView) view.findViewById(R.id.osd_channel_info);

        mLogoIcon = (ImageView) view.findViewById(R.id.osdicon);
        mChannelNo = (TextView) view.findViewById(R.id.osd_channel_no);
        mCurrentDate = (TextView) view.findViewById(R.id.info_time);

        mSubTopView = view.findViewById(R.id.subinfo_topview);
        mSubCurrentDate = (TextView) view.findViewById(R.id.subinfo_time);
        mSubWifiLanIcon = (ImageView) view.findViewById(R.id.subinfo_wifi_lan);
        mSubEthernetIcon = (ImageView) view.findViewById(R.id.subinfo_ethernet);
        mSubResolution = (TextView) view.findViewById(R.id.subinfo_resolution);
        mResolutionIcon = (ImageView) view.findViewById(R.id.subinfo_resolution_icon);
        mSubFps = (TextView) view.findViewById(R.id.subinfo_fps);

        mEPGInfoView = (EPGInfoView) view.findViewById(R.id.epg_info_layout);

        mWifiLanIcon = (ImageView) view.findViewById(R.id.info_wifi_lan);
        mEthernetIcon = (ImageView) view.findViewById(R.id.info_ethernet);
        mSubtitleIcon = (ImageView) view.findViewById(R.id.info_subtitle);
        mSoundIcon = (ImageView) view.findViewById(R.id.info_sound);

        mFavoriteIcon = (ImageView) view.findViewById(R.id.live_classic_fav);
        mLockIcon = (ImageView) view.findViewById(R.id.live_classic_lock);

        mJumpBtnView = (TextView) view.findViewById(R.id.jump_btn);
        mMenuButton = (TextView) view.findViewById(R.id.menu_btn);
        mRecallButton = (TextView) view.findViewById(R.id.recall_btn);
        mRefreshButton = (TextView) view.findViewById(R.id.refresh_btn);
        mRightButton = (TextView) view.findViewById(R.id.right_btn);

        mMenuButton.setVisibility(View.VISIBLE);

        // GONE, unlike INVISIBLE, frees the space of the right, recall and refresh buttons, so
        // radio mode shows a shorter button row.
        if(tvradiotype == 0) { //for Live
            mJumpBtnView.setText(R.string.goto_from_live);
            mRightButton.setVisibility(View.VISIBLE);
            mRecallButton.setVisibility(View.VISIBLE);
            mRefreshButton.setVisibility(View.VISIBLE);
        }
        else { //for Radio
            mJumpBtnView.setText(R.string.goto_from_radio);
            mRightButton.setVisibility(View.GONE);
            mRecallButton.setVisibility(View.GONE);
            mRefreshButton.setVisibility(View.GONE);
        }

        Logp.v(TAG, "InfoBarView => createView ------------------>");
        this.mView = view;
        return view;
    }

    /**
     * The subtitle and sound flags choose between white and black icon variants; channel must be
     * non-null because its name is logged first.
     */
    public void showInfoBar(TVChannel channel, boolean subtilte_icon, boolean sound_icon) {
        Logp.i(TAG, "showInfoBar => channel : " + channel.getName());

        // Sets the progress scale to 0–100 before the EPG list is refreshed at the end of this
        // method.
        mEPGInfoView.setMax(100);

        int tv_radio_type = channel.tvRadioType();
        int logo_size = Utils.convertDpToPixel(mContext.getApplicationContext(), 56);
        // Type 0 gets the TV icon and any other type gets the radio icon; the same drawable is
        // also Glide's fallback when loading the URL fails.
        int default_logo = (tv_radio_type == 0) ? R.drawable.tv_big_icon : R.drawable.radio_big_icon;
        String logo = channel.getLogourl();
        // A literal "null" string in any case counts as no logo, just like an empty or null URL.
        if(!TextUtils.isEmpty(logo) && !logo.equalsIgnoreCase("null")) {
            Glide.with(mContext)
                    .load(logo)
                    .error(default_logo)
                    .fitCenter()
                    .override(logo_size, logo_size)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .into(mLogoIcon);
        }
        else {
            mLogoIcon.setImageResource(default_logo);
        }

        // If getting the selected group or its name throws a NullPointerException, the group part
        // is dropped. For example, the label is then "Live TV" instead of "Live TV   Group :
        // Sports".
        String group_str = "", type_str = "";
        try {
            group_str = "   Group : ";
            group_str += ChannelManager.getSelectGroup(tv_radio_type).getGroupName();
        }
        catch (NullPointerException e) {
            e.printStackTrace();
            group_str = "";
        }
        // Only type 1 is labelled Radio; every other value, including 0, is labelled Live TV.
        if(tv_radio_type == 1) {
            type_str = "Radio";
            type_str += group_str;
        }
        else {
            type_str = "Live TV";
            type_str += group_str;
        }
        mTvRadioInfo.setText(type_str);

        mTvOsdChannelInfo.setText(channel.getName());
        mChannelNo.setText(channel.getNumber());
        mCurrentDate.setText(getCurrentDate());

        // Both network icons are hidden first, so exactly one of them ends up visible after the
        // checks below.
        mWifiLanIcon.setVisibility(View.INVISIBLE);
        mEthernetIcon.setVisibility(View.INVISIBLE);
        // Only the exact string "WIFI" selects the Wi-Fi icon. Any other connected type shows the
        // LAN icon, and no connection shows the no-internet image, both in the ethernet slot.
        String network = Utils.getNetworkType(mContext);
        if(Utils.isInternetConnect(mContext)) {
            if(network.equals("WIFI")) {
                mWifiLanIcon.setImageResource(R.drawable.infobar_wifi_icon);
                mWifiLanIcon.setVisibility(View.VISIBLE);
            }
            else {
                mEthernetIcon.setImageResource(R.drawable.infobar_lan_icon);
                mEthernetIcon.setVisibility(View.VISIBLE);
            }
        }
        else {
            mEthernetIcon.setImageResource(R.drawable.no_internet);
            mEthernetIcon.setVisibility(View.VISIBLE);
        }

        if(subtilte_icon)
            mSubtitleIcon.setImageResource(R.drawable.outline_subtitles_white_24);
        else
            mSubtitleIcon.setImageResource(R.drawable.outline_subtitles_black_24);

        if(sound_icon)
            mSoundIcon.setImageResource(R.drawable.outline_music_white_24);
        else
            mSoundIcon.setImageResource(R.drawable.outline_music_black_24);

        mCurrentDate.setVisibility(View.VISIBLE);
        mSubtitleIcon.setVisibility(View.VISIBLE);
        mSoundIcon.setVisibility(View.VISIBLE);

        mFavoriteIcon.setVisibility(channel.getFav() ? View.VISIBLE : View.INVISIBLE);
        mLockIcon.setVisibility(channel.isLock() ? View.VISIBLE : View.INVISIBLE);

        // The whole sub-info row is hidden here, so it appears only after showSubInfo or
        // updateSubInfo runs.
        mSubTopView.setVisibility(View.INVISIBLE);
        mSubCurrentDate.setVisibility(View.INVISIBLE);
        mSubWifiLanIcon.setVisibility(View.INVISIBLE);
        mSubEthernetIcon.setVisibility(View.INVISIBLE);
        mSubResolution.setVisibility(View.INVISIBLE);
        mResolutionIcon.setVisibility(View.INVISIBLE);
        mSubFps.setVisibility(View.INVISIBLE);

        // The root is made visible only after every field is filled; the EPG list is then
        // reloaded.
        mView.setVisibility(View.VISIBLE);
        updateEpgList();
    }

    public void showSubInfo() {
        mCurrentDate.setVisibility(View.INVISIBLE);
        mWifiLanIcon.setVisibility(View.INVISIBLE);
        mEthernetIcon.setVisibility(View.INVISIBLE);
        mFavoriteIcon.setVisibility(View.INVISIBLE);
        mLockIcon.setVisibility(View.INVISIBLE);
        mSubtitleIcon.setVisibility(View.INVISIBLE);
        mSoundIcon.setVisibility(View.INVISIBLE);

        updateSubInfo();
    }

    /**
     * Safe to call repeatedly as a refresh. For example, a visible size of 1920 by 1080 shows
     * "1920*1080", and the fps field gets "fps" appended to its value.
     */
    public void updateSubInfo() {
        mSubCurrentDate.setText(getCurrentDate());
        mSubResolution.setText(Integer.toString(TVListActivity.mVideoVisibleWidth) + "*"
                + Integer.toString(TVListActivity.mVideoVisibleHeight));
        mSubFps.setText(InfoHudViewHolder.fpsInfo + "fps");

        // The sub-info network icons are only ever made visible here; showInfoBar is the method
        // that hides them.
        String network = Utils.getNetworkType(mContext);
        if(Utils.isInternetConnect(mContext)) {
            if(network.equals("WIFI")) {
                mSubWifiLanIcon.setImageResource(R.drawable.infobar_wifi_icon);
                mSubWifiLanIcon.setVisibility(View.VISIBLE);
            }
            else {
                mSubEthernetIcon.setImageResource(R.drawable.infobar_lan_icon);
                mSubEthernetIcon.setVisibility(View.VISIBLE);
            }
        }
        else {
            mSubEthernetIcon.setImageResource(R.drawable.no_internet);
            mSubEthernetIcon.setVisibility(View.VISIBLE);
        }

        updateResolutionIcon();

        mSubTopView.setVisibility(View.VISIBLE);
        mSubCurrentDate.setVisibility(View.VISIBLE);
        mSubResolution.setVisibility(View.VISIBLE);
        mSubFps.setVisibility(View.VISIBLE);
    }

    /**
     * A height of 0 hides the badge. Otherwise the ranges are: below 720 SD, 720–1079 HD,
     * 1080–1439 FHD, 1440–2159 QHD, and 2160 or more 4K. For example, 1080 shows FHD, and a
     * negative height falls into SD.
     */
    public void updateResolutionIcon() {
        int video_h = TVListActivity.mVideoVisibleHeight;

        if(video_h == 0) {
            mResolutionIcon.setVisibility(View.INVISIBLE);
        }
        else {
            if (video_h < 720) { //SD
                mResolutionIcon.setImageResource(R.drawable.infobar_sd_icon);
            } else if (video_h >= 720 && video_h < 1080) { //HD
                mResolutionIcon.setImageResource(R.drawable.infobar_hd_icon);
            } else if (video_h >= 1080 && video_h < 1440) { //FHD
                mResolutionIcon.setImageResource(R.drawable.infobar_fhd_icon);
            } else if (video_h >= 1440 && video_h < 2160) { //WQHD
                mResolutionIcon.setImageResource(R.drawable.infobar_qhd_icon);
            } else if (video_h >= 2160) { //4K
                mResolutionIcon.setImageResource(R.drawable.infobar_4k_icon);
            } else {
                mResolutionIcon.setImageResource(R.drawable.infobar_fhd_icon);
            }
            mResolutionIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The null check also covers calls made before createView, when the field is not yet set.
     */
    public void updateEpgList() {
        if(mEPGInfoView != null) {
            mEPGInfoView.setTVEPGList();
        }
    }

    /**
     * Only moves the progress of the current programme; it does not reload the list the way
     * updateEpgList does.
     */
    public void updatePlaytime() {
        if(mEPGInfoView != null) {
            mEPGInfoView.setProgress();
        }
    }

    /**
     * Unlike showInfoBar, neither icon is hidden first, so an icon shown earlier stays visible
     * alongside the new one.
     */
    public void updateNetworkInfo() {
        String network = Utils.getNetworkType(mContext);
        if(Utils.isInternetConnect(mContext)) {
            if(network.equals("WIFI")) {
                mWifiLanIcon.setImageResource(R.drawable.infobar_wifi_icon);
                mWifiLanIcon.setVisibility(View.VISIBLE);
            }
            else {
                mEthernetIcon.setImageResource(R.drawable.infobar_lan_icon);
                mEthernetIcon.setVisibility(View.VISIBLE);
            }
        }
        else {
            mEthernetIcon.setImageResource(R.drawable.no_internet);
            mEthernetIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The pattern gives the abbreviated weekday, the day of the month and 12-hour time with AM/PM;
     * Locale.US keeps day names and AM/PM in English on any device.
     */
    private String getCurrentDate() {
        SimpleDateFormat timeFormat = new SimpleDateFormat("EEE d, h:mm a", Locale.US);
        String current_date = "";

        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        current_date = timeFormat.format(date);

        return current_date;
    }
}
