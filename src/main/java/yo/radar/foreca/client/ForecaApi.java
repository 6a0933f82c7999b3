/*
 * Retrofit interface for the radar service. Authentication is a form POST with user and password.
 * Capabilities and tiles are GETs that carry the token in the Authorization header. The paths are
 * relative and resolve against the client's base URL.
 */
package yo.radar.foreca.client;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import yo.radar.foreca.model.CapabilitiesData;
import yo.radar.foreca.model.ForecaAuthToken;

public interface ForecaApi {
    @FormUrlEncoded
    @POST("authenticate")
    Call<ForecaAuthToken> authenticate(@Field("user") String login, @Field("password") String password);

    @GET("capabilities")
    Call<CapabilitiesData> getCapabilities(@Header("Authorization") String authorization);

    /**
     * The path runs z/x/y, with time as ISO text, for example
     * tile/3/1/2?time=1970-01-01T00:00:01Z&duration=0 in ForecaWebClientTest.
     */
    @GET("tile/{z}/{x}/{y}")
    Call<ResponseBody> getTile(@Path("z") int z, @Path("x") int x, @Path("y") int y, @Query("time") String time,
            @Query("duration") int duration, @Header("Authorization") String authorization);
}
