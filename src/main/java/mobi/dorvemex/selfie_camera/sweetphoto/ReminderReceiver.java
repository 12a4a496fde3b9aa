/*
 * Runs a chain of reminder notifications. Boot and app start call start, which schedules a
 * one-shot alarm roughly a day ahead. When that alarm's broadcast arrives, the receiver shows the
 * next message, schedules the following alarm and advances an index in SharedPreferences. The
 * index cycles through paired title and message resources.
 */
package mobi.dorvemex.selfie_camera.sweetphoto;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.support.v4.app.NotificationCompat;

import java.util.Random;

/**
 * Listen to BOOT_COMPLETED event and initialize notification scheduling
 * 
 */
public class ReminderReceiver extends BroadcastReceiver {

    /**
     * desc and titles are paired by position. titles needs at least desc.length entries, because
     * the index is bounded by desc.length.
     */
    private static int[] desc = {R.string.msg_1,R.string.msg_2,R.string.msg_3,R.string.msg_4,R.string.msg_5
            ,R.string.msg_6,R.string.msg_7, R.string.msg_8};
    private static int[] titles = {R.string.title_1,R.string.title_2,R.string.title_3,R.string.title_4,R.string.title_5
    ,R.string.title_6,R.string.title_7, R.string.title_8};

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                    start(context, true);
                } else if (action.equals("dream.sweetselfie.notification")) {
                    SharedPreferences pref = context.getSharedPreferences("dream.sweetselfie", Context.MODE_PRIVATE);
                    // The modulo keeps a stored value that is out of range within the array
                    // bounds.
                    int index = pref.getInt("_index", 0);

                    showNotification(context, index % desc.length);
                    // Each alarm fires once, so rescheduling here is what keeps the chain going.
                    scheduleNotification(context);
                    index++;
                    // For example, after the eighth message the index goes from 7 to 8 and wraps
                    // to 0.
                    if (index >= desc.length) index = 0;

                    pref.edit().putInt("_index", index).apply();
                }
            }
        }
    }

    /**
     * Sets isFirstTime to false on the first run, or on any boot since override is true there. It
     * then schedules an alarm in every case.
     */
    private static void start(Context context, boolean override) {
        SharedPreferences pref = context.getSharedPreferences("dream.sweetselfie", Context.MODE_PRIVATE);
        boolean firstTime = pref.getBoolean("isFirstTime", true);

        if (firstTime || override) {
            pref.edit().putBoolean("isFirstTime", false).apply();
        }

        scheduleNotification(context);
    }

    /**
     * Entry point used at app start. The boot path calls the private overload with override set to
     * true.
     */
    public static void start(Context context) {
        start(context, false);
    }

    /**
     * Schedule alarm to send notification in 24 hours time
     *
     * @param ctx              context
     */
    public static void scheduleNotification(Context ctx) {
        Intent i = new Intent(ctx, ReminderReceiver.class);
        i.setAction("dream.sweetselfie.notification");
        // The same request code, intent and FLAG_UPDATE_CURRENT yield a matching PendingIntent
        // every time, so the cancel in schedule replaces a pending alarm instead of adding
        // another.
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 100, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // 0 to 119 minutes.
        int minutes = new Random().nextInt(120);
        // 24 hours plus or minus up to 119 minutes; for example minutes=30 with the minus sign gives
        // 86,400,000 - 1,800,000 = 84,600,000 ms.
        long time = AlarmManager.INTERVAL_DAY +
                (new Random().nextBoolean() ? 1 : -1) * (minutes * DateUtils.MINUTE_IN_MILLIS);
        schedule(ctx, pi, time);
    }

    @SuppressLint("NewApi")
    private static void schedule(Context ctx, PendingIntent pi, long nexttime) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
        // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device. From KitKat on, set may
        // be batched or deferred, so setExact is used there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + nexttime, pi);
        } else {
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + nexttime, pi);
        }
    }

    /**
     * Show reminder notification
     *
     */
    public static void showNotification(Context ctx, int index) {
        String msg = ctx.getString(desc[index]);
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(ctx);//Building simple Notification
        nBuilder.setAutoCancel(true);
        nBuilder.setContentTitle(ctx.getString(titles[index]));
        // Lollipop and later use a dedicated small icon with an accent colour. Earlier versions
        // use the launcher icon as both small and large icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            nBuilder.setSmallIcon(R.drawable.ic_notification);
            nBuilder.setColor(0xFFFF6779);
        } else {
            nBuilder.setSmallIcon(R.drawable.ic_launcher);
            Bitmap icon = BitmapFactory.decodeResource(ctx.getResources(),
                    R.drawable.ic_launcher);
            nBuilder.setLargeIcon(icon);
        }
        nBuilder.setContentText(msg);
        Intent i = new Intent(ctx, SplashActivity.class);
        // Tapping opens SplashActivity, and auto-cancel removes the notification.
        PendingIntent pi = PendingIntent.getActivity(ctx, 101, i, PendingIntent.FLAG_UPDATE_CURRENT);
        nBuilder.setContentIntent(pi);
        nBuilder.setShowWhen(true);
        Notification notification = nBuilder.build();
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 100 makes each new reminder replace the previous one rather than stack.
        notificationManager.notify(100, notification);
    }
}
