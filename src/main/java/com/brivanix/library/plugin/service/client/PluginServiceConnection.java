/*
 * Keeps PluginHelper's client field in step with the service binding. On connect it converts the
 * binder with asInterface, stores the result in the helper and then registers the helper's
 * callback under the helper's clientId. On disconnect it unregisters the callback and clears the
 * field. The field must be assigned before registerCallback, because that call goes through the
 * field.
 */
package com.brivanix.library.plugin.service.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

final class PluginServiceConnection implements ServiceConnection {
	final PluginHelper helper;

    PluginServiceConnection(PluginHelper helper) {
        super();
        this.helper = helper;
    }

	@Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.helper.client = IDmPluginSdkClient.Stub.asInterface(iBinder);
        try {
            this.helper.client.registerCallback(this.helper.callback, this.helper.clientId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

	@Override
    public final void onServiceDisconnected(ComponentName componentName) {
        try {
            this.helper.client.unregisterCallback(this.helper.callback, this.helper.clientId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Cleared even when the dead service's binder refuses the call.
        this.helper.client = null;
    }
}
