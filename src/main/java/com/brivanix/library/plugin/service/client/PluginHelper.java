package com.brivanix.library.plugin.service.client;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds to the plugin SDK service and sends requests through it. client stays null until
 * onServiceConnected runs.
 */
public final class PluginHelper {

    int clientId;
    IDmPluginSdkClient client;
    IDmPluginSdkClientCallback callback;
    PluginListener listener;
    private ServiceConnection serviceConnection;

    public PluginHelper() {
        super();
        this.clientId = 1021;
        this.serviceConnection = new PluginServiceConnection(this);
        this.callback = new PluginCallback(this);
    }

    public final void bind(Context context) {
        // unbind drops the connection, so a bind after it makes a new one.
        if (this.serviceConnection == null) {
            this.serviceConnection = new PluginServiceConnection(this);
        }
        // A true result only means binding has started, and client is set later. The pad runs inside
        // the host app, whose package serves the service.
        if (!context.bindService(new Intent("com.brivanix.library.plugin.service.DmPluginSdkService").setPackage(context.getPackageName()), this.serviceConnection, Context.BIND_AUTO_CREATE)) {
            Log.e("DmPluginHelper", "can't bind DmPluginSdkService");
        } else {
            Log.d("DmPluginHelper", "bind DmPluginSdkService ok");
        }
    }

    public final void sendRequest(String request) throws RemoteException {
        // Needs a connected service, because client is null before that.
        this.client.queryString(2, request);
    }

    public final String requestMethod(String method) throws RemoteException, JSONException {
        JSONObject object = new JSONObject();
        object.put("method", method);
        return this.client.queryString(10, object.toString());
    }

    public final void unbind(Context context) {
        if (this.serviceConnection != null) {
            // Clearing the field turns a second unbind into a no-op.
            context.unbindService(this.serviceConnection);
            this.serviceConnection = null;
        }
    }
}
