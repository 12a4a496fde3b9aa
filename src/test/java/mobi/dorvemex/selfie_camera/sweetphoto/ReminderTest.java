/*
 * Robolectric tests of the daily reminder alarm. pendingReminder asserts there is exactly one
 * alarm, due 22 to 26 hours ahead on the elapsed-time clock, whose PendingIntent carries the
 * notification action to ReminderReceiver. Firing the alarm and idling the main looper shows
 * notification 100 and leaves one alarm scheduled again. A boot broadcast arms a new alarm after
 * the current one has been cancelled.
 */
package mobi.dorvemex.selfie_camera.sweetphoto;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import mobi.dorvemex.host.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * JUnit makes a new instance for each test, so these are looked up again for every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** The one pending reminder: 22 to 26 hours ahead, for ReminderReceiver's notification action. */
    private PendingIntent pendingReminder() {
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The trigger time is compared with elapsedRealtime, so the alarm has to be set on the
        // elapsed clock. A wall-clock trigger would fall far outside the window.
        long ahead = alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
        assertTrue(ahead >= 22 * 3600000L && ahead <= 26 * 3600000L);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("dream.sweetselfie.notification", intent.getAction());
        assertEquals(ReminderReceiver.class.getName(), intent.getComponent().getClassName());
        return alarm.operation;
    }

    @Test
    public void alarmShowsRemindersInTurnAndArmsTheNext() throws Exception {
        App.launch();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int n = 1; n <= 9; n++) {
            // Sending runs the receiver. Idling lets it post the notification and arm the next
            // alarm, which the following pass checks is again the only one.
            pendingReminder().send();
            shadowOf(app.getMainLooper()).idle();
            Notification shown = shadowOf(notifications).getNotification(100);
            // Titles and messages cycle through eight pairs: n = 1..8 use 1..8, and n = 9 wraps to
            // (9 - 1) % 8 + 1 = 1.
            int index = (n - 1) % 8 + 1;
            assertEquals(app.getString(app.getResources().getIdentifier("title_" + index, "string", app.getPackageName())),
                    shadowOf(shown).getContentTitle());
            assertEquals(app.getString(app.getResources().getIdentifier("msg_" + index, "string", app.getPackageName())),
                    shadowOf(shown).getContentText());
            assertEquals(SplashActivity.class.getName(),
                    shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }

    @Test
    public void bootArmsTheReminderAgain() throws Exception {
        App.launch();
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(pendingReminder());
        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED").setPackage(app.getPackageName()));
        shadowOf(app.getMainLooper()).idle();
        pendingReminder();
    }
}
