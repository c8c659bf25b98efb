// Stand-in for the push SDK's CustomPushNotificationBuilder (not served): the notification layout and settings, kept.
package com.baidu.android.pushservice;

/**
 * Only stores these values; unlike the push SDK, no notification is ever built from them.
 */
public class CustomPushNotificationBuilder {
    public final int layoutId, iconId, titleId, textId;
    public int notificationFlags, notificationDefaults, statusbarIcon, layoutDrawable;
    public String notificationSound;

    public CustomPushNotificationBuilder(int layoutId, int iconId, int titleId, int textId) {
        this.layoutId = layoutId;
        this.iconId = iconId;
        this.titleId = titleId;
        this.textId = textId;
    }

    public void setNotificationFlags(int flags) { notificationFlags = flags; }
    public void setNotificationDefaults(int defaults) { notificationDefaults = defaults; }
    public void setStatusbarIcon(int icon) { statusbarIcon = icon; }
    public void setLayoutDrawable(int drawable) { layoutDrawable = drawable; }
    public void setNotificationSound(String sound) { notificationSound = sound; }
}
