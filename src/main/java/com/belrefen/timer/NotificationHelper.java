/*
 * Posts one reminder notification that opens the splash activity when tapped. On Android O and
 * later, the channel named by the builder is created just before posting, because a notification
 * sent to a channel that does not exist is not shown. The fixed id 1001 makes each new post
 * replace the previous one.
 */
package com.belrefen.timer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.ixberix.tiku.funds.R;
import com.ixberix.tiku.funds.SplashScreenActivity;

/**
 * 学习提醒通知栏处理
 *
 */
public class NotificationHelper {

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel(NotificationManager notificationManager){
        NotificationChannel channel = new NotificationChannel(
                "channel_1",
                "基金从业",
                NotificationManager.IMPORTANCE_HIGH);
        channel.setBypassDnd(true);
        channel.canBypassDnd();
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        channel.setDescription("jjcy notification");
        channel.setLightColor(Color.GREEN);
        // This call replaces the name given to the constructor above.
        channel.setName("基金从业 channel-1");
        channel.setShowBadge(true);
        // The pattern alternates off and on durations in milliseconds, so vibration starts after a
        // 100 ms pause.
        channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        channel.enableVibration(true);

        notificationManager.createNotificationChannel(channel);
    }

    public void showNotification(Context c) {
        NotificationManager nm = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(c, SplashScreenActivity.class);
        // NEW_TASK lets the activity start from a non-activity context; CLEAR_TOP removes any
        // activities stacked above an existing splash instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(c, "channel_1")
                .setSmallIcon(com.belrefen.tiku.R.drawable.ic_launcher)
                .setContentTitle(c.getString(com.belrefen.media.R.string.app_name))
                .setDefaults( Notification.DEFAULT_ALL )
                .setContentText(c.getString( R.string.gen_hint_learn ))
                .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(nm);
        }

        nm.notify(1001, builder.build());
    }
}
