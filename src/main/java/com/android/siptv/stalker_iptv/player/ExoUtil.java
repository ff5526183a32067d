package com.android.siptv.stalker_iptv.player;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

/**
 * Builds the ExoPlayer parts shared by ExoVideoPlayer and the player activities.
 */
public final class ExoUtil {

    private static DataSource.Factory mDataSourceFactory;

    private ExoUtil() {
    }

    /**
     * preferExtensionDecoders puts extension decoders ahead of the device's; otherwise they are
     * only used when no device decoder fits.
     */
    public static RenderersFactory buildRenderersFactory(Context context, boolean preferExtensionDecoders) {
        int mode = preferExtensionDecoders
                ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON;
        return new DefaultRenderersFactory(context.getApplicationContext()).setExtensionRendererMode(mode);
    }

    /**
     * One factory per process, bound to the application context, for file, asset and http(s) URIs.
     */
    public static synchronized DataSource.Factory getDataSourceFactory(Context context) {
        if (mDataSourceFactory == null) {
            mDataSourceFactory = new DefaultDataSource.Factory(context.getApplicationContext());
        }
        return mDataSourceFactory;
    }
}
