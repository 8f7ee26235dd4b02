/*
 * Robolectric shadow that takes the place of MobclickAgent.onEvent and appends each reported
 * event, as "id/label", to a list the tests read.
 */
package com.brivanix.kuaiya.paintpad.activity;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the analytics events the pad reports, as "id/label".
 */
@Implements(MobclickAgent.class)
public class ShadowMobclickAgent {
    /**
     * Static and not cleared by this class, so it keeps events from earlier pad runs.
     */
    static final List<String> events = new ArrayList<>();

    @Implementation
    protected static void onEvent(Context context, String id, String label) {
        events.add(id + "/" + label);
    }
}
