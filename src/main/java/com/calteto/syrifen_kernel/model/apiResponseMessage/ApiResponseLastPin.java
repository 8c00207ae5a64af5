/*
 * Maps the nested data.attr.message path of the last-pin answer; Gson leaves any level the JSON
 * omits as null, so callers check each step.
 */
package com.calteto.syrifen_kernel.model.apiResponseMessage;

/**
 * The last DJ post of a chat room.
 */
public class ApiResponseLastPin {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private Attr attr;

        public Attr getAttr() {
            return attr;
        }
    }

    public static class Attr {
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
