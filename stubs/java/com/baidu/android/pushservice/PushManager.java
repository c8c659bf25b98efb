// Stand-in for the push SDK's PushManager (not served): no push service; the started state, API key and
// notification builders are kept in static fields.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushManager {
    private static boolean started;
    public static String apiKey;
    public static final Map<Integer, CustomPushNotificationBuilder> builders = new HashMap<>();

    public static void startWork(Context context, int loginType, String apiKey) {
        PushManager.apiKey = apiKey;
        started = true;
    }

    public static void stopWork(Context context) {
        started = false;
    }

    public static boolean isPushEnabled(Context context) {
        return started;
    }

    public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
        builders.put(id, builder);
    }
}
