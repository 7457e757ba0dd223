/*
 * Checks how the messaging service turns incoming messages into system notifications. A data-only
 * message posts nothing. After two messages with notification payloads, one notification remains,
 * showing the later message's title and text. Tapping it opens LaunchActivity with the later
 * message's package name and banner URL, taken from its data map, as extras.
 */
package com.garmeno.beautyeditorfree.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garmeno.beautyeditorfree.beautyeditor.LaunchActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotification;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * The data map carries the package name and a fixed banner URL under LaunchActivity's extra
     * keys. A null notification makes the message data-only.
     */
    private static RemoteMessage message(String packageName, RemoteMessage.Notification notification) {
        Map<String, String> data = new HashMap<>();
        data.put(LaunchActivity.packageNameExtraKey, packageName);
        data.put(LaunchActivity.bannerUrlExtraKey, "http://127.0.0.1/banner.png");
        return new RemoteMessage("sender", data, notification);
    }

    @Test
    public void aNotificationMessagePostsOneNotificationOpeningLaunchWithBothExtras() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        // A message with no notification payload must leave the manager empty.
        service.onMessageReceived(message("com.example.data", null));
        assertEquals(0, shadowOf(manager).size());

        service.onMessageReceived(message("com.example.first", new RemoteMessage.Notification("First", "first body")));
        service.onMessageReceived(message("com.example.second", new RemoteMessage.Notification("New app", "Try it")));
        // Two notification messages leave one entry, and its title shows it is the second
        // message's.
        assertEquals(1, shadowOf(manager).size());
        Notification posted = shadowOf(manager).getNotification(0);
        ShadowNotification shadow = shadowOf(posted);
        assertEquals("New app", shadow.getContentTitle().toString());
        assertEquals("Try it", shadow.getContentText().toString());

        // Reads the intent wrapped inside the notification's PendingIntent.
        Intent opened = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("com.example.second", opened.getStringExtra(LaunchActivity.packageNameExtraKey));
        assertEquals("http://127.0.0.1/banner.png", opened.getStringExtra(LaunchActivity.bannerUrlExtraKey));
    }

}
