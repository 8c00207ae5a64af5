/*
 * Maps one item of the events list as Gson reads it, with the title, owner and start under a
 * nested attributes object.
 */
package com.calteto.syrifen_kernel.model.apiResponseEventsList;

public class Event {
    private int id;
    private Attributes attributes;

    public int getId() {
        return id;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public static class Attributes {
        private String title;
        private String owner;
        /**
         * Stays 0 when the JSON omits the start.
         */
        private long start;

        public String getTitle() {
            return title;
        }

        /**
         * The id of the station that holds the event.
         */
        public String getOwner() {
            return owner;
        }

        /**
         * Start time in milliseconds since the epoch.
         */
        public long getStart() {
            return start;
        }
    }
}
