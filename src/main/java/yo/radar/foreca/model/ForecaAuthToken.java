/*
 * Gson model of the authentication answer. access_token and expires_in map to fields, while
 * createdTime is transient, so Gson neither reads nor writes it, and it stays 0 until the client
 * sets it.
 */
package yo.radar.foreca.model;

import com.google.gson.annotations.SerializedName;

public class ForecaAuthToken {
    @SerializedName("access_token")
    private String accessToken;
    /** Seconds from createdTime */
    @SerializedName("expires_in")
    public long expiresIn;
    /** Set by the client when the token arrives, in ms */
    public transient long createdTime;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** The stored token, which already carries "Bearer " */
    public String getAuthorization() {
        return accessToken;
    }
}
