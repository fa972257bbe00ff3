/*
 * Wraps one event upload as a TaskRunner task, turning the Retrofit callback into one onResult
 * call whose flag is true only for HTTP 200.
 */
package app.vrf.upload;

import com.cs.bd.prinerel.data.http.model.vrf.Event;
import com.cs.bd.prinerel.data.http.model.vrf.EventResponse;
import com.cs.bd.prinerel.util.http.TaskRunner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SingleEventUploader implements TaskRunner.Task<EventResponse> {
    private VrfUploader uploader;
    private final Event event;

    public SingleEventUploader(Event event, VrfUploader uploader) {
        this.event = event;
        this.uploader = uploader;
    }

    @Override
    public void execute(TaskRunner.ResultCallback<EventResponse> callback) {
        uploader.sendEvent(event, new Callback<EventResponse>() {
            @Override
            public void onFailure(Call<EventResponse> call, Throwable t) {
                // A transport or conversion failure leaves no response body, so null is reported
                // with false.
                callback.onResult(false, null);
            }

            @Override
            public void onResponse(Call<EventResponse> call, Response<EventResponse> response) {
                final EventResponse resp = response.body();
                // Any other status, other 2xx codes included, reports false but still passes the
                // body, which may be null.
                if (200 == response.code()) {
                    callback.onResult(true, resp);
                } else {
                    callback.onResult(false, resp);
                }
            }
        });
    }
}
