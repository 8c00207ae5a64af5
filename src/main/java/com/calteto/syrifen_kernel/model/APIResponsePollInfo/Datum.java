/*
 * Maps one item of a poll or contest answer as Gson reads it, with nested attributes and relations
 * objects.
 */
package com.calteto.syrifen_kernel.model.APIResponsePollInfo;

/**
 * A poll or a contest ("type"); a contest's questions are the poll in its relations.
 */
public class Datum {
    private int id;
    /**
     * Tells a poll from a contest; the exact values come from the API's JSON.
     */
    private String type;
    private Attributes attributes;
    private Relations relations;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public Relations getRelations() {
        return relations;
    }

    public static class Attributes {
        private String title;
        /**
         * Gson leaves state at 0 and hasQuestions false when the JSON omits them.
         */
        private int state;
        private boolean hasQuestions;

        public String getTitle() {
            return title;
        }

        public int getState() {
            return state;
        }

        public boolean hasQuestions() {
            return hasQuestions;
        }
    }

    public static class Relations {
        private Relation poll;

        public Relation getPoll() {
            return poll;
        }
    }

    /**
     * Wraps the related item under its own "data" key, so a contest's poll is found at
     * relations.poll.data.
     */
    public static class Relation {
        private Datum data;

        public Datum getData() {
            return data;
        }
    }
}
