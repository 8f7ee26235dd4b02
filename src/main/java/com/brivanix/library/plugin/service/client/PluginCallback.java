/*
 * Receives onCallback transactions for one PluginHelper and reads that helper's listener field.
 * PluginServiceConnection registers it with the service.
 */
package com.brivanix.library.plugin.service.client;

final class PluginCallback extends IDmPluginSdkClientCallback.Stub{
    final PluginHelper helper;

    PluginCallback(PluginHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onCallback(String result) {
        if (this.helper.listener != null) {
            // The listener is read but not notified.
            PluginListener listener = this.helper.listener;
        }
    }

}
