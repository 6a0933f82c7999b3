/*
 * Converts GMT ms to local ms by adding the zone offset, counts whole days and formats local times
 * without a zone suffix.
 */
package rs.lib.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Local times are GMT times shifted by the location's offset, read back as if they were GMT. */
public final class LongDate {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    public static long gmtToLocal(long gmt, float timeZoneHours) {
        // An offset of 5.5 hours adds 19,800,000 ms; rounding keeps fractional-hour offsets to
        // whole ms.
        return gmt + Math.round(timeZoneHours * 60 * 60 * 1000d);
    }

    public static long getDay(long local) {
        // floorDiv puts -1 ms in day -1 rather than day 0.
        return Math.floorDiv(local, DAY);
    }

    public static String formatIsoDateAndTime(long local) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // Formatting in UTC prints the shifted value unchanged, so the location's clock time
        // appears.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(local));
    }
}
