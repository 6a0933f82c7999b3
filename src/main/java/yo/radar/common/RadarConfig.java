/*
 * Log tag shared by the radar code.
 */
package yo.radar.common;

public final class RadarConfig {
    public static final String LOG_TAG = "radar";
}
