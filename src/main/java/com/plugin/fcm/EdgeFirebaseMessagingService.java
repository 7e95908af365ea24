/*
 * Receives Firebase Cloud Messaging callbacks: a new token is saved through
 * FirebaseRegisterInstance, and incoming messages are passed to PushPlugin and shown as a system
 * notification. A data payload is copied into a Bundle, given foreground and coldstart flags, and
 * sent with PushPlugin.sendExtras, and then its "title" and "body" entries are posted. A
 * notification payload is posted separately, so a message that carries both payloads posts twice.
 */
package com.plugin.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.garraren.banescomovilpa.tcmbpa.android.R;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.EdgeActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class EdgeFirebaseMessagingService extends FirebaseMessagingService {

    private final String TAG = "FCM";

    @Override
    public void onNewToken(String refreshToken) {
        Log.d(TAG, "Refreshed token");
        FirebaseRegisterInstance.storeFCMRegistrationToken(refreshToken);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Bundle bundle = new Bundle();

            // Every data entry is copied as a string under its own key, so the plugin receives the
            // whole payload and not just the title and body.
            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }

            // PushPlugin.isActive() is the foreground state here; processPushBundle turns it into
            // the coldstart flag, so an active plugin gives coldstart false.
            processPushBundle(PushPlugin.isActive(), bundle);

            Log.d(TAG, "Message Notification Body: " + remoteMessage.getData().get("body"));
            // If the data has no "title" or "body" key, get returns null and that part of the
            // notification is left empty.
            showNotificationInForeground(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"));
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            showNotificationInForeground(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }

    }

    /**
     * "foreground" is put as false whatever the argument is; only "coldstart" depends on
     * app_in_foreground.
     */
    private void processPushBundle(boolean app_in_foreground, Bundle bundle) {
        boolean cold_start_app = !app_in_foreground;


        bundle.putBoolean("foreground", false);
        bundle.putBoolean("coldstart", cold_start_app);

        PushPlugin.sendExtras(bundle);
    }

    private void showNotificationInForeground(String title, String body) {
        Intent intent = new Intent(this, EdgeActivity.class);
        // With CLEAR_TOP, an EdgeActivity already in the task is brought forward and any
        // activities above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this pending intent be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        String channelId = "Default";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.android_icon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist from API 26 (O) on. Creating a channel whose id already
        // exists does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Default channel", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        // Every notification uses id 0, so each new one replaces the one shown before.
        manager.notify(0, builder.build());
    }


}
