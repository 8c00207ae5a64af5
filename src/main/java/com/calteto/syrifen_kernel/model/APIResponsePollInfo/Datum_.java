/*
 * Maps one entry of the included list; its pollId links it to the poll Datum with that id, and
 * text is the option's wording.
 */
package com.calteto.syrifen_kernel.model.APIResponsePollInfo;

/**
 * An option of a poll.
 */
public class Datum_ {
    private int id;
    private Attributes attributes;

    public int getId() {
        return id;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public static class Attributes {
        private int pollId;
        private String text;

        public int getPollId() {
            return pollId;
        }

        public String getText() {
            return text;
        }
    }
}
