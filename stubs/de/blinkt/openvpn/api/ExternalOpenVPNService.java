// Plain stand-in for OpenVPN for Android's API service (that app is a host program): records requests, reports states.
package de.blinkt.openvpn.api;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Keeps the profiles added through the API, remembers which config was started and tells the
 * registered callbacks, on the main thread, "CONNECTED"/"SUCCESS" after a start and
 * "NOPROCESS"/"No process running" after a disconnect. No VPN is really opened and no consent
 * is asked.
 */
public class ExternalOpenVPNService extends Service {
    private static final String TAG = "ExternalOpenVPNService";
    public static final String STATE_CONNECTED = "CONNECTED";
    public static final String STATE_NOPROCESS = "NOPROCESS";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<APIVpnProfile> mProfiles = new ArrayList<>();
    private final List<String> mProfileConfigs = new ArrayList<>();
    private final List<IOpenVPNStatusCallback> mCallbacks = new ArrayList<>();
    private String mState = STATE_NOPROCESS;
    private String mMessage = "No process running";
    private String mLevel = "LEVEL_NOTCONNECTED";
    private String mUUID = "";
    private String mConfig = null;

    /**
     * No caller checks happen here. In OpenVPN for Android, each API call first verifies that the
     * calling app was allowed and throws SecurityException if it was not.
     */
    private final IOpenVPNAPIService.Stub mBinder = new IOpenVPNAPIService.Stub() {
        @Override
        public List<APIVpnProfile> getProfiles() {
            synchronized (ExternalOpenVPNService.this) {
                return new ArrayList<>(mProfiles);
            }
        }

        @Override
        public void startProfile(String profileUUID) throws RemoteException {
            synchronized (ExternalOpenVPNService.this) {
                for (int i = 0; i < mProfiles.size(); i++) {
                    if (mProfiles.get(i).mUUID.equals(profileUUID)) {
                        connect(profileUUID, mProfileConfigs.get(i));
                        return;
                    }
                }
            }
            throw new RemoteException("No profile with UUID " + profileUUID);
        }

        @Override
        public void startVPN(String inlineConfig) throws RemoteException {
            // Only blank text is refused. OpenVPN for Android parses the inline config and throws
            // RemoteException when it cannot be parsed or checked.
            if (inlineConfig == null || inlineConfig.trim().isEmpty()) {
                throw new RemoteException("Empty VPN config");
            }
            connect(UUID.randomUUID().toString(), inlineConfig);
        }

        @Override
        public APIVpnProfile addNewVPNProfile(String name, boolean userEditable, String config)
                throws RemoteException {
            if (config == null || config.trim().isEmpty()) {
                throw new RemoteException("Empty VPN config");
            }
            // Profiles live only in these in-memory lists and their configs are never parsed.
            // OpenVPN for Android parses the config and saves the profile.
            APIVpnProfile profile = new APIVpnProfile(UUID.randomUUID().toString(), name, userEditable);
            synchronized (ExternalOpenVPNService.this) {
                mProfiles.add(profile);
                mProfileConfigs.add(config);
            }
            return profile;
        }

        @Override
        public Intent prepare(String packageName) {
            return null;
        }

        @Override
        public Intent prepareVPNService() {
            return null;
        }

        @Override
        public void disconnect() {
            setState(mUUID, STATE_NOPROCESS, "No process running", "LEVEL_NOTCONNECTED");
        }

        @Override
        public void registerStatusCallback(IOpenVPNStatusCallback callback) {
            if (callback == null) {
                return;
            }
            synchronized (ExternalOpenVPNService.this) {
                if (!mCallbacks.contains(callback)) {
                    mCallbacks.add(callback);
                }
                // A new listener is told the current state at once.
                report(callback, mUUID, mState, mMessage, mLevel);
            }
        }

        @Override
        public void unregisterStatusCallback(IOpenVPNStatusCallback callback) {
            synchronized (ExternalOpenVPNService.this) {
                mCallbacks.remove(callback);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public synchronized String getState() {
        return mState;
    }

    /**
     * The config text of the running profile or inline start; null before the first start.
     */
    public synchronized String getConfig() {
        return mConfig;
    }

    private synchronized void connect(String uuid, String config) {
        mConfig = config;
        Log.d(TAG, "start " + uuid + " (" + config.length() + " chars of config)");
        setState(uuid, STATE_CONNECTED, "SUCCESS", "LEVEL_CONNECTED");
    }

    private synchronized void setState(String uuid, String state, String message, String level) {
        mUUID = uuid;
        mState = state;
        mMessage = message;
        mLevel = level;
        for (IOpenVPNStatusCallback callback : mCallbacks) {
            report(callback, uuid, state, message, level);
        }
    }

    private void report(final IOpenVPNStatusCallback callback, final String uuid, final String state,
            final String message, final String level) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.newStatus(uuid, state, message, level);
                } catch (RemoteException e) {
                    Log.w(TAG, "status callback failed", e);
                }
            }
        });
    }
}
