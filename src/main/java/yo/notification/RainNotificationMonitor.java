/*
 * Watches downloads reported by the shared download monitor and, for rain-warning weather
 * requests, counts how many requests for current and for forecast weather arrive on the same local
 * calendar day of the set location. When a second request of one kind lands on the same day, it
 * logs and reports an error to Crashlytics, with the count and the last rain-check time attached.
 * setLocation must have been called before events arrive, or they are dropped without touching the
 * counters. Each kind keeps its own last request time (GMT milliseconds) and count.
 */
package yo.notification;

import com.crashlytics.android.Crashlytics;

import rs.lib.Logger;
import rs.lib.signal.Signal;
import rs.lib.core.event.EventListener;
import rs.lib.net.DownloadMonitor;
import rs.lib.time.LongDate;
import rs.lib.util.UrlUtil;

import yo.host.model.options.AppPreferences;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;

public final class RainNotificationMonitor {
    private Location location;
    /**
     * GMT milliseconds of the last current-weather request; 0 means none seen yet, which forces a
     * counter reset.
     */
    private long lastCurrentRequestTime;
    /**
     * Number of current-weather requests on the local day of the last one.
     */
    private int currentRequestCount;
    private long lastForecastRequestTime;
    private int forecastRequestCount;

    public final void setLocation(Location location) {
        this.location = location;
    }

    public final void startMonitoring() {
        DownloadMonitor monitor = DownloadMonitor.Companion.getInstance();
        if (monitor != null) {
            Signal<DownloadMonitor.Event> onEvent = monitor.getOnEvent();
            if (onEvent != null) {
                // Each call to startMonitoring registers another listener on the signal.
                onEvent.add(new EventListener() {
                    @Override
                    public void onEvent(Object event) {
                        onDownloadMonitorEvent((DownloadMonitor.Event) event);
                    }
                });
            }
        }
    }

    // Reports more than one weather request of the same kind within one local day
    private final void onDownloadMonitorEvent(DownloadMonitor.Event event) {
        if (event == null) {
            return;
        }
        String url = event.getUrl();
        // Only URLs whose citem parameter is rainWarning are counted; any other download is
        // ignored.
        boolean isRainWarning = "rainWarning".equals(UrlUtil.getParameter(url, "citem"));
        if (isRainWarning) {
            Logger.log("RainNotificationWeatherRequestMonitor", "onDownloadMonitorEvent: %s", url);
            Location location = this.location;
            // Without a location there is no time zone to define the local day, so the event is
            // skipped and no counter changes.
            if (location != null) {
                LocationInfo info = location.getInfo();
                float timeZone = info.getTimeZone();
                long currentTime = System.currentTimeMillis();
                // Days are compared in the location's zone, not the device's: with timeZone 2, a
                // GMT time of 23:30 becomes 01:30 on the next local day.
                long localTime = LongDate.gmtToLocal(currentTime, timeZone);
                boolean isCurrentRequest = "current".equals(UrlUtil.getParameter(url, "request"));
                // -1 marks that no rain check was ever stored; the date string is only context
                // attached to the report.
                long lastRainCheckGmt = AppPreferences.getLongPreference("last_rain_check_gmt", -1L);
                String rainCheckDate = lastRainCheckGmt != -1L ? LongDate.formatIsoDateAndTime(LongDate.gmtToLocal(lastRainCheckGmt, location.getInfo().getTimeZone())) : "";
                if (isCurrentRequest) {
                    // The count is raised before the day check, so a reset sets it back to 1 and
                    // the else branch always reports a count of at least 2.
                    this.currentRequestCount++;
                    long lastLocalTime = this.lastCurrentRequestTime == 0 ? 0 : LongDate.gmtToLocal(this.lastCurrentRequestTime, timeZone);
                    // Example: last request at 10:00 and this one at 11:00 on the same local day
                    // gives count 2 and a report; a request the next day resets to 1.
                    if (lastLocalTime <= 0 || LongDate.getDay(lastLocalTime) != LongDate.getDay(localTime)) {
                        this.currentRequestCount = 1;
                    } else {
                        Logger.log("RainNotificationWeatherRequestMonitor", "onDownloadMonitorEvent: More than one request for current weather per day, count=" + this.currentRequestCount);
                        Crashlytics.setInt("currentRequestCount", this.currentRequestCount);
                        Crashlytics.setString("rainCheckDate", rainCheckDate);
                        Logger.error(new IllegalStateException("More than one request for current weather per day"));
                    }
                    // Stored as GMT and converted with the current zone on the next event.
                    this.lastCurrentRequestTime = currentTime;
                    return;
                }
                // Same logic as for current weather, with its own counters; a request value other
                // than current or forecast leaves all counters unchanged.
                if ("forecast".equals(UrlUtil.getParameter(url, "request"))) {
                    this.forecastRequestCount++;
                    long lastLocalTime = this.lastForecastRequestTime == 0 ? 0 : LongDate.gmtToLocal(this.lastForecastRequestTime, timeZone);
                    if (lastLocalTime <= 0 || LongDate.getDay(lastLocalTime) != LongDate.getDay(localTime)) {
                        this.forecastRequestCount = 1;
                    } else {
                        Logger.log("RainNotificationWeatherRequestMonitor", "onDownloadMonitorEvent: More than one request for forecast weather per day, count=" + this.forecastRequestCount);
                        Crashlytics.setInt("forecastRequestCount", this.forecastRequestCount);
                        Crashlytics.setString("rainCheckDate", rainCheckDate);
                        Logger.error(new IllegalStateException("More than one request for forecast weather per day"));
                    }
                    this.lastForecastRequestTime = currentTime;
                }
            }
        }
    }
}
