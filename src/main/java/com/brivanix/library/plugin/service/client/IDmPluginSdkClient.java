/*
 * Defines the binder contract between a client and the plugin SDK service, along with the side
 * that receives calls. Each method travels as a numbered transaction. Stub.onTransact checks the
 * descriptor token, reads the arguments in a fixed order, calls the matching method on the
 * concrete subclass, then writes a no-exception marker and any result. Stub.asInterface returns
 * the local object for a binder in the same process and otherwise wraps the binder in
 * SdkClientProxy, which sends the same codes with the same argument orders. The two callback
 * methods carry an IDmPluginSdkClientCallback binder so that the service can call the client back
 * later.
 */
package com.brivanix.library.plugin.service.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Stub.onTransact and SdkClientProxy share one code per method: getPluginList 1, getVersion 2,
 * lookup 3, getInfo 4, resolvePath 5, setValue 6, removeValue 7, registerCallback 8,
 * unregisterCallback 9, getStatus 10, getCount 11, getSdkVersion 12, queryString 13. Changing a
 * code on one side alone breaks the other side.
 */
public interface IDmPluginSdkClient extends IInterface {
	String resolvePath(String path) throws RemoteException;

	String lookup(String key) throws RemoteException;

	String getSdkVersion() throws RemoteException;

	String getVersion() throws RemoteException;

	List getPluginList() throws RemoteException;

	String getStatus() throws RemoteException;

	String getInfo(String requestInfo) throws RemoteException;

	String queryString(int resultCode, String requestInfo)
			throws RemoteException;

	void setValue(String key, String value, int type) throws RemoteException;

	void removeValue(String value, String status, int flag) throws RemoteException;

	int getCount(String key) throws RemoteException;

	void registerCallback(
			IDmPluginSdkClientCallback callback, int clientId) throws RemoteException;

	void unregisterCallback(
			IDmPluginSdkClientCallback callback, int clientId) throws RemoteException;

    public static abstract class Stub extends Binder implements IDmPluginSdkClient
    {
        /**
         * Attaching the descriptor lets queryLocalInterface find this object, so callers in the
         * same process skip marshalling.
         */
        public Stub()
        {
            this.attachInterface(this, "com.brivanix.library.plugin.service.client.IDmPluginSdkClient");
        }

        public static IDmPluginSdkClient asInterface(IBinder binder)
        {
            if (binder == null)
            {
                return null;
            }
            else
            {
                // Gives a non-null result only for a binder owned by this process whose attached
                // descriptor matches.
                IInterface localInterface = binder.queryLocalInterface("com.brivanix.library.plugin.service.client.IDmPluginSdkClient");
                if (localInterface != null && localInterface instanceof IDmPluginSdkClient)
                {
                    return (IDmPluginSdkClient) localInterface;
                }
                else
                {
                    // A remote binder is wrapped so that every call goes out as a transaction, and
                    // so is a local binder attached under another descriptor.
                    return new SdkClientProxy(binder);
                }
            }
        }

        /**
         * Returns true for each code this interface handles. Any other code goes to Binder, which
         * handles the system codes and returns false for the rest.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            boolean handled;
            switch (code)
            {
                case 1:
                {
                    // enforceInterface throws SecurityException when the caller's leading token is
                    // not this descriptor, which is why every case checks it before reading any
                    // argument.
                    data.enforceInterface("com.brivanix.library.plugin.service.client.IDmPluginSdkClient");
                    List list = this.getPluginList();
                    // The marker must come before the result, because the proxy calls
                    // readException before it reads the value.
                    reply.writeNoException();
                    // A null list is written as length -1, and createStringArrayList on the proxy
                    // turns that back into null.
                    reply.writeStringList(list);
                    handled = true;
                    break;
                }
                case 2:
                {
                    data.enforceInterface("com.brivanix.library.plugin.service.client.IDmPluginSdkClient");
                    String version = this.getVersion();
                    reply.writeNoException();
                    reply.writeString(version);
                    handled = true;
                    break;
                }
                case 3:
                {
                    data.enforceInterface("com.brivanix.library.plugin.service.client.IDmPluginSdkClient");
                    String value = this.lookup(data.readString());
                    reply.writeNoException();
                    reply.writeString(value);
                    handled = true;
                    break;
                }
                case 4:
                {
                    data.enforceInterface("com.brivanix.library.plugin.service.client.IDmPluginSdkClient");
                    String info = this.getInfo(data.readString());
                    reply.writeNoException();
                    reply.writeString(info);
                    handled = true;
                    break;
                }
                case 6:
                {
                    data.enforceInterface("com.brivanix.library.plugin.service.client.IDmPluginSdkClient");
                    // Arguments are read in the order the proxy wrote them: two strings, then the
                    // int. For example, setValue("k", "v", 3) arrives as k, v, 3.
                    this.setValue(data.readString(), data.readString(), data.readInt());
                    reply.writeNoException();
                    handled = true;
                    break;
                }
                case 7:
                {
                    data.enforceInterface("com.brivanix.library.plugin.service.client.IDmPluginSdkClient");
                    this.removeValue(data.readString(), data.readString(), data.readInt());
                    reply.writeNoException();
                    handled = true;
                    break;
                }
                case 8:
                {
                    data.enforceInterface("com.brivanix.library.plugin.service.client.IDmPluginSdkClient");
                    // A callback binder from another process comes back wrapped in a new
                    // SdkCallbackProxy, while one from this process comes back as the original
                    // object. A null binder gives a null callback.
                    this.registerCallback(IDmPluginSdkClientCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    reply.writeNoException();
                    handled = true;
                    break;
                }
                case 9:
                {
                    data.enforceInterface("com.brivanix.library.plugin.service.client.IDmPluginSdkClient");
                    // A remote callback is rebuilt here as a fresh proxy, so the object received
                    // is not the same object that registerCallback received.
                    this.unregisterCallback(IDmPluginSdkClientCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    reply.writeNoException();
                    handled = true;
                    break;
                }
                case 10:
                {
                    data.enforceInterface("com.brivanix.library.plugin.service.client.IDmPluginSdkClient");
                    String status = this.getStatus();
                    reply.writeNoException();
                    reply.writeString(status);
                    handled = true;
                    break;
                }
                case 5:
                {
                    data.enforceInterface("com.brivanix.library.plugin.service.client.IDmPluginSdkClient");
                    String path = this.resolvePath(data.readString());
                    reply.writeNoException();
                    reply.writeString(path);
                    handled = true;
                    break;
                }
                case 11:
                {
                    data.enforceInterface("com.brivanix.library.plugin.service.client.IDmPluginSdkClient");
                    int count = this.getCount(data.readString());
                    reply.writeNoException();
                    reply.writeInt(count);
                    handled = true;
                    break;
                }
                case 12:
                {
                    data.enforceInterface("com.brivanix.library.plugin.service.client.IDmPluginSdkClient");
                    String sdkVersion = this.getSdkVersion();
                    reply.writeNoException();
                    reply.writeString(sdkVersion);
                    handled = true;
                    break;
                }
                case 13:
                {
                    data.enforceInterface("com.brivanix.library.plugin.service.client.IDmPluginSdkClient");
                    // The int is read before the string. For example, a request sent as (10, a
                    // JSON text) arrives with resultCode 10 and requestInfo set to that text.
                    String result = this.queryString(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    handled = true;
                    break;
                }
                // Replies with the descriptor and checks no token.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString("com.brivanix.library.plugin.service.client.IDmPluginSdkClient");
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
