/*
 * Each constant is stored by name in the type column and, with the id, selects the one record that
 * finds and updates touch.
 */
package net.valsavik.mobile.data.types;

/**
 * What a {@link net.valsavik.mobile.data.ConsultationRecord} counts or remembers.
 */
public enum ConsultationType {
    CONSULTED_SINGLE_NEWS,
    CONSULTED_SINGLE_PLAYER,
    CONSULTED_SINGLE_TEAM,
    CONSULTED_SINGLE_MATCH,
    CONSULTED_DETAILS_ACTIVITY,
    CONSULTED_MATCH_DETAILS_ACTIVITY,
    CONSULTED_VIDEO_DETAILS,
    CONSULTED_LIVES,
    USER_KNOWS_HOW_TO_SWIPE,
    USER_KNOWS_HOW_TO_SHARE,
    LAST_TIME_CONSULTED_MYFM
}
