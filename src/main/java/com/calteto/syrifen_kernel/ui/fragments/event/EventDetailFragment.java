/*
 * Shows one event's title, start time and station name, with a bell that is active when a reminder
 * is stored. getInstance writes the event and station straight into fields rather than into
 * arguments, so onCreateView relies on them being set first. A tap on the bell goes to the host
 * activity, which must implement OnFragmentInteractionListener.
 */
package com.calteto.syrifen_kernel.ui.fragments.event;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.ui.adapters.events.EventWrapper;

/**
 * Title, time and station of one event, with the bell that sets its reminder.
 */
public class EventDetailFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void showReminderDialog(EventWrapper event, UsersMetadata station, ImageView bell);
    }

    private EventWrapper event;
    private UsersMetadata station;

    public static EventDetailFragment getInstance(EventWrapper event, UsersMetadata station) {
        EventDetailFragment fragment = new EventDetailFragment();
        fragment.event = event;
        // The station may be null; onCreateView then shows an empty station name.
        fragment.station = station;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_detail, container, false);
        ((TextView) view.findViewById(R.id.event_title)).setText(event.getEvent().getAttributes().getTitle());
        ((TextView) view.findViewById(R.id.event_time)).setText(DateFormat.format("EEEE dd.MM hh:mm aa", event.getEventDate()));
        ((TextView) view.findViewById(R.id.event_station)).setText(station == null ? "" : station.getAttributes().getStationName());
        ImageView bell = view.findViewById(R.id.event_bell);
        // A reminder stored under the event's id (as a string) marks an alarm as set, so the bell
        // starts active; otherwise the layout's own image stays.
        if (RealmManager.realmManager().getEventReminder(String.valueOf(event.getEvent().getId())) != null) {
            bell.setImageResource(R.drawable.bell_active);
        }
        // The bell view itself goes to the activity along with the event and station.
        bell.setOnClickListener(v -> ((OnFragmentInteractionListener) requireActivity()).showReminderDialog(event, station, bell));
        return view;
    }
}
