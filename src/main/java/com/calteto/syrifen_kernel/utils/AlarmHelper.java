/*
 * Schedules and cancels reminder alarms and posts their notifications. setAlarm and deleteAlarm
 * build the broadcast PendingIntent the same way, with the event id's hashCode as request code, so
 * deleteAlarm cancels the alarm that setAlarm made for that id. The title and station extras
 * travel in the intent to ReminderReceiver, which turns them into a notification on the reminder
 * channel.
 */
package com.calteto.syrifen_kernel.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.radio_service.RadioNotificationManager;
import com.calteto.syrifen_kernel.ui.fragments.event.EventReminder;

/**
 * Event reminders as AlarmManager alarms; ReminderReceiver posts the notification when one fires.
 */
public class AlarmHelper {

    public static void setAlarm(Context context, EventReminder reminder) {
        // PendingIntent matching ignores extras, so the empty intent in deleteAlarm still matches
        // this one.
        Intent intent = new Intent()
                .putExtra("title", reminder.getTitle())
                .putExtra("station", reminder.getStationName());
        PendingIntent alarm = pendingIntent(context, reminder.getEventId(), intent);
        // Converts minutes to milliseconds; for example, inAdvance 15 moves the trigger 900,000 ms
        // before the event start.
        long triggerAt = reminder.getTime() - reminder.getInAdvance() * 60_000L;
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        if (reminder.isRepeat()) {
            // A repeating alarm fires again every seven days after its first trigger.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, AlarmManager.INTERVAL_DAY * 7, alarm);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, alarm);
        }
    }

    public static void deleteAlarm(Context context, String eventId) {
        context.getSystemService(AlarmManager.class).cancel(pendingIntent(context, eventId, new Intent()));
    }

    private static PendingIntent pendingIntent(Context context, String eventId, Intent intent) {
        intent.setClass(context, ReminderReceiver.class).putExtra("eventId", eventId);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing intent for the same id, so
        // setting a reminder again carries the new title and station. FLAG_IMMUTABLE stops anyone
        // receiving the intent from changing it.
        return PendingIntent.getBroadcast(context, eventId.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static class ReminderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationCompat.Builder notification = new NotificationCompat.Builder(context, RadioNotificationManager.REMINDER_CHANNEL_ID)
                    .setSmallIcon(R.drawable.bell_active)
                    .setContentTitle(intent.getStringExtra("title"))
                    .setContentText(intent.getStringExtra("station"))
                    .setAutoCancel(true);
            // Using the same hashCode as the notification id means a later reminder for the same
            // event replaces the earlier notification.
            NotificationManagerCompat.from(context).notify(intent.getStringExtra("eventId").hashCode(), notification.build());
        }
    }
}
