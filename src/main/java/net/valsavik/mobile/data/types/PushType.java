package net.valsavik.mobile.data.types;

import java.util.Locale;

/**
 * The kind of item a push, an app link or a video list is about. {@link #toString()} is the
 * lower-case word that pushes, links and intent extras carry, e.g. "news".
 */
public enum PushType {
    NEWS,
    FLASH,
    MATCH,
    PLAYER,
    TEAM,
    VIDEO,
    URL,
    PLAYLIST;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
