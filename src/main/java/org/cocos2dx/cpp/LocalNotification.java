/*
 * Creates the notification channel that local notifications are posted on. Channels exist only
 * from Android 8.0 (API 26).
 */
package org.cocos2dx.cpp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * 本地通知: the channel the game's local notifications are posted on (needed from Android 8.0).
 */
public class LocalNotification {
	private static final String CHANNEL_ID = "local_notification";

	public static void setLocalNotificationChannelId(Context context) {
		// Below API 26 there are no channels, and notifications are posted without one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Local Notification",
					NotificationManager.IMPORTANCE_DEFAULT);
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Creating a channel whose ID already exists changes nothing, so calling this on every
			// launch is harmless.
			manager.createNotificationChannel(channel);
		}
	}
}
