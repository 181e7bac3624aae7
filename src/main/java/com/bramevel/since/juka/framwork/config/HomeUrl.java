/*
 * Holds the request path for the home activity list and integer codes for its category filters,
 * where 0 selects all categories.
 */
package com.bramevel.since.juka.framwork.config;

public class HomeUrl {
    public static final String HOME_GETEXERCISE_LIST_URL = "game&a=gameList";
    public static final int ERERCISE_TYPE_ALL = 0;
    public static final int ERERCISE_TYPE_NIGHTCLUB = 1;
    public static final int ERERCISE_TYPE_OUTDOOR = 2;
    public static final int ERERCISE_TYPE_RELAX = 3;
    public static final int ERERCISE_TYPE_GAME = 4;
}
