/*
 * Wraps an API event and derives a calendar from its start attribute, which it reads as epoch
 * milliseconds.
 */
package com.calteto.syrifen_kernel.ui.adapters.events;

import com.calteto.syrifen_kernel.model.apiResponseEventsList.Event;

import java.util.GregorianCalendar;

public class EventWrapper {

    private final Event event;

    public EventWrapper(Event event) {
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }

    /**
     * A new calendar at the event's start on every call.
     */
    public GregorianCalendar getEventDate() {
        // Starts at the current time in the default time zone; only the instant is replaced, so
        // the zone stays the device's.
        GregorianCalendar date = new GregorianCalendar();
        date.setTimeInMillis(event.getAttributes().getStart());
        return date;
    }
}
