/*
 * Handles incoming Firebase Cloud Messaging messages by logging their data payload and
 * notification body, without showing or storing anything.
 */
package com.prinovex.beautycamera;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";

    private String msg;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // The data map is logged only when it has at least one entry.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }
}
