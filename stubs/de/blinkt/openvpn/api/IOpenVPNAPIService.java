// Stand-in for OpenVPN for Android's AIDL API (that app is a host program, not a library).
package de.blinkt.openvpn.api;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Remote control of the VPN app: profiles, starting a profile or an inline config, stopping, and
 * status callbacks. prepare/prepareVPNService return an Intent to show only when the user must
 * still consent, else null.
 */
public interface IOpenVPNAPIService extends IInterface {
    List<APIVpnProfile> getProfiles() throws RemoteException;

    void startProfile(String profileUUID) throws RemoteException;

    void startVPN(String inlineConfig) throws RemoteException;

    APIVpnProfile addNewVPNProfile(String name, boolean userEditable, String config) throws RemoteException;

    Intent prepare(String packageName) throws RemoteException;

    Intent prepareVPNService() throws RemoteException;

    void disconnect() throws RemoteException;

    void registerStatusCallback(IOpenVPNStatusCallback callback) throws RemoteException;

    void unregisterStatusCallback(IOpenVPNStatusCallback callback) throws RemoteException;

    /**
     * Local binder; only in-process use is supported, so no proxy exists.
     */
    abstract class Stub extends Binder implements IOpenVPNAPIService {
        private static final String DESCRIPTOR = "de.blinkt.openvpn.api.IOpenVPNAPIService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOpenVPNAPIService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOpenVPNAPIService ? (IOpenVPNAPIService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
