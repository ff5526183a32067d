/*
 * Wraps one ExoPlayer so a stream URL can be played, and offers simple play, pause, seek and query
 * calls that return false or 0 when no player exists. The constructor records an optional start
 * position and builds the player. Start then either resumes the current URL or loads a new one
 * through initializePlayer, which picks a media source type from the URL, seeks to any saved
 * position, prepares and plays. A private listener forwards buffering, ready, end and error events
 * to an optional callback and refreshes the stored renderer indices. releasePlayer saves the track
 * parameters and the position so that a later createPlayer and initializePlayer can reuse them.
 */
package com.android.siptv.stalker_iptv.player;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.util.Logp;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.TracksInfo;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.source.rtsp.RtspMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class ExoVideoPlayer {
  private static final String TAG = ExoVideoPlayer.class.getSimpleName();
  private static final String DRM_SCHEME_EXTRA = "drm_scheme";
  private static final String DRM_LICENSE_URL_EXTRA = "drm_license_url";

  /**
   * Shared by all instances and installed as the process-wide default CookieHandler when a stream
   * is first loaded.
   */
  private static final CookieManager DEFAULT_COOKIE_MANAGER;

  static {
    DEFAULT_COOKIE_MANAGER = new CookieManager();
    // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent them.
    DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
  }

  /**
   * Resume state. It is set by the constructor or clearStartPosition and saved by
   * updateStartPosition during releasePlayer. createPlayer reads it for autoplay and
   * initializePlayer reads it for the first seek.
   */
  private boolean startAutoPlay;
  private int startItemIndex;
  private long startPosition;
  private IVideoServiceCallback mVideoServiceCallback;
  /**
   * Null before createPlayer and after releasePlayer; the public controls check it and do nothing
   * while it is null.
   */
  protected @Nullable ExoPlayer exoPlayer;
  private boolean inErrorState;
  /**
   * Kept across releases so that the next player gets the same track choices.
   */
  private DefaultTrackSelector.Parameters trackSelectionParameters;
  private DefaultTrackSelector trackSelector;
  private DrmSessionManager drmSessionManager;
  /**
   * Reset to EMPTY for each new player; the listener uses it to skip a TracksInfo it has already
   * checked.
   */
  private TracksInfo lastSeenTracksInfo;
  private Context mContext;
  private DataSource.Factory mDataSourceFactory;

  /* Renderer index per track type, -1 if none */
  private int audio_trackcount;
  private int subtitle_trackcount;
  private int video_trackcount;

  /* Play video URL */
  private String mPlayUrl = "";

  /**
   * Builds the player at once, so getExoPlayerInstance and Start work right after construction.
   * startTime is a position in milliseconds within the first media item.
   */
  public ExoVideoPlayer(Context context, DataSource.Factory dataSourceFactory, long startTime) {
      Logp.msg(TAG);
    this.mContext = context;
    mDataSourceFactory = dataSourceFactory;

      Logp.e(TAG, "Start time : " + startTime);

    // For example, startTime 30000 gives index 0 and position 30000, so the first load seeks to 30
    // s. A value of 0 or less leaves the index unset, and playback starts at the default position.
    if(startTime > 0){
        startAutoPlay = true;
        startItemIndex = 0;
        startPosition = startTime;
    }else {
        clearStartPosition();
    }
    // Must be built before createPlayer, which applies it to the new player.
    trackSelectionParameters =
            new DefaultTrackSelector.ParametersBuilder(this.mContext).build();
    createPlayer();

  }

  /**
   * Returns at once while a player exists, so the getters and initializePlayer can call it freely.
   * After releasePlayer it builds a fresh player with a new track selector.
   */
  public void createPlayer() {
    /* Initial - mediaSource builder */
    DefaultMediaSourceFactory mediaSourceFactory;
    RenderersFactory renderersFactory;

    if(exoPlayer != null){
       return;
    }else {
        Logp.e(TAG, "createPlayer - exoPlayer created !");
    }
    boolean preferExtensionDecoders = true;
    drmSessionManager = DrmSessionManager.DRM_UNSUPPORTED;
    renderersFactory = ExoUtil.buildRenderersFactory(mContext, preferExtensionDecoders);
    mediaSourceFactory =
            new DefaultMediaSourceFactory(mDataSourceFactory);
    // Kept in a field so that getSelectorInstance, the mapped-track queries and the EventLogger
    // all use the selector the player was built with.
    trackSelector = new DefaultTrackSelector(mContext);
    lastSeenTracksInfo = TracksInfo.EMPTY;
    exoPlayer =
            new ExoPlayer.Builder(mContext)
                    .setRenderersFactory(renderersFactory)
                    .setMediaSourceFactory(mediaSourceFactory)
                    .setTrackSelector(trackSelector)
                    .build();
    // Applies the parameters saved by a previous releasePlayer, or the defaults from the
    // constructor.
    exoPlayer.setTrackSelectionParameters(trackSelectionParameters);
    // Each new player gets its own listener, an inner class that reads and updates this wrapper's
    // fields directly.
    exoPlayer.addListener(new PlayerEventListener());
    exoPlayer.addAnalyticsListener(new EventLogger(trackSelector));
    // With handleAudioFocus set to true, the player requests audio focus itself and reacts when
    // focus is lost.
    exoPlayer.setAudioAttributes(AudioAttributes.DEFAULT, /* handleAudioFocus= */ true);
    // True after clearStartPosition or a positive startTime; after a release it is whatever
    // playWhenReady was at that moment.
    exoPlayer.setPlayWhenReady(startAutoPlay);
  }

  public void releasePlayer(){
    if(exoPlayer != null){
      // Both saves read from the live player, so they must run before release and before the field
      // is set to null.
      updateTrackSelectorParameters();
      updateStartPosition();
      exoPlayer.release();
      exoPlayer = null;
    }
  }

  /**
   * Always returns 0, and does nothing when no player exists. playWhenReady is set first so that
   * repeating the current URL resumes a paused stream without reloading. The comparison ignores
   * case, and an empty mPlayUrl, meaning nothing has been loaded yet, always loads.
   */
  public int Start(String url){
      Logp.msg(TAG);
      Logp.d(TAG, "Start ==> mPlayUrl is : " + mPlayUrl);
      Logp.d(TAG, "Start ==> url : " + url);
      if (exoPlayer != null) {
          exoPlayer.setPlayWhenReady(true);
          // Do not 'startPlayTV' with the same channel, prevent unnecessary work !
          if (!mPlayUrl.isEmpty() && mPlayUrl.equalsIgnoreCase(url)) {
              Logp.d(TAG, "Start ==> Same url, just play resume !");
          } else {
              Logp.d(TAG, "Start ==> mPlayUrl is empty : " + mPlayUrl.isEmpty() + ", is equal : " + mPlayUrl.equalsIgnoreCase(url));
              startPlayTV(url);
          }
      }
      return 0;
  }

  public boolean isPlaying() {
      if (exoPlayer == null) {
          Logp.d(TAG, "isPlaying => fail");
          return false;
      }
      boolean result = exoPlayer.isPlaying();
      Logp.i(TAG, "isPlaying => playing : " + result);

      return result;
    }

  public synchronized boolean isReleased() {
      if (exoPlayer == null) {
          Logp.d(TAG, "isReleased => fail");
          return false;
      }

      return true;
    }

  public boolean isSeekable() {
      if (exoPlayer == null) {
          Logp.d(TAG, "isSeekable => fail");
          return false;
      }

      return true;
    }

  public boolean play() {
      if (exoPlayer == null) {
          Logp.e(TAG, "play  => fail");
          return false;
      }

      exoPlayer.setPlayWhenReady(true);
      Logp.i(TAG, "play => success : ");

      return true;
    }

  /**
   * Unlike releasePlayer, this keeps the instance, so exoPlayer stays non-null.
   */
  public boolean stop() {
      if (exoPlayer == null) {
          return false;
      }

      exoPlayer.stop();

      Logp.i(TAG, "stop => success : ");

      return true;
    }

  public boolean pause() {
      if (exoPlayer == null) {
          Logp.e(TAG, "pause  => fail");
          return false;
      }

      exoPlayer.setPlayWhenReady(false);
      Logp.i(TAG, "pause => success : ");

      return true;
    }

  /**
   * Content duration in milliseconds; ExoPlayer reports C.TIME_UNSET when it is unknown, as it is
   * for many live streams.
   */
  public long getLength() {
      if (exoPlayer == null) {
          Logp.d(TAG, "getLength  => fail");
          return 0;
      }

      return exoPlayer.getContentDuration();
    }

  public long getTime() {
      if (exoPlayer == null) {
          Logp.d(TAG, "getTime  => fail");
          return 0;
      }

      return exoPlayer.getCurrentPosition();
    }

  /**
   * Seeks within the current media item; ms is a position in milliseconds.
   */
  public boolean setTime(long ms) {
      if (exoPlayer == null) {
          Logp.d(TAG, "setTime  => fail");
          return false;
      }
      exoPlayer.seekTo(ms);

      return true;
    }

  private void updateTrackSelectorParameters() {
    if (exoPlayer != null) {
      // Copied so that the next createPlayer applies the same parameters.
      trackSelectionParameters =
              (DefaultTrackSelector.Parameters) exoPlayer.getTrackSelectionParameters();
    }
  }

  private void updateStartPosition() {
    if (exoPlayer != null) {
      startAutoPlay = exoPlayer.getPlayWhenReady();
      startItemIndex = exoPlayer.getCurrentMediaItemIndex();
      // Clamped so that a negative content position is saved as 0.
      startPosition = Math.max(0, exoPlayer.getContentPosition());
    }
  }

  /**
   * An unset index makes initializePlayer skip the seek and reset the position to the stream's
   * default.
   */
  protected void clearStartPosition() {
    startAutoPlay = true;
    startItemIndex = C.INDEX_UNSET;
    startPosition = C.TIME_UNSET;
  }

  /**
   * Recreates the player if it was released, so callers get the instance this wrapper controls.
   */
  public ExoPlayer getExoPlayerInstance() {
      Logp.e(TAG, "getExoPlayerInstance - invoked !");
    createPlayer();
    return exoPlayer;
  }

  public DefaultTrackSelector getSelectorInstance() {
      Logp.e(TAG, "getSelectorInstance - invoked !");
    createPlayer();
    return trackSelector;
  }

  /**
   * Returns -1 only when no player could be created, and 0 otherwise; startPlayTV ignores the
   * result.
   */
  private int initializePlayer(String videoURL) {
    createPlayer();

    Logp.e(TAG, "video url : " + videoURL);
    if (exoPlayer == null) {
        Logp.e(TAG,"Player not initialized " + videoURL);
        return -1;
    }

    // The type is inferred from the URL alone, with no extension override.
    MediaSource mediaSource = buildMediaSource(Uri.parse(videoURL), null);

    // Installed before prepare so that loading starts with it in place; the check avoids setting
    // the same default again.
    if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
      CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
    }

    // The seek runs before setMediaSource, and in that case resetPosition is false so the seek is
    // kept. For example, index 0 with position 30000 starts playback at 30 s. With an unset index,
    // resetPosition is true and no seek happens.
    if (startItemIndex != C.INDEX_UNSET) {
        Logp.e(TAG,"Seek to ==========> " + startPosition);
        exoPlayer.seekTo(startItemIndex, startPosition);
    }

    exoPlayer.setMediaSource(mediaSource, /* resetPosition= */ startItemIndex == C.INDEX_UNSET);
    exoPlayer.prepare();
    exoPlayer.play();

    // The listener calls this again on buffering and ready, once tracks have been selected.
    updateTrackinfo();
    inErrorState = false;
    // mPlayUrl is recorded only on this path, after prepare and play were issued. An early return
    // leaves the previous URL in place for Start and for the error reload.
    mPlayUrl = videoURL;

    return 0;
  }

  /**
   * Synchronized on this instance, the same lock that isReleased uses.
   */
  private synchronized void startPlayTV(final String url) {
      Logp.d(TAG,"startPlayTV : valid url : " + url);
      initializePlayer(url);
  }


  /**
   * ExoPlayer returns null here until tracks have been selected for the current media.
   */
  public MappingTrackSelector.MappedTrackInfo getCurrentMappedTrackInfo() {
    return trackSelector.getCurrentMappedTrackInfo();
  }

  //--------------------------------------------------------------------------------------------------------
  // Audio tracks
  public void setAudioTrack(int pos) {
  }

  public void showAudioSelectionDialog(String title) {
  }

  //--------------------------------------------------------------------------------------------------------
  // Subtitle
  public void setSubtitleTrack(int pos) {
  }

  public void showSubtitleSelectionDialog(String title) {
  }

  //------------------------------------------------------------------------------------------------
  public interface IVideoServiceCallback {
    void onLayoutChange(int player_width, int player_height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
    void onMediaPlaying();
    void onMediaFinish();
    void onEncounterError();
    void onBufferingStart();
    void onBufferingFinish();
  }

    /**
     * May be null; the listener checks for null before every callback.
     */
    public void setVideoServiceCallback(IVideoServiceCallback mediaPlayerCallback) {
        mVideoServiceCallback = mediaPlayerCallback;
    }

  //--------------------------------------------------------------------------------------------------------
  // For play Video
  private MediaSource buildMediaSource(Uri uri) {
    return buildMediaSource(uri, null);
  }

  /**
   * Chooses a source factory from the inferred content type. A .mpd path gives DASH, .m3u8 gives
   * HLS, .ism gives SmoothStreaming and an rtsp scheme gives RTSP; anything else falls back to
   * progressive.
   */
  private MediaSource buildMediaSource(Uri uri, @Nullable String overrideExtension) {
    int type = Util.inferContentType(uri, overrideExtension);
    Logp.d(TAG,"===============================> " + type);
    switch (type) {
      case C.TYPE_DASH:
        return new DashMediaSource.Factory(mDataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri));
      case C.TYPE_SS:
        return new SsMediaSource.Factory(mDataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri));
      case C.TYPE_HLS:
        return new HlsMediaSource.Factory(mDataSourceFactory)
                .setPlaylistParserFactory(new DefaultHlsPlaylistParserFactory())
                .createMediaSource(MediaItem.fromUri(uri));
      case C.TYPE_RTSP:
        // RTSP is built without mDataSourceFactory and is forced to carry RTP over TCP instead of
        // UDP.
        RtspMediaSource.Factory factory = new RtspMediaSource.Factory();
        factory.setForceUseRtpTcp(true);
        return factory.createMediaSource(MediaItem.fromUri(uri));
      case C.TYPE_OTHER:
      default:
        return new ProgressiveMediaSource.Factory(mDataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri));
    }
  }

  private boolean isBehindLiveWindow(ExoPlaybackException e) {
    if (e.type != ExoPlaybackException.TYPE_SOURCE) {
      return false;
    }
    Throwable cause = e.getSourceException();
    while (cause != null) {
      if (cause instanceof BehindLiveWindowException) {
        return true;
      }
      cause = cause.getCause();
    }
    return false;
  }

  /**
   * Stores a renderer index, not a count, for each of audio, video and text. All three are reset
   * to -1 first, so a type with no tracks, or no mapping yet, reports -1. Renderers without track
   * groups are skipped, and if several renderers share a type the highest index wins. For
   * renderers [video, audio, text] with tracks only for video and audio, the result is video 0,
   * audio 1, subtitle -1.
   */
  private void updateTrackinfo(){
      audio_trackcount = -1;
      video_trackcount = -1;
      subtitle_trackcount = -1;

    if (exoPlayer == null) {
      return;
    }
    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
    if (mappedTrackInfo == null) {
      return;
    }

      for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
          TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
          if (trackGroups.length == 0) {
              continue;
          }

          switch (exoPlayer.getRendererType(rendererIndex)) {
              case C.TRACK_TYPE_AUDIO:
                  audio_trackcount = rendererIndex;
                  Logp.e(TAG, "Audio count : " + audio_trackcount);
                  break;
              case C.TRACK_TYPE_VIDEO:
                  video_trackcount = rendererIndex;
                  Logp.e(TAG, "Video count : " + video_trackcount);
                  break;
              case C.TRACK_TYPE_TEXT:
                  subtitle_trackcount = rendererIndex;
                  Logp.e(TAG, "Subtitle count : " + subtitle_trackcount);
                  break;
              default:
                  break;
          }
      }
  }

  /**
   * Returns the text renderer index recorded by updateTrackinfo, or -1 when none has tracks.
   */
  public int getSpuTracksCount() {
      return subtitle_trackcount;
    }

  /**
   * Returns the audio renderer index in the same way, or -1.
   */
  public int getAudioTracksCount() {
      return  audio_trackcount;
    }

  //--------------------------------------------------------------------------------------------------------
  // Inner class
  private class PlayerEventListener implements Player.Listener  {
    @Override
    public void onPlaybackStateChanged(int playbackState) {
      Logp.e(TAG,", playbackState : " + playbackState);
      // STATE_IDLE is not forwarded to the callback.
      switch (playbackState) {
          case Player.STATE_BUFFERING:
              updateTrackinfo();
              if (mVideoServiceCallback != null) {
                  mVideoServiceCallback.onBufferingStart();
              }
          break;
          case Player.STATE_READY:
              updateTrackinfo();
              if (mVideoServiceCallback != null) {
                  mVideoServiceCallback.onMediaPlaying();
              }
              break;
          case Player.STATE_ENDED:
              if (mVideoServiceCallback != null) {
                  mVideoServiceCallback.onMediaFinish();
              }
              break;
      }
    }

    @Override
    public void onPlayerError(PlaybackException e) {
        Logp.e(TAG,"onPlayerError - " + e.getErrorCodeName());
        // 1002: behind live window, restart the stream
        if (e.errorCode == 1002){
            // The reload goes through initializePlayer, which seeks again to the saved start
            // position if one is set.
            initializePlayer(mPlayUrl);
        } else{
            // Other errors refresh the track indices before the callback is told.
            updateTrackinfo();
            if (mVideoServiceCallback != null) {
                mVideoServiceCallback.onEncounterError();
            }
        }
    }

    @Override
    public void onTracksInfoChanged(TracksInfo tracksInfo) {
        // Identity check only; an equal but distinct object is checked again.
        if(tracksInfo == lastSeenTracksInfo) {
            return;
        }
      // isTypeSupportedOrEmpty is false only when tracks of that type exist and none can be
      // played, so a stream with no video track shows no toast.
      if (!tracksInfo.isTypeSupportedOrEmpty(C.TRACK_TYPE_VIDEO)) {
          Logp.showToast(mContext, mContext.getString(R.string.error_unsupported_video));
      }
      if (!tracksInfo.isTypeSupportedOrEmpty(C.TRACK_TYPE_AUDIO)) {
          Logp.showToast(mContext, mContext.getString(R.string.error_unsupported_audio));
      }
      // Saved after both checks, so the toasts show once per distinct TracksInfo object.
      lastSeenTracksInfo = tracksInfo;
    }

  }
}
