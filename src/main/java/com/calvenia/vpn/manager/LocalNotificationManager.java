/*
 * Posts the app's one local notification (upgrade download progress and result) and removes it.
 * Created once the user has agreed to the privacy policy.
 */
package com.calvenia.vpn.manager;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.blankj.utilcode.util.Utils;

public final class LocalNotificationManager {
    /**
     * The same id creates the channel and is given to every notification built here.
     */
    private static final String CHANNEL_ID = "app_local";
    /**
     * Every post and cancel uses this one id, so each showNotification replaces the previous one
     * and cancelNotification removes whichever is shown.
     */
    private static final int NOTIFICATION_ID = 1;

    private static volatile LocalNotificationManager instance;

    private final Application application;

    private LocalNotificationManager() {
        application = Utils.getApp();
        // Notification channels exist only from Android 8.0 (API 26); on older versions no channel
        // is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) application.getSystemService(Application.NOTIFICATION_SERVICE);
            // The channel is named with the app's label, as listed in the system notification
            // settings.
            CharSequence name = application.getApplicationInfo().loadLabel(application.getPackageManager());
            // Low importance means the notification is shown without sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW));
        }
    }

    public static LocalNotificationManager getInstance() {
        if (instance == null) {
            synchronized (LocalNotificationManager.class) {
                if (instance == null) {
                    instance = new LocalNotificationManager();
                }
            }
        }
        return instance;
    }

    /** Shows the notification, replacing the one shown before. */
    public void showNotification(String title, String content) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(application, CHANNEL_ID)
                .setSmallIcon(application.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true);
        NotificationManagerCompat.from(application).notify(NOTIFICATION_ID, builder.build());
    }

    public void cancelNotification() {
        NotificationManagerCompat.from(application).cancel(NOTIFICATION_ID);
    }
}
