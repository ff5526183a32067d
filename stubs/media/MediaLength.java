// Helper of the plain player stand-ins (ExoPlayer, ijkplayer, libVLC): they decode nothing, so a media's length is what its server says.
package stubs.media;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class MediaLength {
    private MediaLength() {
    }

    /** The length an http(s) media's server gives (X-Content-Duration, in seconds) in ms, else -1 (unknown). */
    public static long probeMs(Uri uri) {
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
            return -1;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            String seconds = connection.getHeaderField("X-Content-Duration");
            connection.disconnect();
            return seconds == null ? -1 : (long) (Double.parseDouble(seconds) * 1000);
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }
}
