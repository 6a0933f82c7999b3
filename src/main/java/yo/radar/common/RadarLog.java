/*
 * Debug messages go to Logger.debug. An error becomes an IllegalStateException holding the tag and
 * the formatted text, logged under Logger's tag.
 */
package yo.radar.common;

import rs.lib.Logger;

public final class RadarLog {
    public static void debug(String tag, String format, Object... args) {
        Logger.debug(tag, format, args);
    }

    public static void error(String tag, String format, Object... args) {
        Logger.error(new IllegalStateException(tag + ": " + String.format(format, args)));
    }
}
