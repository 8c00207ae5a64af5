/*
 * Lists the events of one genre below a WeekFragment. onViewCreated binds the presenter and asks
 * it for the genre's events unless a list is already held; the presenter answers through
 * onEventsLoaded, which stores the list and draws the rows. onDateSelected only records the day
 * and redraws from the stored list, so picking a day never triggers a new request. Each row opens
 * details when tapped and has a bell that shows whether a reminder is stored. Both actions go to
 * the host activity, which must implement EventsFragmentInteractionListener.
 */
package com.calteto.syrifen_kernel.ui.fragments.event;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.apiResponseEventsList.Event;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.ui.adapters.events.EventWrapper;
import com.calteto.syrifen_kernel.ui.fragments.BaseFragment;
import com.calteto.syrifen_kernel.ui.fragments.WeekFragment;
import com.calteto.syrifen_kernel.ui.presenters.EventsPresenter;

import java.util.GregorianCalendar;
import java.util.List;

/**
 * The events of one genre under the week strip; a picked day shows only that day's events.
 */
public class EventsFragment extends BaseFragment implements EventsPresenter.EventsView {

    public interface EventsFragmentInteractionListener {
        void showEventDetails(EventWrapper event, UsersMetadata station);

        void showReminderDialog(EventWrapper event, UsersMetadata station);
    }

    /**
     * One presenter for the fragment's whole life. It is bound in onViewCreated and unbound in
     * onDestroyView, so its callbacks never reach a destroyed view.
     */
    private final EventsPresenter presenter = new EventsPresenter();
    /**
     * Null until the first load. The field outlives onDestroyView, so a recreated view redraws
     * without a new request.
     */
    private List<Event> events;
    /**
     * Null means no filter, and every event is shown.
     */
    private GregorianCalendar selectedDate;
    private LinearLayout eventsList;

    /**
     * The genre goes into the arguments Bundle, and onViewCreated reads it back with
     * requireArguments.
     */
    public static EventsFragment newInstanceFromGenre(String genre) {
        EventsFragment fragment = new EventsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("genre", genre);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events, container, false);
        eventsList = view.findViewById(R.id.events_list);
        // After recreation the child manager restores the existing WeekFragment; this check stops
        // a second one from being added.
        if (getChildFragmentManager().findFragmentById(R.id.week_container) == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.week_container, new WeekFragment()).commit();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        presenter.bindView(this);
        if (events == null) {
            presenter.getEvents(requireContext(), requireArguments().getString("genre"));
        } else {
            showEvents();
        }
    }

    @Override
    public void onDestroyView() {
        presenter.unbindView();
        super.onDestroyView();
    }

    public void onDateSelected(GregorianCalendar date, int position) {
        selectedDate = date;
        if (events != null) {
            showEvents();
        }
    }

    @Override
    public void onEventsLoaded(List<Event> events) {
        this.events = events;
        showEvents();
    }

    private void showEvents() {
        eventsList.removeAllViews();
        EventsFragmentInteractionListener listener = (EventsFragmentInteractionListener) requireActivity();
        for (Event event : events) {
            EventWrapper wrapper = new EventWrapper(event);
            long start = event.getAttributes().getStart();
            // Both instants are formatted as yyyyMMdd in the default zone, so they match only on
            // the same local calendar day; for example, 09:00 and 23:59 of one day give equal
            // strings.
            if (selectedDate != null && !DateFormat.format("yyyyMMdd", selectedDate).toString()
                    .equals(DateFormat.format("yyyyMMdd", start).toString())) {
                continue;
            }
            // The event's owner attribute is looked up as a station id, and the result is passed
            // on as is, even when null.
            UsersMetadata station = RealmManager.realmManager().getStationById(event.getAttributes().getOwner());
            LinearLayout row = new LinearLayout(getContext());
            row.setPadding(32, 16, 32, 16);
            TextView text = new TextView(getContext());
            text.setText(event.getAttributes().getTitle() + "\n"
                    + DateUtils.formatDateTime(getContext(), start, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
            text.setOnClickListener(v -> listener.showEventDetails(wrapper, station));
            ImageView bell = new ImageView(getContext());
            // The bell state is read from Realm on each redraw, so a change to a reminder shows
            // only after the list is drawn again.
            bell.setImageResource(RealmManager.realmManager().getEventReminder(String.valueOf(event.getId())) == null
                    ? R.drawable.bell_passive : R.drawable.bell_active);
            bell.setOnClickListener(v -> listener.showReminderDialog(wrapper, station));
            // With width 0 and weight 1 the text takes the remaining width, and the bell keeps its
            // natural size.
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(bell);
            eventsList.addView(row);
        }
        // Covers both an empty loaded list and a picked day that has no events.
        if (eventsList.getChildCount() == 0) {
            TextView empty = new TextView(getContext());
            empty.setText(R.string.no_events);
            empty.setPadding(32, 16, 32, 16);
            eventsList.addView(empty);
        }
    }
}
