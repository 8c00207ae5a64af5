/*
 * Shows the event list for one genre inside the shared base layout, with the genre and toolbar
 * title taken from Intent extras. The fragments call back through the listener methods. A detail
 * request replaces the list with EventDetailFragment on the back stack. A reminder request opens a
 * dialog whose answer either saves an EventReminder in Realm and sets its alarm, or deletes both.
 * Dates picked in WeekFragment are forwarded to the list fragment.
 */
package com.calteto.syrifen_kernel.ui.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.databinding.ActivityMainBinding;
import com.calteto.syrifen_kernel.managers.PopupUtils;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.apiResponseEventsList.Event;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.ui.adapters.events.EventWrapper;
import com.calteto.syrifen_kernel.ui.fragments.WeekFragment;
import com.calteto.syrifen_kernel.ui.fragments.event.EventDetailFragment;
import com.calteto.syrifen_kernel.ui.fragments.event.EventReminder;
import com.calteto.syrifen_kernel.ui.fragments.event.EventsFragment;
import com.calteto.syrifen_kernel.ui.presenters.EventsPresenter;
import com.calteto.syrifen_kernel.utils.AlarmHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class BrowseEventsActivity extends BaseActivity<EventsPresenter, ActivityMainBinding>
        implements EventsFragment.EventsFragmentInteractionListener,
        WeekFragment.OnFragmentInteractionListener,
        EventDetailFragment.OnFragmentInteractionListener {

    String genre;
    /**
     * Kept so that onDateSelected can forward to the same instance placed in fragment_container.
     */
    Fragment eventsFragment;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        genre = getIntent().getStringExtra("genre");
        String title = getIntent().getStringExtra("title");
        eventsFragment = EventsFragment.newInstanceFromGenre(genre);

        // These views are found in the content the base onCreate already attached. The now-playing
        // animation and the search bar of this shared layout are hidden here.
        LottieAnimationView mIconAnimation = findViewById(R.id.now_playing_anim_icon);
        mIconAnimation.setVisibility(View.GONE);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.fx_back_arrow_bar);
            actionBar.setTitle(title);
        }
        RelativeLayout searchBar = findViewById(R.id.search_bar_container);
        searchBar.setVisibility(View.GONE);

        // commitAllowingStateLoss lets the replace run even after state has been saved, though
        // such a change may then be lost on restore.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, eventsFragment)
                .commitAllowingStateLoss();

    }

    @Override
    public ActivityMainBinding getViewBinding() {
        return ActivityMainBinding.inflate(getLayoutInflater());
    }


    @Override
    public void showEventDetails(EventWrapper event, UsersMetadata station) {
        // The station is looked up from the event's owner id instead of using the station
        // argument. addToBackStack(null) makes Back return to the list.
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        EventDetailFragment eventDetailFragment = EventDetailFragment.getInstance
                (event, RealmManager.realmManager().getStationById(event.getEvent().getAttributes().getOwner()));

        ft.replace(R.id.fragment_container, eventDetailFragment).addToBackStack(null).commit();
    }

    @Override
    public void showReminderDialog(EventWrapper eventWrapper, UsersMetadata station) {
        Event e = eventWrapper.getEvent();
        String eventTitle = e.getAttributes().getTitle();
        // Formats the date as day.month with 12-hour time and AM/PM in the device time zone, e.g.
        // 05.03 07:30 PM.
        SimpleDateFormat format = new SimpleDateFormat("dd.MM hh:mm aa");
        format.setTimeZone(Calendar.getInstance().getTimeZone());

        PopupUtils.showReminderDialog(this, eventTitle, format.format(eventWrapper.getEventDate().getTime()), (inAdvanceInMinutes, repeat) -> {
            UsersMetadata meta = RealmManager.realmManager().getStationById(eventWrapper.getEvent().getAttributes().getOwner());
            // An advance of 0 minutes or an unknown station deletes the reminder and alarm keyed
            // by the event id. Otherwise a reminder is built, repeating when repeat is non-zero.
            if (meta != null && inAdvanceInMinutes != 0) {
                GregorianCalendar date = eventWrapper.getEventDate();
                date.setTimeZone(Calendar.getInstance().getTimeZone());

                EventReminder reminder = new EventReminder.Builder()
                        .atTime(date)
                        .inAdvance(inAdvanceInMinutes)
                        .withEvent(e)
                        .shouldRepeat(repeat != 0)
                        .forStation(meta.getAttributes().getStationName())
                        .setStationId(meta.getId())
                        .build();

                // The reminder is saved in Realm first, then the same object schedules the alarm.
                RealmManager.realmManager().saveEventReminder(reminder);
                AlarmHelper.setAlarm(this, reminder);
            } else {
                String eventId = String.valueOf(e.getId());
                RealmManager.realmManager().deleteEventReminder(eventId);
                AlarmHelper.deleteAlarm(this, eventId);
            }
        });
    }

    @Override
    public void showReminderDialog(EventWrapper eventWrapper, UsersMetadata station, ImageView imageView) {
        Event e = eventWrapper.getEvent();
        String eventTitle = e.getAttributes().getTitle();
        SimpleDateFormat format = new SimpleDateFormat("dd.MM hh:mm aa");
        format.setTimeZone(Calendar.getInstance().getTimeZone());

        PopupUtils.showReminderDialog(this, eventTitle, format.format(eventWrapper.getEventDate().getTime()), (inAdvanceInMinutes, repeat) -> {
            UsersMetadata meta = RealmManager.realmManager().getStationById(eventWrapper.getEvent().getAttributes().getOwner());
            if (meta != null && inAdvanceInMinutes != 0) {
                GregorianCalendar date = eventWrapper.getEventDate();
                date.setTimeZone(Calendar.getInstance().getTimeZone());

                EventReminder reminder = new EventReminder.Builder()
                        .atTime(date)
                        .inAdvance(inAdvanceInMinutes)
                        .withEvent(e)
                        .shouldRepeat(repeat != 0)
                        .forStation(meta.getAttributes().getStationName())
                        .setStationId(meta.getId())
                        .build();

                RealmManager.realmManager().saveEventReminder(reminder);
                AlarmHelper.setAlarm(this, reminder);
                imageView.setImageResource(R.drawable.bell_active);
            } else {
                String eventId = String.valueOf(e.getId());
                RealmManager.realmManager().deleteEventReminder(eventId);
                AlarmHelper.deleteAlarm(this, eventId);
                imageView.setImageResource(R.drawable.bell_passive);
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected EventsPresenter createPresenter() {
        return new EventsPresenter();
    }

    /**
     * The cast relies on eventsFragment being the EventsFragment created in onCreate.
     */
    @Override
    public void onDateSelected(GregorianCalendar date, int position) {
        ((EventsFragment) eventsFragment).onDateSelected(date, position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed, so an open drawer closes before the screen
        // leaves. Every item reports as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // binding is the ActivityMainBinding inside the base content frame. An open start drawer
        // is closed instead of finishing the screen.
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
