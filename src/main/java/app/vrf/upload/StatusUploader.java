/*
 * Wraps the status report as a TaskRunner task. Success is judged by the response body's own
 * isSuccess flag, not by the HTTP code.
 */
package app.vrf.upload;

import com.cs.bd.prinerel.data.http.model.vrf.StatusResponse;
import com.cs.bd.prinerel.util.http.TaskRunner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StatusUploader implements TaskRunner.Task<StatusResponse> {
    private VrfUploader uploader;

    public StatusUploader(VrfUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void execute(TaskRunner.ResultCallback<StatusResponse> callback) {
        uploader.sendStatus(new Callback<StatusResponse>() {
            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                // A transport failure gives no body, so null goes with false.
                callback.onResult(false, null);
            }

            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                final StatusResponse resp = response.body();
                // A null body, which Retrofit gives for non-2xx statuses, counts as a failure
                // instead of throwing.
                if (resp != null && resp.isSuccess()) {
                    callback.onResult(true, resp);
                } else {
                    callback.onResult(false, resp);
                }
            }
        });
    }
}
