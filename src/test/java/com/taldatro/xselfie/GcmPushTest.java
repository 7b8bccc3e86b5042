/*
 * Simulates push delivery under Robolectric and checks the notification that results. The helper
 * sends a RECEIVE broadcast, runs the main looper so the receiver can start GCMIntentService, and
 * then drives that service by hand. It returns the first notification posted. A second helper digs
 * out the intent a notification's tap would start. The tests use both to check where a challenge
 * push and a vote push lead, and that a message carrying a message_type extra raises nothing.
 */
package com.taldatro.xselfie;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.taldatro.xselfie.gcm.GCMIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class GcmPushTest extends AppTestBase {

    /** Delivers a GCM message as the system does and returns the notification it raised, if any. */
    private static Notification push(String... extras) {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Earlier pushes are cleared so that the first notification below can only come from this
        // push.
        nm.cancelAll();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < extras.length; i += 2) {
            message.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(message);
        // The broadcast is only delivered once the main looper is idled, and that delivery is what
        // queues the service start checked next.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        // The started service is only recorded here, so it is created and given one start command
        // (flags 0, start id 1) explicitly.
        Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
        // Released wake lock is taken as the sign that the service has finished its work and
        // posted any notification.
        waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        return shown.isEmpty() ? null : shown.get(0);
    }

    /**
     * The content PendingIntent may hold a stack of intents, and the last one is the activity a
     * tap brings to the front.
     */
    private static Intent opened(Notification notification) {
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    @Test
    public void challengeMessageOpensChallengeDetailOthersOpenMain() {
        Notification challenge = push("type", "challenge", "challengeId", "42", "title", "New", "message", "Join");
        assertEquals("New", shadowOf(challenge).getContentTitle());
        Intent detail = opened(challenge);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The string "42" sent in the push must come back as the int 42, with action 1 for a
        // challenge.
        assertEquals(1, detail.getIntExtra("action", -1));
        assertEquals(42, detail.getIntExtra("challengeId", -1));

        // A non-challenge type needs no id and is expected to open MainActivity instead.
        Notification other = push("type", "vote", "title", "Liked", "message", "Someone liked");
        assertEquals("Someone liked", shadowOf(other).getContentText());
        assertEquals(MainActivity.class.getName(), opened(other).getComponent().getClassName());
    }

    @Test
    public void otherMessageTypesRaiseNothing() {
        assertNull(push("message_type", "deleted_messages", "title", "x", "message", "y"));
    }
}
