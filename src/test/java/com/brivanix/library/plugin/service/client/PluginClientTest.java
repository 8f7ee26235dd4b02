/*
 * Checks the binder client. SdkClientProxy sends each IDmPluginSdkClient call across a binder to a
 * Stub, here the Recorder, and returns its answer. Stub.asInterface picks the local object, a
 * proxy or null. PluginHelper binds through a Robolectric bind mapping, registers its callback
 * with id 1021, turns requests into queryString calls, unbinds once, and binds again later. The
 * Recorder's answers are built from its arguments, so any argument lost or swapped in marshalling
 * shows up in the value that comes back.
 */
package com.brivanix.library.plugin.service.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every client call crosses a binder through SdkClientProxy and IDmPluginSdkClient.Stub with
 * its arguments, and its answer comes back; PluginHelper drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginClientTest {
    /**
     * A service that writes down each call and answers from its arguments.
     */
    static final class Recorder extends IDmPluginSdkClient.Stub {
        /**
         * Every call in arrival order, with its arguments, for comparison as a whole.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Kept so the test can call back into the client.
         */
        IDmPluginSdkClientCallback callback;

        public IBinder asBinder() {
            // A Stub is itself a Binder, so it serves as its own binder.
            return this;
        }

        public String resolvePath(String path) {
            calls.add("resolvePath " + path);
            return "/resolved" + path;
        }

        public String lookup(String key) {
            calls.add("lookup " + key);
            return key + "!";
        }

        public String getSdkVersion() {
            calls.add("getSdkVersion");
            return "sdk-1";
        }

        public String getVersion() {
            calls.add("getVersion");
            return "v-2";
        }

        public List getPluginList() {
            calls.add("getPluginList");
            return Arrays.asList("a", "b");
        }

        public String getStatus() {
            calls.add("getStatus");
            return "ready";
        }

        public String getInfo(String requestInfo) {
            calls.add("getInfo " + requestInfo);
            return "info " + requestInfo;
        }

        public String queryString(int type, String text) {
            calls.add("queryString " + type + " " + text);
            return type + "/" + text;
        }

        public void setValue(String key, String value, int type) {
            calls.add("setValue " + key + " " + value + " " + type);
        }

        public void removeValue(String value, String status, int flag) {
            calls.add("removeValue " + value + " " + status + " " + flag);
        }

        public int getCount(String key) {
            calls.add("getCount " + key);
            // "count" gives 5.
            return key.length();
        }

        public void registerCallback(IDmPluginSdkClientCallback callback, int clientId) {
            calls.add("registerCallback " + clientId);
            this.callback = callback;
        }

        public void unregisterCallback(IDmPluginSdkClientCallback callback, int clientId) {
            // Records only whether a callback arrived, since the object itself does not come
            // through the binder.
            calls.add("unregisterCallback " + clientId + " " + (callback != null));
        }
    }

    @Test
    public void everyCallCrossesTheBinderWithItsArgumentsAndAnswer() throws Exception {
        Recorder service = new Recorder();
        // Wraps the Recorder directly as the remote binder, so every call is marshalled through a
        // transaction into the stub and back.
        IDmPluginSdkClient client = new SdkClientProxy(service);
        assertEquals("/resolved/p", client.resolvePath("/p"));
        assertEquals("k!", client.lookup("k"));
        assertEquals("sdk-1", client.getSdkVersion());
        assertEquals("v-2", client.getVersion());
        assertEquals(Arrays.asList("a", "b"), client.getPluginList());
        assertEquals("ready", client.getStatus());
        assertEquals("info i", client.getInfo("i"));
        assertEquals("7/text", client.queryString(7, "text"));
        client.setValue("key", "value", 3);
        client.removeValue("value", "status", 4);
        assertEquals(5, client.getCount("count"));
        // A null callback must cross the binder too.
        client.registerCallback(null, 9);
        client.unregisterCallback(new PluginCallback(new PluginHelper()), 9);
        assertEquals(Arrays.asList("resolvePath /p", "lookup k", "getSdkVersion", "getVersion", "getPluginList",
                "getStatus", "getInfo i", "queryString 7 text", "setValue key value 3", "removeValue value status 4",
                "getCount count", "registerCallback 9", "unregisterCallback 9 true"), service.calls);
        // The stub itself comes back as its own interface, a plain Binder gets a proxy, and null
        // gives null.
        assertSame(service, IDmPluginSdkClient.Stub.asInterface(service));
        assertTrue(IDmPluginSdkClient.Stub.asInterface(new android.os.Binder()) instanceof SdkClientProxy);
        assertNull(IDmPluginSdkClient.Stub.asInterface(null));
    }

    @Test
    public void helperBindsRegistersRequestsAndUnbinds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Recorder service = new Recorder();
        // Any bind to the service action in this package is connected to the Recorder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.brivanix.library.plugin.service.DmPluginSdkService").setPackage(app.getPackageName()),
                new ComponentName(app.getPackageName(), "Host"), service);
        PluginHelper helper = new PluginHelper();
        helper.bind(app);
        // Runs the queued connection so the helper's onServiceConnected registers the callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[registerCallback 1021]", service.calls.toString());
        // Binder and service are in one process, so the service holds the helper's own callback
        // object.
        assertSame(helper.callback, service.callback);
        // The service calls back through a proxy of the client's callback binder.
        new SdkCallbackProxy(service.callback.asBinder()).onCallback("done");
        // The Recorder's queryString answers "type/text", so this shows requestMethod sends type
        // 10 with {"method":"ping"} as JSON.
        assertEquals("10/{\"method\":\"ping\"}", helper.requestMethod("ping"));
        helper.sendRequest("{\"path\":\"/a.png\"}");
        // sendRequest passes its JSON unchanged with type 2.
        assertEquals("queryString 2 {\"path\":\"/a.png\"}", service.calls.get(2));
        helper.unbind(app);
        helper.unbind(app);
        // A second unbind is ignored: only one connection was unbound.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // A helper unbound at a stop binds again at the next start.
        helper.bind(app);
        shadowOf(Looper.getMainLooper()).idle();
        // The new binding registers again with 1021, the last call recorded.
        assertEquals("registerCallback 1021", service.calls.get(service.calls.size() - 1));
    }
}
