package app.vrf.upload;

import com.cs.bd.prinerel.data.http.model.vrf.EventResponse;
import com.cs.bd.prinerel.data.http.model.vrf.StatusResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.q.a;
import retrofit2.q.n;
import retrofit2.q.s;

public interface VrfService {

    @n("ISO1818002")
    Call<StatusResponse> reportStatus(@s("requesttime") long time, @a RequestBody body);

    @n("ISO1818005")
    Call<EventResponse> reportEvent(
            @s("requesttime") long time,
            @a RequestBody body);
}
