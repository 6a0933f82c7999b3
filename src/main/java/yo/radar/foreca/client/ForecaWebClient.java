/*
 * Fetches radar capabilities and map tiles from a remote tile service through Retrofit, using a
 * bearer token obtained lazily from configured credentials. getCapabilities and getTile call
 * authenticate only when no token is held; authenticate keeps a token whose age is below its
 * expiresIn and otherwise requests a new one, stamping its creation time. On a 401 reply the call
 * re-runs authenticate and still returns null, so any new token helps only later calls. Each
 * executed request blocks the calling thread and logs one analytics event.
 */
package yo.radar.foreca.client;

import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

import rs.lib.AppHost;
import rs.lib.net.HttpClientProvider;
import rs.lib.util.Assert;

import yo.lib.utils.IoUtils;
import yo.radar.common.RadarConfig;
import yo.radar.common.RadarLog;
import yo.radar.foreca.model.CapabilitiesData;
import yo.radar.foreca.model.ForecaAuthToken;
import yo.radar.tile.RadarTileConfig;
import yo.skyeraser.utils.StreamUtils;

public class ForecaWebClient {
    /**
     * Used only to check the request time formats as HH:mm:ss, eight characters.
     */
    private static final SimpleDateFormat TIME_FORMAT;
    /**
     * UTC timestamp sent as the tile time parameter, e.g. 0 ms formats as 1970-01-01T00:00:00Z.
     */
    public static final SimpleDateFormat ISO_FORMAT;
    public static final String TAG = RadarConfig.LOG_TAG + "::ForecaWebClient";
    /**
     * Built once per instance from the configured base URL, the shared HTTP client and a Gson
     * converter.
     */
    private final ForecaApi service = new Retrofit.Builder().baseUrl(RadarTileConfig.getInstance().getBaseUrl()).addConverterFactory(GsonConverterFactory.create()).client(HttpClientProvider.getClient()).build().create(ForecaApi.class);
    private Context context = AppHost.getInstance().getContext();
    private ForecaAuthToken authToken;
    /**
     * When true, capabilities come from a bundled JSON asset instead of the network;
     * authentication is still required first.
     */
    private boolean useAssetCapabilities = false;

