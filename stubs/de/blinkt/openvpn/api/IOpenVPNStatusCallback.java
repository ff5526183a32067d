// Stand-in for OpenVPN for Android's AIDL status callback (that app is a host program, not a library).
package de.blinkt.openvpn.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Receives the VPN app's state changes, e.g. state "CONNECTED" with message "SUCCESS".
 */
public interface IOpenVPNStatusCallback extends IInterface {
    void newStatus(String uuid, String state, String message, String level) throws RemoteException;

    /**
     * Local binder; only in-process use is supported, so no proxy exists.
     */
    abstract class Stub extends Binder implements IOpenVPNStatusCallback {
        private static final String DESCRIPTOR = "de.blinkt.openvpn.api.IOpenVPNStatusCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOpenVPNStatusCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOpenVPNStatusCallback ? (IOpenVPNStatusCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
