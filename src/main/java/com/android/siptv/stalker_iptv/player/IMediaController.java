/*
 * Declares what a playback controller overlay must support: showing and hiding, anchoring to a
 * view, enabling, and binding to a player control.
 */
package com.android.siptv.stalker_iptv.player;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {
    void show(int timeout);
    void show();
    void showOnce(View view);
    void hide();
    boolean isShowing();
    void setAnchorView(View view);
    void setEnabled(boolean enabled);
    void setMediaPlayer(MediaController.MediaPlayerControl player);
}
