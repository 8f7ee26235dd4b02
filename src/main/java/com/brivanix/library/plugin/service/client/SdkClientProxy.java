/*
 * Turns each IDmPluginSdkClient call into a synchronous binder transaction. Every method obtains a
 * data parcel and a reply parcel, writes the descriptor token, writes the arguments in the order
 * Stub.onTransact reads them and sends the method's code. It then rethrows any remote exception
 * with readException, and only after that reads the result. Both parcels go back to the pool in
 * finally, whether or not the call throws.
 */
package com.brivanix.library.plugin.service.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

final class SdkClientProxy implements IDmPluginSdkClient
{
    /**
     * The remote binder that every method transacts on and that asBinder returns.
     */
    private IBinder remote;

    SdkClientProxy(IBinder remote) {
        super();
        this.remote = remote;
    }

    @Override
    public final String queryString(int resultType, String resultInfo) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.brivanix.library.plugin.service.client.IDmPluginSdkClient");
            // queryString(10, json) writes the int 10 first and the string second, which matches
            // the stub's readInt then readString, and goes out as code 13.
            data.writeInt(resultType);
            data.writeString(resultInfo);
            // Flag 0 blocks until the service replies. transact throws RemoteException, for
            // instance DeadObjectException, if the service process is gone.
            this.remote.transact(13, data, reply, 0);
            // readException must run before the result is read, because the reply starts with the
            // exception marker.
            reply.readException();
            return reply.readString();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final String lookup(String key) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.brivanix.library.plugin.service.client.IDmPluginSdkClient");
            data.writeString(key);
            this.remote.transact(3, data, reply, 0);
            reply.readException();
            return reply.readString();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final List getPluginList() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.brivanix.library.plugin.service.client.IDmPluginSdkClient");
            this.remote.transact(1, data, reply, 0);
            reply.readException();
            // The stub wrote the list with writeStringList, so a null list comes back as null, and
            // anything else comes back as a new ArrayList of strings.
            return reply.createStringArrayList();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void registerCallback(IDmPluginSdkClientCallback callback, int clientId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.brivanix.library.plugin.service.client.IDmPluginSdkClient");
            // A null callback is sent as a null binder, and the stub's asInterface turns that back
            // into null.
            IBinder binder = null;
            if (callback != null) {
                binder = callback.asBinder();
            }

            // writeStrongBinder passes the callback's binder itself, so a Stub subclass registered
            // here stays reachable by the service for later onCallback calls.
            data.writeStrongBinder(binder);
            data.writeInt(clientId);
            this.remote.transact(8, data, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void setValue(String key, String value, int type) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.brivanix.library.plugin.service.client.IDmPluginSdkClient");
            data.writeString(key);
            data.writeString(value);
            data.writeInt(type);
            // setValue writes key, value, then type. Swapping any two of them breaks the read
            // order in the stub's case 6.
            this.remote.transact(6, data, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final String getVersion() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.brivanix.library.plugin.service.client.IDmPluginSdkClient");
            this.remote.transact(2, data, reply, 0);
            reply.readException();
            return reply.readString();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final String getInfo(String info) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.brivanix.library.plugin.service.client.IDmPluginSdkClient");
            data.writeString(info);
            // getInfo sends one string under code 4 and reads one string back.
            this.remote.transact(4, data, reply, 0);
            reply.readException();
            return reply.readString();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void unregisterCallback(IDmPluginSdkClientCallback callback, int clientId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.brivanix.library.plugin.service.client.IDmPluginSdkClient");
            // Encodes the callback exactly as registerCallback does, but under code 9 instead of
            // 8.
            IBinder binder = null;
            if (callback != null) {
                binder = callback.asBinder();
            }

            data.writeStrongBinder(binder);
            data.writeInt(clientId);
            this.remote.transact(9, data, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

	@Override
    public final void removeValue(String value, String status, int flag) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.brivanix.library.plugin.service.client.IDmPluginSdkClient");
            // removeValue uses the same layout as setValue, two strings followed by an int, under
            // code 7.
            data.writeString(value);
            data.writeString(status);
            data.writeInt(flag);
            this.remote.transact(7, data, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

	@Override
    public final String getStatus() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.brivanix.library.plugin.service.client.IDmPluginSdkClient");
            // getStatus is interface code 10. This is unrelated to the 10 that
            // PluginHelper.requestMethod passes as queryString's first argument.
            this.remote.transact(10, data, reply, 0);
            reply.readException();
            return reply.readString();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

	@Override
    public final String resolvePath(String path) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.brivanix.library.plugin.service.client.IDmPluginSdkClient");
            data.writeString(path);
            this.remote.transact(5, data, reply, 0);
            reply.readException();
            return reply.readString();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

	@Override
    public final int getCount(String key) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.brivanix.library.plugin.service.client.IDmPluginSdkClient");
            data.writeString(key);
            this.remote.transact(11, data, reply, 0);
            reply.readException();
            // getCount is the only call whose reply carries an int, read with readInt to match the
            // stub's writeInt.
            return reply.readInt();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

	@Override
    public final String getSdkVersion() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.brivanix.library.plugin.service.client.IDmPluginSdkClient");
            // getSdkVersion sends no arguments under code 12 and returns the single string the
            // stub writes.
            this.remote.transact(12, data, reply, 0);
            reply.readException();
            return reply.readString();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }
}
