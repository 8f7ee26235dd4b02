package com.brivanix.library.plugin.service.client;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder contract with the plugin SDK service. Each method is tied to a fixed transaction code
 * shared by the stub and SdkClientProxy, so renumbering one side breaks calls from the other.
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
}
