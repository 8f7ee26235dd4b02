package com.brivanix.library.plugin.service.client;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Channel the service uses to call into a client registered through registerCallback.
 */
public interface IDmPluginSdkClientCallback extends IInterface{
	void onCallback(String result) throws RemoteException;
}
