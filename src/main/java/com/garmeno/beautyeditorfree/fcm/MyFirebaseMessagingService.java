/*
 * Turns incoming Firebase Cloud Messaging messages into a system notification that opens
 * LaunchActivity. onMessageReceived reads an optional package name and banner URL from the data
 * payload. It then calls sendNotification only when the message also carries a notification
 * payload, passing those values along as intent extras. Messages with only a data payload are
 * logged and produce no notification.
 */
package com.garmeno.beautyeditorfree.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.garmeno.beautyeditorfree.R;
import com.garmeno.beautyeditorfree.beautyeditor.LaunchActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("beautyselfiecamera", "From: " + remoteMessage.getFrom());

        String packageName = null;
        String bannerUrl = null;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("beautyselfiecamera", "Message data payload: " + remoteMessage.getData());
            Map<String,String> pushData=remoteMessage.getData();
            // The banner URL is read only when the package-name key is present, so it stays null
            // without that key and may also be null if only the package name was sent.
            if(pushData.containsKey(LaunchActivity.packageNameExtraKey)){
                packageName =pushData.get(LaunchActivity.packageNameExtraKey);
                bannerUrl =pushData.get(LaunchActivity.bannerUrlExtraKey);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("beautyselfiecamera", "Message Notification Body: " + remoteMessage.getNotification().getBody());

            // Title and body come from the notification payload, while the two extras come from
            // the data payload; either extra may be null here.
            sendNotification(packageName,bannerUrl, remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody());
        }
    }
    public final void sendNotification(String packageName,String bannerUrl,String title,String messageBody) {
        Intent intent = new Intent(this, LaunchActivity.class);
        intent.putExtra(LaunchActivity.packageNameExtraKey,packageName);
        intent.putExtra(LaunchActivity.bannerUrlExtraKey,bannerUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, a newer notification's extras overwrite
        // those of an earlier still-pending intent. FLAG_ONE_SHOT lets the intent be sent only
        // once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.fcm_beautyselficam)
                        .setContentText(messageBody)
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists does not reset its importance, so
            // this call is harmless on every message.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 means each new notification replaces the one currently shown rather than
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
