// Stand-in for the push SDK's PushMessageReceiver (not served): turns a delivered message broadcast
// (PushConstants.ACTION_MESSAGE with the message and custom-content extras) into onMessage.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (PushConstants.ACTION_MESSAGE.equals(intent.getAction()))
            onMessage(context, intent.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING),
                    intent.getStringExtra(PushConstants.EXTRA_EXTRA));
    }

    public abstract void onMessage(Context context, String message, String customContentString);
}
