/*
 * Stand-in for the host app's plugin service, which belongs to the host app and is not here. It
 * keeps the callbacks registered per client id and keeps and logs every queryString request, so a
 * run can read which events and share requests arrived. Nothing here calls the other methods.
 */
package com.brivanix.library.plugin.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.brivanix.library.plugin.service.client.IDmPluginSdkClient;
import com.brivanix.library.plugin.service.client.IDmPluginSdkClientCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DmPluginSdkService extends Service {
    private static final String TAG = "DmPluginSdkService";
    /**
     * Every queryString request as "type:text", in the order received.
     */
    public final List<String> requests = new ArrayList<String>();
    public final Map<Integer, IDmPluginSdkClientCallback> callbacks = new HashMap<Integer, IDmPluginSdkClientCallback>();

    private final IDmPluginSdkClient.Stub binder = new IDmPluginSdkClient.Stub() {
        public IBinder asBinder() {
            return this;
        }

        public String queryString(int type, String text) {
            Log.i(TAG, "queryString " + type + " " + text);
            requests.add(type + ":" + text);
            return null;
        }

        public void registerCallback(IDmPluginSdkClientCallback callback, int clientId) {
            callbacks.put(clientId, callback);
        }

        public void unregisterCallback(IDmPluginSdkClientCallback callback, int clientId) {
            callbacks.remove(clientId);
        }

        public String resolvePath(String path) {
            return null;
        }

        public String lookup(String key) {
            return null;
        }

        public String getSdkVersion() {
            return null;
        }

        public String getVersion() {
            return null;
        }

        public List getPluginList() {
            return null;
        }

        public String getStatus() {
            return null;
        }

        public String getInfo(String requestInfo) {
            return null;
        }

        public void setValue(String key, String value, int type) {
        }

        public void removeValue(String value, String status, int flag) {
        }

        public int getCount(String key) {
            return 0;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
