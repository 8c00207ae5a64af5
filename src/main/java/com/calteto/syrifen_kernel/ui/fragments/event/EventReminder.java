/*
 * A Realm-stored record of one reminder, keyed by the event id as a string. It holds what
 * AlarmHelper needs to schedule and label the alarm: start time, minutes of lead, the repeat flag,
 * title and station name. Builder fills one instance field by field.
 */
package com.calteto.syrifen_kernel.ui.fragments.event;

import com.calteto.syrifen_kernel.model.apiResponseEventsList.Event;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.GregorianCalendar;

/**
 * A reminder of an event, kept in Realm while its alarm is set.
 */
public class EventReminder extends RealmObject {
    @PrimaryKey
    private String eventId;
    private String title;
    private String stationName;
    private String stationId;
    /**
     * The event start in epoch milliseconds, taken from the calendar passed to atTime.
     */
    private long time;
    /**
     * Minutes before time when the alarm fires; AlarmHelper multiplies this by 60,000.
     */
    private int inAdvance;
    private boolean repeat;

    public String getEventId() {
        return eventId;
    }

    public String getTitle() {
        return title;
    }

    public String getStationName() {
        return stationName;
    }

    public long getTime() {
        return time;
    }

    public int getInAdvance() {
        return inAdvance;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public static class Builder {
        /**
         * A single object per builder; build returns this same instance, so any setter called
         * after build changes the reminder already returned.
         */
        private final EventReminder reminder = new EventReminder();

        public Builder atTime(GregorianCalendar date) {
            reminder.time = date.getTimeInMillis();
            return this;
        }

        public Builder inAdvance(int minutes) {
            reminder.inAdvance = minutes;
            return this;
        }

        /**
         * The event must have attributes. The title is copied now, so later changes to the event
         * don't reach the reminder.
         */
        public Builder withEvent(Event event) {
            reminder.eventId = String.valueOf(event.getId());
            reminder.title = event.getAttributes().getTitle();
            return this;
        }

        public Builder shouldRepeat(boolean repeat) {
            reminder.repeat = repeat;
            return this;
        }

        public Builder forStation(String stationName) {
            reminder.stationName = stationName;
            return this;
        }

        public Builder setStationId(String stationId) {
            reminder.stationId = stationId;
            return this;
        }

        public EventReminder build() {
            return reminder;
        }
    }
}
