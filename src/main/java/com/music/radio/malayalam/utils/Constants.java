/*
 * Holds app-wide keys, span counts, the catalogue URL and mutable static state for the screen
 * shown and the screen playing, shared by all code in the process.
 */
package com.music.radio.malayalam.utils;

import java.util.HashSet;

public class Constants {


    /**
     * Package-private, so only code in this package, such as PrefStore, can use it to name the
     * preferences file.
     */
    static final String PREFERENCES = "radio_prefernces";


    public static final String STR_TAG = "tag";
    public static HashSet<String> tag = new HashSet<>();
    public static CurrentScreen currentScreen = CurrentScreen.NONE;
    public static PlayingScreen playingScreen = PlayingScreen.NONE;

    public static final String SPAN_COUNT_FAVOURITES = "span_count_favourites";
    public static final String SPAN_COUNT_STATIONS = "span_count_stations";
    public static final String SPAN_COUNT_NEWS = "span_count_news";
    public static final int SPAN_COUNT_ONE = 1;
    public static final int SPAN_COUNT_THREE = 3;

    /**
     * Server that holds the station catalogue; RequestInterface's path is relative to it.
     */
    public static String catalogueBaseUrl = "https://firebasestorage.googleapis.com/";

    public static int adShowPerClick = 7;
    public static int noOfSelection = 0;

    /**
     * Preference key.
     */
    public static final String SLEEP_TIME = "sleepTime";

    public enum CurrentScreen {
        NONE,
        FAVOURITES,
        STATIONS,
        NEWS,
        TAGS,
        TAG_DETAIL
    }

    /**
     * Has the same constants as CurrentScreen but is a separate type, so a value of one cannot be
     * assigned to, or compared with ==, a value of the other.
     */
    public enum PlayingScreen {
        NONE,
        FAVOURITES,
        STATIONS,
        NEWS,
        TAGS,
        TAG_DETAIL
    }

}
