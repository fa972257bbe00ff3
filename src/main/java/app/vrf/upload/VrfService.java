/*
 * Retrofit endpoints for the two uploads. Both POST a prebuilt body and put the send time in the
 * requesttime query parameter.
 */
package app.vrf.upload;

import com.cs.bd.prinerel.data.http.model.vrf.EventResponse;
import com.cs.bd.prinerel.data.http.model.vrf.StatusResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface VrfService {

    /**
     * The path is relative, so Retrofit joins it to the service's base URL.
     */
    @POST("ISO1818002")
    Call<StatusResponse> reportStatus(@Query("requesttime") long time, @Body RequestBody body);

    @POST("ISO1818005")
    Call<EventResponse> reportEvent(
            @Query("requesttime") long time,
            @Body RequestBody body);
}
