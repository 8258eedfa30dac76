/*
 * Posts a single auto-cancelling status-bar notification through the system NotificationManager,
 * using the application from App.getInstance(). On Android 8 and later it first registers a
 * channel named after the app's label and builds against that channel; earlier systems build
 * without one.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.example.yinleme.zhuanzhuandashi.App;

/** The app's one status-bar notification (a finished conversion). */
public class NotificationHelper {
    private static final NotificationHelper INSTANCE = new NotificationHelper();
    private static final String CHANNEL_ID = "convert";

    public static NotificationHelper getInstance() {
        return INSTANCE;
    }

    public void show(String title, String text, PendingIntent intent) {
        App app = App.getInstance();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists leaves its importance unchanged, so
            // repeating this on every show only refreshes the name.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, app.getApplicationInfo().loadLabel(app.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(app, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(app);
        }
        // The small icon is the app's own icon resource, and tapping the notification fires intent
        // and then removes it.
        builder.setSmallIcon(app.getApplicationInfo().icon).setContentTitle(title).setContentText(text)
                .setContentIntent(intent).setAutoCancel(true);
        // The fixed id 1 makes each new notification replace the previous one instead of stacking.
        manager.notify(1, builder.build());
    }
}