    public CapabilitiesData getCapabilities() {
        // Only a missing token triggers authentication here; a held token is sent as-is even if
        // its age has passed expiresIn.
        if (this.authToken == null && !authenticate()) {
            return null;
        }
        if (this.useAssetCapabilities) {
            return loadCapabilitiesFromAssets();
        }
        Call<CapabilitiesData> call = this.service.getCapabilities(this.authToken.getAuthorization());
        RadarLog.debug(TAG, "getCapabilities: %s", call.request().url());

        try {
            Response<CapabilitiesData> response = call.execute();
            logEvent("caps");
            if (response == null) {
                RadarLog.error(TAG, "getCapabilities: resp null");
                return null;
            }

            RadarLog.debug(TAG, "getCapabilities: resp code=%d", response.code());
            // A successful reply returns the parsed body, which may itself be null.
            if (response.isSuccessful()) return response.body();

            // authenticate replaces the token only once its age has reached expiresIn; otherwise
            // the held token is kept.
            if (response.code() == 401) authenticate();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public byte[] getTile(int x, int y, int z, int duration, long startTime) {
        if (this.authToken == null && !authenticate()) return null;
        else {
            Date date = new Date(startTime);
            String requestTimeString = ISO_FORMAT.format(date);
            Call<ResponseBody> call = this.service.getTile(z, x, y, requestTimeString, duration, this.authToken.getAuthorization());
            RadarLog.debug(TAG, "getTile: %s", call.request().url());

            // If the check fails, the time string goes to Crashlytics and null is returned without
            // running the request.
            Assert.check(TIME_FORMAT.format(date).length() == 8, "Tile request time format incorrect");
            if (TIME_FORMAT.format(date).length() != 8) {
                Crashlytics.setString("requestTimeString", requestTimeString);
                Crashlytics.logException(new IllegalArgumentException("Tile request time format incorrect"));
                return null;
            } else {
                try {
                    Response<ResponseBody> response = call.execute();
                    logEvent("tile");
                    String argsDescr = String.format("x=%d, y=%d, z=%d, id=%d %s", x, y, z, duration, requestTimeString);
                    if (response == null) {
                        RadarLog.error(TAG, "getTile: %s resp null", argsDescr);
                        return null;
                    }

                    RadarLog.debug(TAG, "getTile: resp code=%d for %s", response.code(), argsDescr);
                    if (response.isSuccessful()) {
                        return response.body().bytes();
                    }

                    // A 400 yields an empty, non-null array, while other failures yield null.
                    if (response.code() == 400) return new byte[0];
                    if (response.code() == 401) authenticate();
                    RadarLog.debug(TAG, "getTile: error=%s", response.errorBody().string());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }
        }
    }

    /**
     * synchronized serializes token refresh on this instance. Returns true when a usable token is
     * held afterwards.
     */
    private synchronized boolean authenticate() {
        if (this.authToken != null && this.isTokenValid()) {
            return true;
        } else {
            // Clearing first means a failed refresh leaves no token, so the next getCapabilities
            // or getTile call tries again.
            this.authToken = null;
            Call<ForecaAuthToken> call = this.service.authenticate(RadarTileConfig.getInstance().getLogin(), RadarTileConfig.getInstance().getPassword());

            try {
                // The logged URL holds scheme, host and path only, leaving out the query string.
                HttpUrl url = call.request().url();
                StringBuilder argsDescr = new StringBuilder();
                argsDescr.append(url.scheme());
                argsDescr.append("://");
                argsDescr.append(url.host());

                for (int i = 0; i < url.pathSize(); ++i) {
                    argsDescr.append("/");
                    argsDescr.append(url.pathSegments().get(i));
                }

                RadarLog.debug(TAG, "authenticate: %s", argsDescr.toString());
                Response<ForecaAuthToken> resp = call.execute();
                logEvent("auth");
                if (resp == null) {
                    RadarLog.error(TAG, "authenticate: resp null");
                    return false;
                }

                RadarLog.debug(TAG, "authenticate: resp code=%d", resp.code());
                if (resp.isSuccessful()) {
                    ForecaAuthToken authToken = resp.body();
                    // Stamped locally on receipt; isTokenValid measures the token's age from this
                    // moment.
                    authToken.createdTime = System.currentTimeMillis();
                    // The stored access token carries the Bearer scheme prefix from here on.
                    authToken.setAccessToken("Bearer " + authToken.getAccessToken());
                    this.authToken = authToken;
                    return true;
                }

                RadarLog.error(TAG, "authenticate: error");
            } catch (IOException e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    private boolean isTokenValid() {
        // Age in seconds is compared with expiresIn: created 3,590,000 ms ago with expiresIn 3600
        // gives 3590 < 3600, still valid.
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - this.authToken.createdTime) < this.authToken.expiresIn;
    }

    /**
     * Reads the whole asset, decodes it with the platform default charset and parses it with Gson;
     * returns null on an I/O error, and the stream is closed in every case.
     */
    private CapabilitiesData loadCapabilitiesFromAssets() {
        InputStream is = null;

        try {
            is = this.context.getAssets().open("radar/capabilities_response.json");
            byte[] bytes = StreamUtils.readBytes(is);
            String json = new String(bytes);
            Gson gson = new Gson();
            return gson.fromJson(json, CapabilitiesData.class);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeSilently(is);
        }

        return null;
    }

    static {
        // Both formats use an English locale and UTC, so output does not depend on device
        // settings.
        ISO_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", new Locale("en"));
        ISO_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        TIME_FORMAT = new SimpleDateFormat("HH:mm:ss", new Locale("en"));
        TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Sends a radar_foreca event whose action is caps, tile or auth.
     */
    private void logEvent(String action) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        AppHost.getInstance().analytics.logEvent("radar_foreca", bundle);
    }
}
