// Stand-in for the push SDK's PushConstants (not served): the broadcast that delivers a message to the app.
package com.baidu.android.pushservice;

public class PushConstants {
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String EXTRA_PUSH_MESSAGE_STRING = "message_string";
    public static final String EXTRA_EXTRA = "custom_content_string";
}
