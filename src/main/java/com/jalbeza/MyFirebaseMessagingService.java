/*
 * Receives each Firebase Cloud Messaging message and passes it unchanged to the base service,
 * adding no handling of its own.
 */
package com.jalbeza;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }
}
