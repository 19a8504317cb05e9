package app;

import java.util.Locale;

/**
 * A point or length of time in a track, kept in milliseconds. Shown as the player shows it:
 * H:MM:SS from one hour on, MM:SS below, e.g. 3725 s gives "1:02:05" and 65 s gives "01:05".
 */
public final class TimeFormatter
{
    private final long millis;

    private TimeFormatter(long millis) {
        this.millis = millis;
    }

    public static TimeFormatter fromSeconds(double seconds) {
        return new TimeFormatter(Math.round(seconds * 1000.0));
    }

    public static TimeFormatter fromMilliseconds(long millis) {
        return new TimeFormatter(millis);
    }

    public double getSeconds() {
        return millis / 1000.0;
    }

    public long toMillis() {
        return millis;
    }

    public String toDisplayString() {
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
