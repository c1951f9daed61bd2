// Stand-in for the Tencent XG push SDK: builds the android Notification that pushes are shown with.
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

public class XGCustomPushNotificationBuilder {

    private Uri sound;
    private int defaults;
    private int flags;
    private int largeIcon;

    public XGCustomPushNotificationBuilder setSound(Uri sound) {
        this.sound = sound;
        return this;
    }

    public XGCustomPushNotificationBuilder setDefaults(int defaults) {
        this.defaults = defaults;
        return this;
    }

    public XGCustomPushNotificationBuilder setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public void setNotificationLargeIcon(int resId) {
        largeIcon = resId;
    }

    @SuppressWarnings("deprecation")
    public Notification buildNotification(Context context) {
        // The title is always the app's label and there is no body text, because no pushed message
        // arrives here; XG fills these from the message it receives.
        CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());
        // A tap opens the app's launcher activity; XGPushManager.onActivityStarted reports it.
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(XGPushManager.EXTRA_CLICKED, title.toString());
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setSound(sound)
                .setDefaults(defaults)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }
        Notification notification = builder.build();
        notification.flags |= flags;
        return notification;
    }
}
