/*
 * Static flags and a counter shared across the app; HomeFragment reads the poll, contest and
 * pinned-message flags to decide where its data comes from.
 */
package com.calteto.syrifen_kernel.utils;

/**
 * Process-wide state: which API answers are already cached, and the banner countdown in seconds.
 */
public class Utils {
    public static boolean isChatApiImplemented;
    public static boolean isEventsApiImplemented;
    public static boolean isPollListImplemented;
    public static boolean isContestImplemented;
    public static boolean isPinnedMessageImplemented;
    public static int timeLeft;
}
