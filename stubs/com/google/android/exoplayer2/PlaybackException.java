// Plain stand-in for ExoPlayer 2 (a renderer) used because real playback needs device codecs and surfaces; it decodes nothing.
package com.google.android.exoplayer2;

public class PlaybackException extends Exception {
    public static final int ERROR_CODE_UNSPECIFIED = 1000;
    public static final int ERROR_CODE_BEHIND_LIVE_WINDOW = 1002;
    public static final int ERROR_CODE_IO_FILE_NOT_FOUND = 2005;

    public final int errorCode;

    public PlaybackException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCodeName() {
        // Only three codes get a name here, while the library names each code it defines.
        switch (errorCode) {
            case ERROR_CODE_BEHIND_LIVE_WINDOW:
                return "ERROR_CODE_BEHIND_LIVE_WINDOW";
            case ERROR_CODE_IO_FILE_NOT_FOUND:
                return "ERROR_CODE_IO_FILE_NOT_FOUND";
            case ERROR_CODE_UNSPECIFIED:
                return "ERROR_CODE_UNSPECIFIED";
            default:
                return "invalid error code";
        }
    }
}
