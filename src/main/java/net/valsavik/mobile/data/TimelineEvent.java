package net.valsavik.mobile.data;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

/**
 * One event of a match on the TimeLineView: its minute, a circle in the team's colour, and an
 * optional icon above (iconPosition 1, home) or below (2, away) the line.
 */
public class TimelineEvent {

    public int minute;
    public String type;
    public long playerId;
    public boolean home;
    public int color;
    public Bitmap icon;
    public int iconPosition;
    /** Where the view last drew the event's circle; null until drawn. */
    public PointF position;

    public TimelineEvent(int minute, String type, long playerId, boolean home) {
        this.minute = minute;
        this.type = type;
        this.playerId = playerId;
        this.home = home;
        this.color = home ? Color.BLUE : Color.RED;
        this.iconPosition = home ? 1 : 2;
    }
}
