/*
 * Defines the one-method binder contract the plugin service uses to push a string result back to a
 * client. Stub.asInterface returns the local Stub subclass for a binder in the same process, or an
 * SdkCallbackProxy otherwise, which sends transaction 1 carrying the string. Stub.onTransact
 * checks the descriptor token, reads the string and calls onCallback on the subclass.
 */
package com.brivanix.library.plugin.service.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDmPluginSdkClientCallback extends IInterface{
	void onCallback(String result) throws RemoteException;

    public static abstract class Stub extends Binder implements IDmPluginSdkClientCallback
    {
        public Stub()
        {
            this.attachInterface(this, "com.brivanix.library.plugin.service.client.IDmPluginSdkClientCallback");
        }

        /**
         * Resolves the binder the same way as IDmPluginSdkClient.Stub.asInterface, but against the
         * callback descriptor.
         */
        public static IDmPluginSdkClientCallback asInterface(IBinder binder)
        {
            if (binder == null)
            {
                return null;
            }
            else
            {
                IInterface localInterface = binder.queryLocalInterface("com.brivanix.library.plugin.service.client.IDmPluginSdkClientCallback");
                if (localInterface != null && localInterface instanceof IDmPluginSdkClientCallback)
                {
                    return (IDmPluginSdkClientCallback) localInterface;
                }
                else
                {
                    return new SdkCallbackProxy(binder);
                }
            }
        }

        /**
         * Because this returns the Stub itself, SdkClientProxy.registerCallback writes this object
         * as the binder, and the service can reach it later.
         */
        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            boolean handled;
            switch (code)
            {
                case 1:
                {
                    data.enforceInterface("com.brivanix.library.plugin.service.client.IDmPluginSdkClientCallback");
                    // A null string written by the proxy arrives here as null.
                    this.onCallback(data.readString());
                    reply.writeNoException();
                    handled = true;
                    break;
                }
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString("com.brivanix.library.plugin.service.client.IDmPluginSdkClientCallback");
                    handled = true;
                    break;
                }
                default:
                {
                    handled = super.onTransact(code, data, reply, flags);
                    break;
                }
            }
            return handled;
        }
    }
}
