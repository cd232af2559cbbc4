/*
 * Tests the reminder path from end to end. A broadcast to BroadcastD with type 1 posts
 * notification id 1, with a title, a small icon and a large icon. Starting MainActivity with the
 * intent behind its tap makes the engine receive code 8192 with the string "1000000|".
 */
package kr.co.torlenia.lovegostop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import kr.co.torlenia.util.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Test
    public void reminderPostsANotificationWhoseTapGivesTheGold() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, BroadcastD.class).putExtra("type", 1));
        // The broadcast is delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("아직까지 접속 안하셨나요?", shadowOf(notification).getContentTitle().toString());
        assertEquals(R.drawable.notif, notification.getSmallIcon().getResId());
        assertTrue(notification.getLargeIcon() != null);

        // The intent saved in the notification's PendingIntent is what a tap would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The activity is started with exactly that intent, the way a tap would.
        MainActivityTest.start(tap);
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(Engine.indexOf("nativeRecvString", 8192, "1000000|") >= 0);
    }
}
