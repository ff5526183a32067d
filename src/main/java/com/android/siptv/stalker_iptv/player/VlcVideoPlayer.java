/*
 * Wraps a LibVLC MediaPlayer for IPTV playback. The constructors build one LibVLC instance and one
 * player. Start either hands a new URL to startPlayTV or resumes when the URL matches the last one
 * loaded. Native player events flow through onEventNative into an IVideoServiceCallback, and
 * attachVlcView registers this object so that video layout changes reach the same callback.
 * releasePlayer and detachVlcView(false) null both VLC fields, after which the null-checked
 * methods return false, 0 or null until createPlayer runs again; codec type 1 from Prefer turns
 * off hardware decoding and enables the buffering start/finish callbacks.
 */
package com.android.siptv.stalker_iptv.player;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceView;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.define.TVChannel;
import com.android.siptv.stalker_iptv.dialog.ButtonListDialog;
import com.android.siptv.stalker_iptv.util.ChannelManager;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Prefer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class VlcVideoPlayer implements IVLCVout.OnNewVideoLayoutListener{

    private final static String TAG = VlcVideoPlayer.class.getSimpleName();

    private Context         mContext = null;
    private LibVLC          mLibVLC = null;
    /**
     * Null before createPlayer and again after releasePlayer or a non-pausing detachVlcView; most
     * public methods check it before touching the player.
     */
    private MediaPlayer     mMediaPlayer = null;                   // VLC Object

    private IVideoServiceCallback mVideoServiceCallback;
    /**
     * URL of the media last loaded by startPlayTV. Start compares against it to choose between
     * loading new media and resuming; it starts empty, so the first Start always loads.
     */
    private String mPlayUrl = "";

    /**
     * Set by muteAudio and cleared by unMuteAudio; the TimeChanged handler reads it to know
     * whether the stream still needs unmuting.
     */
    private boolean         mMuteState;

    /**
     * Reset to false for each new stream in startPlayTV and set true by the posted runnable, so
     * later 100% buffering events for the same stream do not raise onBufferingFinish again.
     */
    private boolean         bbuffering_finish = false;

    public VlcVideoPlayer(Context context, int codectype) {
        Logp.msg(TAG);
        mContext = context;
        createPlayer(codectype);
    }

    /**
     * startPosition is in milliseconds and becomes a LibVLC start-time option in seconds.
     */
    public VlcVideoPlayer(Context context, int codectype, long startPosition)
    {
        Logp.msg(TAG);
        mContext = context;
        createPlayer(codectype, startPosition);
    }

    /**
     * Always returns 0, and exceptions are only printed. With no player nothing happens. A URL
     * differing only in letter case from mPlayUrl counts as the same and just resumes.
     */
    public int Start(String url) {
        Logp.msg(TAG);
        try
        {
            Logp.d(TAG, "Start ==> mPlayUrl is : " + mPlayUrl);
            Logp.d(TAG, "Start ==> url : " + url);

            if(mMediaPlayer != null)
            {
                if(mPlayUrl.isEmpty() || !mPlayUrl.equalsIgnoreCase(url)){
                    Logp.d(TAG, "Start ==> mPlayUrl is empty : " + mPlayUrl.isEmpty() + ", is equal : " +mPlayUrl.equalsIgnoreCase(url));
                    startPlayTV(url);
                }
                else
                {
                    Logp.d(TAG, "Start ==> Same url, just play resume !");
                    // Same media is still set on the player, so play() continues it without
                    // rebuilding a Media.
                    mMediaPlayer.play();
                }
            }
        }
        catch(Exception e)
            {
                e.printStackTrace();
            }
        return 0;
    }

    /**
     * Function to create VLC Player
     */
    public void createPlayer(int codectype)
    {
        // Passing 0 means no --start-time option is added.
        createPlayer(codectype, 0);
    }

    /**
     * Builds the LibVLC instance and player only when none exists; on a live instance the call
     * does nothing, and codectype and startPosition are ignored.
     */
    public void createPlayer(int codectype, long startPosition) {

        if(mLibVLC == null)
        {
            Logp.e(TAG, "createPlayer - VLC Object created !");
            // Set up the VLC options.
            ArrayList<String> options = new ArrayList<>();

            if( startPosition > 0L)
            {
                // Integer division truncates, e.g. 90500 ms becomes 90 and the option reads
                // "--start-time=90".
                startPosition = startPosition/1000L;
                options.add("--start-time=" + startPosition);
                Logp.e(TAG, "Start position : " + startPosition);
            }

            mLibVLC = new LibVLC(mContext, options);
            // Codec type 1 sends one HTTP user-agent string and every other value sends the other.
            if( codectype == 1){
                mLibVLC.setUserAgent("Lavf53.11.0", "http");
            }else{
                mLibVLC.setUserAgent("Lavf53.32.100", "http");
            }
            mMediaPlayer = new MediaPlayer(mLibVLC);

            // Every player event is forwarded to onEventNative, which maps the relevant ones to
            // the service callback.
            mMediaPlayer.setEventListener(new MediaPlayer.EventListener() {
                @Override
                public void onEvent(MediaPlayer.Event event) {
                    onEventNative(event);
                }
            });
        }
    }
    /**
     * Function to release VLC Player
     */
    public void releasePlayer() {
        Logp.msg(TAG);

        // Both objects are released if present and then both fields are nulled, so a later
        // createPlayer builds a fresh pair.
        if(mLibVLC != null) {
            mLibVLC.release();
        }

        if(mMediaPlayer != null) {
            mMediaPlayer.release();
        }

        mMediaPlayer = null;
        mLibVLC = null;
    }

    /**
     * Function to attach view to VLC Object
     */
    public void attachVlcView(SurfaceView surfaceView, SurfaceView subtitlesSurfaceView, int width, int height)
    {
        // Already attached views are paused and detached first, so the player can be moved to new
        // surfaces. When surfaceView is null, no window size or video view is set here before
        // attaching.
        if(mMediaPlayer != null)
        {
            Logp.e(TAG, "attachVlcView =========> width : " + width + ", height : " + height);

            IVLCVout vlcOut = mMediaPlayer.getVLCVout();
            if(vlcOut.areViewsAttached())
            {
                mMediaPlayer.pause();
                Logp.v(TAG, "attachVlcView - views detached !");
                vlcOut.detachViews();
            }
            else
            {
                Logp.v(TAG, "attachVlcView - VLC object is NULL !");
            }

            if(surfaceView != null)
            {
                Logp.e(TAG, "setWindowSize  =========> " + width + ", " + height);
                vlcOut.setWindowSize(width, height);
                vlcOut.setVideoView(surfaceView);

                if(subtitlesSurfaceView != null)
                {
                    vlcOut.setSubtitlesView(subtitlesSurfaceView);
                }
            }

            // Passing this registers the layout listener, so onNewVideoLayout starts receiving
            // size changes.
            vlcOut.attachViews(this);
            Logp.v(TAG, "attachVlcView - views attached !");
        }
    }

    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen)
    {
        // A layout with any zero dimension is dropped, so the callback only ever sees complete
        // sizes.
        if(width  == 0 ||  height ==0 || visibleWidth ==0 || visibleHeight == 0)
        {
            return;
        }

        Logp.e(TAG, "*******************************************");
        Logp.e(TAG, "Width : " + width + ", Height : " + height + ", Visible Width : " + visibleWidth + ", Visible Height : " + visibleHeight);
        Logp.e(TAG, "*******************************************");

        if(mVideoServiceCallback != null)
        {
            mVideoServiceCallback.onLayoutChange(width, height, visibleWidth, visibleHeight, sarNum, sarDen);
        }
    }

    /**
     * pause=true keeps the player and only pauses and detaches. pause=false stops, detaches and
     * releases both VLC objects, so createPlayer must run before the next playback. When no views
     * are attached nothing is done at all.
     */
    public void detachVlcView(boolean pause) {

        if(mMediaPlayer != null)
        {
            Logp.v(TAG, "detachVlcView ========= invoked");

            IVLCVout vlcOut = mMediaPlayer.getVLCVout();
            if(vlcOut.areViewsAttached())
            {
                if(pause == true)
                {
                    Logp.e(TAG, "###########################################");
                    Logp.v(TAG, "detachVlcView - views temporarily detached !");
                    Logp.e(TAG, "###########################################");
                    mMediaPlayer.pause();
                    vlcOut.detachViews();
                }
                else
                {
                    mMediaPlayer.stop();

                    Logp.v(TAG, "detachVlcView - views detached !");
                    vlcOut.detachViews();

                    mMediaPlayer.release();
                    mMediaPlayer = null;
                    mLibVLC.release();
                    mLibVLC = null;
                }
            }
            else
            {
                Logp.v(TAG, "detachVlcView - VLC object is NULL !");
            }
        }
    }

    /**
     * Mutes the device's whole music stream rather than only this player, and records the state
     * for the TimeChanged handler.
     */
    public void muteAudio() {
        mMuteState = true;
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Flags 0 means no volume UI is shown for the change.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
    }

    public void unMuteAudio() {
        mMuteState = false;
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
    }

    // Strips characters that should not appear in a file name
    private static String StringReplace(final String original) {
        // Keeps Hangul syllables, ASCII letters, digits and whitespace (plus the listed literal
        // characters), e.g. "News 24/7!" becomes "News 247".
        String replace = "[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]";
        String matched = original.replaceAll(replace, "");

        return matched;
    }
    /**
     * stop=true ends the current recording with record(null). Otherwise it records to
     * <pathDir>/Recording/<cleaned channel name>_<yyyyMMdd_HHmmss>.mp4. Returns false when there
     * is no player, and otherwise returns LibVLC's result.
     */
    public boolean record(boolean stop, String pathDir, int currentChannelIndex) {
        boolean bResult = false;
        if( mMediaPlayer != null) {
            if(stop) {
                bResult = mMediaPlayer.record(null);
                Logp.e(TAG, "record stop. result = " + bResult);
            }
            else {
                TVChannel chnnelInfo = ChannelManager.getSelectChannel(currentChannelIndex);
                Logp.e(TAG, "CHANNEL NAME : " + chnnelInfo.getName());

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                Date date = new Date();
                String strDate= sdf.format(date);
                String recordPathDir = pathDir+"/Recording";
                File fileDir = new File(recordPathDir);

                // A failed mkdirs is only logged; the record call is still made.
                if(!fileDir.exists()){
                    Logp.e(TAG, "Directory isn't existed");
                    if(fileDir.mkdirs()){
                        Logp.e(TAG, "Directory is created");
                    }
                    else{
                        Logp.e(TAG, "Directory isn't created");
                    }
                }

                String strFilePath = recordPathDir + "/"+StringReplace(chnnelInfo.getName())+"_"+ strDate + ".mp4";
                bResult = mMediaPlayer.record(strFilePath);
                // The logged path uses the raw channel name, so it can differ from the file name
                // actually passed to record.
                Logp.e(TAG, "record file path = " + recordPathDir + "/" + chnnelInfo.getName() + "_" + strDate + ".mp4");
                Logp.e(TAG, "bResult = " + bResult);
            }
        }
        return bResult;
    }

    public boolean isPlaying() {
        if(mMediaPlayer == null) {
            Logp.d(TAG, "isPlaying => fail");
            return false;
        }
        boolean playing = mMediaPlayer.isPlaying();
        Logp.i(TAG, "isPlaying => playing : " + playing);
        return playing;
    }
    /**
     * Returns false when there is no player object, including after releasePlayer has nulled it.
     */
    public synchronized boolean isReleased() {
        if(mMediaPlayer == null) {
            Logp.d(TAG, "isReleased => fail");
            return false;
        }
        return mMediaPlayer.isReleased();
    }
    public boolean isSeekable() {
        if(mMediaPlayer == null) {
            Logp.d(TAG, "isSeekable => fail");
            return false;
        }
        return mMediaPlayer.isSeekable();
    }
    /**
     * Returns false only when no player exists; true means the call was issued, not that playback
     * state changed.
     */
    public boolean play() {
        if( mMediaPlayer == null) {
            Logp.e(TAG, "play  => fail");
            return false;
        }
        mMediaPlayer.play();
        Logp.i(TAG, "play => success : ");
        return true;
    }

    public boolean stop() {
        if( mMediaPlayer == null) {
            return false;
        }
        mMediaPlayer.stop();
        Logp.i(TAG, "stop => success : ");

        return true;
    }

    public boolean pause() {
        if( mMediaPlayer == null) {
            Logp.e(TAG, "pause  => fail");
            return false;
        }
        mMediaPlayer.pause();
        Logp.i(TAG, "pause => success : ");
        return true;

    }

    /**
     * Length in milliseconds as reported by LibVLC, or 0 with no player.
     */
    public long getLength(){
        if (mMediaPlayer == null) {
            Logp.d(TAG, "getLength  => fail");
            return 0;
        }
        return mMediaPlayer.getLength();
    }

    public long getTime(){
        if( mMediaPlayer == null) {
            Logp.d(TAG, "getTime  => fail");
            return 0;
        }
        return mMediaPlayer.getTime();
    }

    /**
     * nTime is in milliseconds; false only when there is no player.
     */
    public boolean setTime(long nTime) {
        if( mMediaPlayer == null) {
            Logp.d(TAG, "setTime  => fail");
            return false;
        }
        mMediaPlayer.setTime( nTime );
        return true;
    }

    /**
     * Returns 0 after playback starts and -1 for a null URL, an unusable URL or a missing player.
     * Success sets mPlayUrl, which Start later compares against.
     */
    private synchronized int startPlayTV(String strPlayURL){
        Uri uri;
        Media media = null;
        try {
            uri = Uri.parse(strPlayURL);
        }catch (NullPointerException e){
            e.printStackTrace();
            Logp.w(TAG, "NULL URL");
            return -1;
        }

        if( uri.getScheme() != null && !uri.getScheme().isEmpty()) {
            Logp.d(TAG, "valid url : " + strPlayURL);
            media = new Media(mLibVLC, uri);
        } else {
            if (strPlayURL.indexOf("/Recording/") > -1) {
                Logp.e(TAG, "FILE Play URL >>" + strPlayURL);
                media = new Media(mLibVLC, strPlayURL);
            } else {
                Logp.e(TAG, "INVALID Play URL >>" + strPlayURL);
                return -1;
            }
        }
        // Codec type 1 disables hardware decoding outright; any other type enables and forces it.
        if(Prefer.getCodectype(mContext) == 1){
            media.setHWDecoderEnabled(false, false);
        }else{
            media.setHWDecoderEnabled(true, true);
        }
        if( mMediaPlayer == null ) {
            Logp.d(TAG, "vlc_playstart => fail");
            return -1;
        }
        mMediaPlayer.setMedia(media);
        // setMedia keeps its own reference, so the local Media is released right away.
        media.release();

        mPlayUrl = strPlayURL;

        // A new stream must report buffering completion again, so the flag is cleared before
        // playback.
        bbuffering_finish = false;
        if(Prefer.getCodectype(mContext) == 1){
            if(mVideoServiceCallback != null){
                Logp.e(TAG, "vlc_playstart => onBufferingStart !");
                mVideoServiceCallback.onBufferingStart();
            }
        }
        // Audio stays muted until a TimeChanged event passes 1000 ms, which keeps the start of
        // each stream silent.
        muteAudio();
        // Stopping before play makes the player restart with the newly set media.
        mMediaPlayer.stop();
        mMediaPlayer.play();
        return 0;

    }

    /**
     * Builds one button per subtitle track and marks the current one. Tapping another track
     * switches to it and stores the choice per channelUrl. selectedId is captured when the dialog
     * is built, so tapping the track that was current then does nothing.
     */
    public void showSubtitleSelectionDialog(String channelUrl) {
        int count = mMediaPlayer.getSpuTracksCount();
        MediaPlayer.TrackDescription[] spuTracks = mMediaPlayer.getSpuTracks();
        int selectedId = mMediaPlayer.getSpuTrack();
        ButtonListDialog dialog = new ButtonListDialog(mContext, R.string.subtitle);
        for (int i = 0; i < count; i++) {
            int trackID = spuTracks[i].id;
            boolean selected = selectedId == trackID;
            dialog.addButton(spuTracks[i].name, () -> {
                if (!(selectedId == trackID)) {
                    mMediaPlayer.setSpuTrack(trackID);
                    Prefer.setSelectedSubtitleTrack(mContext, channelUrl, trackID);
                }
            }, selected);
        }
        dialog.show();
    }

    /**
     * Same flow as the subtitle dialog, but for audio tracks and the saved audio choice.
     */
    public void showAudioSelectionDialog(String channelUrl) {
        int count = mMediaPlayer.getAudioTracksCount();
        MediaPlayer.TrackDescription[] audioTracks = mMediaPlayer.getAudioTracks();
        int selectedId = mMediaPlayer.getAudioTrack();
        ButtonListDialog dialog = new ButtonListDialog(mContext, R.string.audio);
        for (int i = 0; i < count; i++) {
            int trackID = audioTracks[i].id;
            boolean selected = selectedId == trackID;
            dialog.addButton(audioTracks[i].name, () -> {
                if (!(selectedId == trackID)) {
                    mMediaPlayer.setAudioTrack(trackID);
                    Prefer.setSelectedAudioTrack(mContext, channelUrl, trackID);
                }
            }, selected);
        }
        dialog.show();
    }


    /**
     * Function to check subtitle count
     */
    public int getSpuTracksCount()
    {
        // Returns 0 when no player exists.
        int ret = 0;
        if(mMediaPlayer != null)
        {
            ret = mMediaPlayer.getSpuTracksCount();
            Logp.v(TAG, "getSpuTracksCount ===> subtitle : "+ ret);
        }

        return ret;
    }

    /**
     * Function to set subtitle trak index(id)
     */
    public void setSubtitleTrack(int index)
    {
        // index is a LibVLC track id, not a list position; the result is only logged.
        if(mMediaPlayer != null)
        {
            boolean ret = mMediaPlayer.setSpuTrack(index);
            Logp.v(TAG, "=====> set subtitle track index: "+  index+", ret: " +ret);
        }
    }

    /**
     * Function to check audio count
     */
    public int getAudioTracksCount()
    {
        int ret = 0;
        if(mMediaPlayer != null)
        {
            ret = mMediaPlayer.getAudioTracksCount();
            Logp.v(TAG, "getAudioTracksCount ===> audio : "+ ret);
        }

        return ret;
    }

    /**
     * Function to set audio track index(id)
     */
    public void setAudioTrack(int index)
    {
        if(mMediaPlayer != null)
        {
            boolean ret = mMediaPlayer.setAudioTrack(index);
            Logp.v(TAG, "=====> set audio track index: "+  index+", ret: " +ret);
        }
    }

    /**
     * Function to get the current video track
     */
    public Media.VideoTrack getVideoTracksCount()
    {
        // Returns the current video track rather than a count, or null without a player or video;
        // changeMediaPlayerLayout relies on the null.
        Media.VideoTrack ret = null;
        if(mMediaPlayer != null)
        {
            Logp.e(TAG, "getVideoTracksCount ===> ");
            ret = mMediaPlayer.getCurrentVideoTrack();
        }

        return ret;
    }

    /**
     * Function to set size of video
     */
    public void setWindowSize(int width, int height)
    {

        Logp.e(TAG, "setWindowSize (1) =========> "+ width + ", "+height);

        if(mMediaPlayer != null)
        {
            Logp.e(TAG, "setWindowSize (2) =========> "+ width + ", "+height);
            // Tells the video output the surface size used for scaling.
            mMediaPlayer.getVLCVout().setWindowSize(width, height);
        }
    }

    /**
     * Function to set aspect ratio and scale of video
     */
    public void setScale(String aspect, float scaleFactor)
    {
        // In LibVLC a null aspect keeps the source ratio and a scale of 0 fits the video to the
        // window.
        if( mMediaPlayer != null) {
            Logp.e(TAG, "setScale ===> ratio : "+ aspect+ ", scale : " + scaleFactor);
            mMediaPlayer.setAspectRatio(aspect);
            mMediaPlayer.setScale(scaleFactor);
        }
    }

    /**
     * The callback may stay null; every call site checks it before use.
     */
    public void setVideoServiceCallback(IVideoServiceCallback iVideoServiceCallback) {
        mVideoServiceCallback = iVideoServiceCallback;
    }

    /**
     * Playing, end and error come from player events, layout from onNewVideoLayout, and buffering
     * start/finish only when codec type is 1.
     */
    public interface IVideoServiceCallback {
        void onMediaPlaying();
        void onMediaFinish();
        void onEncounterError();
        void onBufferingStart();
        void onBufferingFinish();
        void onLayoutChange(final int width, final int height, final int visibleWidth, final int visibleHeight, final int sarNum, final int sarDen);
    }

    /**
     * Only Playing, EndReached, EncounteredError, Buffering and TimeChanged have effects; every
     * other event is logged or ignored.
     */
    private void onEventNative(MediaPlayer.Event event)
    {
        switch (event.type)
        {
            case MediaPlayer.Event.ESSelected:
                Logp.e(TAG, "ESSelected");
                break;
            case MediaPlayer.Event.ESAdded:
                Logp.e(TAG, "ESAdded");
                break;
            case MediaPlayer.Event.ESDeleted:
                Logp.e(TAG, "ESDeleted");
                break;
            case MediaPlayer.Event.PositionChanged:
                break;
            case MediaPlayer.Event.Opening:
                Logp.e(TAG, "Opening");
                break;
            case MediaPlayer.Event.Playing:
                Logp.e(TAG, "Playing");
                if(mVideoServiceCallback != null){
                    mVideoServiceCallback.onMediaPlaying();
                }
                break;
            case MediaPlayer.Event.Paused:
                Logp.e(TAG, "Paused");
                break;
            case MediaPlayer.Event.Stopped:
                Logp.e(TAG, "Stopped");
                break;
            case MediaPlayer.Event.SeekableChanged:
                Logp.e(TAG, "SeekableChanged");
                break;
            case MediaPlayer.Event.PausableChanged:
                Logp.e(TAG, "PausableChanged");
                break;
            case MediaPlayer.Event.LengthChanged:
                Logp.e(TAG, "LengthChanged");
                break;
            case MediaPlayer.Event.EndReached:
                Logp.e(TAG, "EndReached");
                if(mVideoServiceCallback != null){
                    mVideoServiceCallback.onMediaFinish();
                }
                break;
            case MediaPlayer.Event.MediaChanged:
                Logp.e(TAG, "MediaChanged");
                break;
            case MediaPlayer.Event.EncounteredError:
                Logp.e(TAG, "EncounteredError");
                if(mVideoServiceCallback != null){
                    mVideoServiceCallback.onEncounterError();
                }
                break;
            case MediaPlayer.Event.Vout:
                Logp.e(TAG, "Vout");
                break;
            case MediaPlayer.Event.Buffering:
                if(Prefer.getCodectype(mContext) == 1) {
                    // Only a report of exactly 100% counts, and only until the flag is set for the
                    // current stream.
                    if (!bbuffering_finish && event.getBuffering() == 100.0) {
                        // The handler posts to the Looper of the thread running this code, with a
                        // 1 ms delay before signalling completion.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bbuffering_finish = true;
                                if(mVideoServiceCallback != null){
                                    mVideoServiceCallback.onBufferingFinish();
                                }

                            }
                        }, 1);
                    }
                }
                break;
            case MediaPlayer.Event.TimeChanged:
                // Example: a first TimeChanged at 400 ms keeps the stream muted, and one at 1040
                // ms unmutes it. Clearing mMuteState stops repeats.
                if(mMuteState && event.getTimeChanged() > 1000){
                    Logp.e(TAG, "UnMuteAudio : " + mMuteState);
                    unMuteAudio();
                }
                break;
            case MediaPlayer.Event.RecordChanged:
                Logp.e(TAG, "RecordChanged");
                break;
            default:
                Logp.e(TAG, "Unknown event : "+ event.type);
                break;
        }
    }

    /**
     * Mode 0 fits the window, 1 fills the display by scaling, 2 stretches to the display's ratio,
     * 3 and 4 force 16:9 and 4:3, and 5 shows the original size. Any other value changes nothing.
     */
    public void changeMediaPlayerLayout(int currentMediaPlayerLayout, int displayWidth, int displayHeight) {
        switch (currentMediaPlayerLayout) {
            case 0:
                setScale(null, 0f);
                break;
            case 1:
            case 2:
            {
                Media.VideoTrack mVideoTrack = getVideoTracksCount();
                if(mVideoTrack == null) {
                    return;
                }

                // orientation 5 and 6 mean the video is rotated by 90 degrees
                boolean mIsRotationEnabled = mVideoTrack.orientation == 5 || mVideoTrack.orientation == 6;

                // Example for a 1920x1080 display and a 720x576 video with SAR 16:15: vw = 768 and
                // vh = 576, so 1.78 >= 1.33 selects 1920/768 = 2.5. The width is filled and the
                // scaled height of 1440 overflows the display.
                if(currentMediaPlayerLayout == 1) {
                    int mVideoWidth = mVideoTrack.width;
                    int mVideoHeight = mVideoTrack.height;
                    if (mIsRotationEnabled) {
                        int tmp = mVideoHeight;
                        mVideoHeight = mVideoWidth;
                        mVideoWidth = tmp;
                    }

                    // The SAR product is computed in int before conversion, so the width
                    // truncates, e.g. 720*16/15 gives exactly 768.
                    float vw = mVideoTrack.sarNum != mVideoTrack.sarDen
                            ? mVideoWidth * mVideoTrack.sarNum / mVideoTrack.sarDen : mVideoWidth;
                    float vh = mVideoHeight;
                    float dw = displayWidth;
                    float dh = displayHeight;
                    setScale(null, dw / dh >= vw / vh ? dw / vw : dh / vh);
                } else {
                    // Gives an aspect string from the display, such as "1920:1080", swapped when
                    // the video is rotated.
                    setScale(mIsRotationEnabled == false ? displayWidth + ":" + displayHeight : displayHeight + ":" + displayWidth, 0f);
                }
                break;
            }
            case 3:
                setScale("16:9", 0f);
                break;
            case 4:
                setScale("4:3", 0f);
                break;
            case 5:
                setScale(null, 1.0f);
                break;
        }
    }
}
