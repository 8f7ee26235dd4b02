/*
 * Sends onCallback as transaction 1 to a callback binder that asInterface could not resolve
 * locally, writing the interface token and then the string, which is the order Stub.onTransact
 * reads.
 */
package com.brivanix.library.plugin.service.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class SdkCallbackProxy implements IDmPluginSdkClientCallback {
	private IBinder remote;

    SdkCallbackProxy(IBinder remote) {
        super();
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

	@Override
    public final void onCallback(String result) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.brivanix.library.plugin.service.client.IDmPluginSdkClientCallback");
            data.writeString(result);
            // Flag 0 waits for the reply, so readException can rethrow a failure raised on the
            // receiving side.
            this.remote.transact(1, data, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }
}
