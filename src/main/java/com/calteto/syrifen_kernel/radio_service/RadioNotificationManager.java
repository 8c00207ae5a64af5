/*
 * Registers the notification channel that event reminders post to, under REMINDER_CHANNEL_ID.
 */
package com.calteto.syrifen_kernel.radio_service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.calteto.syrifen_kernel.R;

public class RadioNotificationManager {

    public static final String REMINDER_CHANNEL_ID = "event_reminders";

    public static void createNotificationChannels(Context context) {
        NotificationChannel reminders = new NotificationChannel(REMINDER_CHANNEL_ID,
                context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT);
        // NotificationChannel needs API 26; creating a channel whose id already exists only
        // updates its name, so this can run on every start.
        context.getSystemService(NotificationManager.class).createNotificationChannel(reminders);
    }
}
