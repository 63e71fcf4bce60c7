package net.valsavik.mobile;

/**
 * The styleables the custom views read, by the names their code uses.
 */
public final class Styleables {

    private Styleables() {
    }

    /** TimeLineView's attributes: index 0 max, 1 min (minutes). */
    public static final class TimeLineStyleables {

        public static final int[] TimeLine = R.styleable.TimeLine;

        private TimeLineStyleables() {
        }
    }
}
