/*
 * Turns incoming cloud-messaging pushes into a single tappable system notification. onHandleIntent
 * acts only on regular data messages with extras: a "challenge" type opens DetailActivity for the
 * challenge id in the payload, and any other type opens MainActivity. Both cases go through the
 * Intent-taking sendNotification, which builds the back stack, picks the icon by platform level
 * and posts the notification. The handler then completes the wakeful intent so the receiver that
 * started the service can let go of the device.
 */
package com.taldatro.xselfie.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.taldatro.xselfie.DetailActivity;
import com.taldatro.xselfie.MainActivity;
import com.taldatro.xselfie.R;

/**
 * Class to handle push notifications
 */
public class GCMIntentService extends IntentService {
    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        Bundle extras = intent.getExtras();
        String messageType = gcm.getMessageType(intent);

        // Other message types, such as deletion or send-error notices, and empty payloads post
        // nothing and fall straight through to completion.
        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            // The "" default sends a payload with no type key to the MainActivity branch instead
            // of failing on a null.
            if (extras.getString("type", "").equals("challenge")) {
                // The id arrives as text, for example "42", which becomes 42; a non-numeric value
                // would throw NumberFormatException here.
                int challengeId = Integer.parseInt(extras.getString("challengeId"));
                sendNotification(extras.getString("title"), extras.getString("message"), challengeId);
            } else {
                Intent pressIntent = new Intent(this, MainActivity.class);
                sendNotification(extras.getString("title"), extras.getString("message"), pressIntent);
            }
        }
        // Runs after both branches and for ignored messages, so the wakeful start made by the
        // receiver is completed once handling ends.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Opens DetailActivity with extras action=CHALLENGE_DETAIL_VIEW and the challenge id.
     */
    private void sendNotification(String title, String msg, int challengeId) {
        Bundle bundle = new Bundle();
        bundle.putInt("action", DetailActivity.CHALLENGE_DETAIL_VIEW);
        bundle.putInt("challengeId", challengeId);

        Intent notificationIntent = new Intent(this, DetailActivity.class);
        notificationIntent.putExtras(bundle);
        sendNotification(title, msg, notificationIntent);
    }

    private void sendNotification(String title, String msg, Intent notificationIntent) {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setContentTitle(title).setContentText(msg);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the target activity's declared parents beneath it, so pressing back from the opened
        // screen returns to its parent instead of leaving the app.
        stackBuilder.addNextIntentWithParentStack(notificationIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras, so the latest challenge id replaces an older one.
        PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // Lollipop and later use a dedicated notification icon; older releases fall back to the
        // launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.notification_icon);
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher);
        }

        builder.setContentIntent(contentIntent);
        // Tapping the notification also dismisses it.
        builder.setAutoCancel(true);
        Notification notification = builder.build();

        // Applied after build so the default sound, vibration and lights are added to the built
        // notification.
        notification.defaults = Notification.DEFAULT_ALL;
        // The fixed id 0 makes each new push replace the previous notification rather than
        // stacking.
        notificationManager.notify(0, notification);
    }
}
