// Plain stand-in for Firebase Cloud Messaging; the push/crash-report services can't be had here.
// Only the members the app calls. Nothing delivers messages by itself: a caller builds a
// RemoteMessage and passes it to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    /**
     * FirebaseMessaging here makes its token without calling this; the real service calls it when
     * a new token is issued.
     */
    public void onNewToken(String token) {
    }

    /**
     * Not a bound service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
