/*
 * Abstract activity base whose player, recording, audio, subtitle and page hooks all have empty or
 * constant default bodies. Code holding a TvBaseActivity can therefore call them on any subclass,
 * and each subclass overrides only what it supports, as RecFileListActivity does for the page
 * methods.
 */
package com.android.siptv.stalker_iptv.activity;

import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

public abstract class TvBaseActivity extends AppCompatActivity 
{
	public static String TAG = TvBaseActivity.class.getSimpleName();

	protected void onDestroy() 
	{
		super.onDestroy();
	}

	public void changePlayer(int playerType) { };
	public void changePlayerSize() { };
	public void setVideoSurface(int videoSize) { };
	public int getVideoSurface() { return 0; };
	public long getRecordingTimeSec() { return 0; };
	public boolean isPlaying() { return false; };
	
	public void startPlayTV(final String channelUri) { };
	public boolean restartPlayTV() { return false; };
	public void stopPlayTV() { };

	public void showAudioDialog() { };
	public int getSoundCount() { return 0; };
	
	public void showSubtitleDialog() { }; 
	public int getSubtitleCount() { return 0; };

	public void showSelectDialog() { };
	public void showExitRecord(int videoType) { };

	public boolean onButtonRecord(final long addTime) { return false; };
	public void onResetClick() { };
	public void onApplyFavorite() { };
	public boolean isRecording() { return false; };
	/**
	 * Unlike the other boolean hooks, which default to false, this default returns true although
	 * it starts nothing.
	 */
	public boolean startRecord(boolean flag, long scheduleTime, String AudioLang) { return true; };
	public void stopRecord() { };

	public int getCurrentPage() { return 0; };
	public void setCurrentPage(int curPage, int subPage) { };
	
	/**
	 * Only defers to AppCompatActivity; subclasses that call super.dispatchKeyEvent reach the
	 * framework dispatch through here.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		return super.dispatchKeyEvent(event);
	}
}
