/*
 * Stand-in for Umeng's game analytics agent, which no package registry serves. It only hands the
 * pad's page pause and resume on to the served MobclickAgent; init has nothing more to set up.
 */
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMGameAgent {

    public static void init(Context context) {
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }
}
