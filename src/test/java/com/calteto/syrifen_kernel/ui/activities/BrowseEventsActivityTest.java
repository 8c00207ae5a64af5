/*
 * Drives the genre events screen through Robolectric against the stub API. Each test opens the
 * screen the way the main screen's genre list does and waits for its event rows. It then works the
 * week strip, the detail view, the reminder dialog, and the alarms and notifications a reminder
 * schedules. openDetailsBell swaps the list for the detail fragment. remind expects that a bell
 * click has just opened the reminder dialog.
 */
package com.calteto.syrifen_kernel.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.radio_service.RadioNotificationManager;
import com.calteto.syrifen_kernel.ui.fragments.event.EventDetailFragment;
import com.syrifen.syrifen.AppTestBase;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

public class BrowseEventsActivityTest extends AppTestBase {

    /** BrowseEventsActivity as the main screen's drawer starts it for "Rock". */
    private BrowseEventsActivity openRock() {
        // launch() returns only once the home screen shows a poll title, so the genre list is
        // filled before item 0 is clicked.
        MainActivity main = launch().get();
        // Robolectric only records the intent MainActivity starts. getNextStartedActivity takes it
        // so that buildActivity can run the events screen with the same extras.
        main.binding.genreList.performItemClick(null, 0, 0);
        BrowseEventsActivity activity = Robolectric.buildActivity(BrowseEventsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Events arrive after setup, so the list stays empty until the main looper has handled the
        // API response.
        await(() -> rows(activity).getChildCount() > 0);
        return activity;
    }

    private static LinearLayout rows(BrowseEventsActivity activity) {
        return activity.findViewById(R.id.events_list);
    }

    private static String row(BrowseEventsActivity activity, int i) {
        View row = rows(activity).getChildAt(i);
        // Works whether the row is a ViewGroup whose first child is the text or is itself a
        // TextView, so it also reads a row that is only text.
        return ((TextView) (row instanceof ViewGroup ? ((ViewGroup) row).getChildAt(0) : row)).getText().toString();
    }

    private static ImageView openDetailsBell(BrowseEventsActivity activity, int i) {
        ((ViewGroup) rows(activity).getChildAt(i)).getChildAt(0).performClick();
        await(() -> activity.findViewById(R.id.event_bell) != null);
        return activity.findViewById(R.id.event_bell);
    }

    /** Picks the reminder choice and repeat in the open dialog and confirms. */
    private static void remind(int choice, boolean repeat) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // choice is a position in the dialog's list. The tests use 0 to clear a reminder and 2 for
        // the option that triggers 15 minutes before the event.
        dialog.getListView().performItemClick(null, choice, choice);
        if (repeat) {
            // Takes the second child of the dialog's custom layout as the repeat control. With it
            // clicked, the alarm repeats every 7 days.
            ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
            content.getChildAt(1).performClick();
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the save, the alarm and the bell image update finish before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void genreEventsListUnderTheWeekAndADayShowsOnlyItsEvents() {
        BrowseEventsActivity activity = openRock();
        assertEquals("Rock", activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.now_playing_anim_icon).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.search_bar_container).getVisibility());
        assertEquals(3, rows(activity).getChildCount());

        ViewGroup week = activity.findViewById(R.id.week_container);
        ViewGroup days = (ViewGroup) week.getChildAt(0);
        assertEquals(7, days.getChildCount());
        // Day index 2 holds exactly one Rock event. Index 1 holds none, so the list's only row is
        // the no_events text.
        days.getChildAt(2).performClick();
        assertEquals(1, rows(activity).getChildCount());
        assertTrue(row(activity, 0).startsWith("Rock Countdown"));
        days.getChildAt(1).performClick();
        assertEquals(activity.getString(R.string.no_events), row(activity, 0));
    }

    @Test
    public void detailsShowEventAndBackClosesDrawerFirstThenUpReturnsToList() {
        BrowseEventsActivity activity = openRock();
        openDetailsBell(activity, 0);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof EventDetailFragment);
        assertEquals("Morning Rock Show", ((TextView) activity.findViewById(R.id.event_title)).getText().toString());
        assertEquals("90.1 FM The Eagle", ((TextView) activity.findViewById(R.id.event_station)).getText().toString());

        // Opening without animation puts the drawer straight into the open state, so the back
        // press that follows must close it rather than leave the detail view.
        activity.binding.drawerLayout.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // A second of looper time runs the closing slide's frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.binding.drawerLayout.computeScroll(); // the frame that ends the closing slide
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.binding.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertNotNull(activity.findViewById(R.id.event_title));

        // Up leaves the detail, and the list is rebuilt with its three rows.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        await(() -> activity.findViewById(R.id.event_title) == null && rows(activity).getChildCount() == 3);
    }

    @Test
    public void reminderSetsWeeklyAlarmAndBellAndTheAlarmPostsANotification() {
        BrowseEventsActivity activity = openRock();
        ImageView bell = openDetailsBell(activity, 1);
        bell.performClick();
        remind(2, true);

        assertNotNull(RealmManager.realmManager().getEventReminder("102"));
        assertEquals(R.drawable.bell_active, shadowOf(bell.getDrawable()).getCreatedFromResId());
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Event 102 (Rock Countdown) starts two days ahead at minute 1200 of the day, 20:00 local
        // time. With choice 2 the alarm is due 15 minutes earlier, at 19:45, and repeats every 7
        // days.
        long start = LocalDate.now().plusDays(2).atStartOfDay(ZoneId.systemDefault()).plusMinutes(1200).toInstant().toEpochMilli();
        assertEquals(start - 15 * 60_000L, alarm.getTriggerAtMs());
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // fireAlarm sends the alarm's pending intent. The notification may be posted after later
        // looper work, hence the await.
        alarms.fireAlarm(alarm);
        await(() -> !shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(RadioNotificationManager.REMINDER_CHANNEL_ID, notification.getChannelId());
        assertEquals("Rock Countdown", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("90.1 FM The Eagle", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void zeroMinutesOrAnUnknownStationRemoveTheReminder() {
        BrowseEventsActivity activity = openRock();
        ImageView bell = openDetailsBell(activity, 1);
        bell.performClick();
        remind(2, false);
        bell.performClick();
        // Choice 0, zero minutes, deletes the stored reminder, cancels the alarm and turns the
        // bell back to passive.
        remind(0, false);
        assertNull(RealmManager.realmManager().getEventReminder("102"));
        assertTrue(shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        assertEquals(R.drawable.bell_passive, shadowOf(bell.getDrawable()).getCreatedFromResId());

        activity.onBackPressed();
        // The drawer is closed here, so back returns from the detail to the three-row list.
        await(() -> rows(activity).getChildCount() == 3);
        bell = openDetailsBell(activity, 2);
        bell.performClick();
        // Event 103's station is unknown to the app, so even a 15-minute choice stores no reminder
        // and the bell stays passive.
        remind(2, false);
        assertNull(RealmManager.realmManager().getEventReminder("103"));
        assertEquals(R.drawable.bell_passive, shadowOf(bell.getDrawable()).getCreatedFromResId());
    }
}
