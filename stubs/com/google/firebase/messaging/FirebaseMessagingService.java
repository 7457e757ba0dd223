// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging, not
// served here): an Android service with no push connection behind it. Messages reach a subclass
// only through onMessageReceived, called by whoever holds the service (a test).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
