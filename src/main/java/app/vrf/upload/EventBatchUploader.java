/*
 * Uploads a batch of events as one task. execute sends every event at once, and each EventCallback
 * reports its own outcome to the optional ResultListener and counts it in a shared ResultCounter.
 * Only the callback that brings the count up to the total passes a result on to the TaskRunner
 * callback. That result is a success only when every event got a 200 response.
 */
package app.vrf.upload;

import com.cs.bd.prinerel.data.db.entities.EventInfo;
import com.cs.bd.prinerel.data.http.model.vrf.EventResponse;
import com.cs.bd.prinerel.util.Checks;
import com.cs.bd.prinerel.util.ThreadOption;
import com.cs.bd.prinerel.util.http.TaskRunner;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventBatchUploader implements TaskRunner.Task<EventResponse> {
    /**
     * Filled from the caller's list in the constructor, so later changes to that list do not alter
     * the batch.
     */
    private final EventInfo[] events;
    private VrfUploader uploader;
    private EventBatchUploader.ResultListener listener;
    /**
     * Sized to the batch once. execute resets it so that a rerun of the same task counts from
     * zero.
     */
    private final ResultCounter counter;

    class EventCallback implements Callback<EventResponse> {

        final TaskRunner.ResultCallback<EventResponse> callback;
        final EventInfo info;

        EventCallback(TaskRunner.ResultCallback<EventResponse> callback, EventInfo info) {
            this.callback = callback;
            this.info = info;
        }

        @Override
        public void onFailure(Call<EventResponse> call, Throwable t) {
            // The per-event listener hears of each failure as it happens, before the batch is
            // finished.
            notifyResult(false, info);

            // Only the last result to arrive reports to the TaskRunner. After any failure
            // isComplete is false, because it needs successCount to reach total.
            if (counter.recordResult(false)) {
                callback.onResult(counter.isComplete(), null);
            }
        }

        @Override
        public void onResponse(Call<EventResponse> call, Response<EventResponse> response) {
            // The body may be null, for example on an error status. It is passed along either way.
            final EventResponse resp = response.body();
            // Only an exact 200 counts as success, so a 204 is recorded as a failure.
            boolean isSuccess = 200 == response.code();

            notifyResult(isSuccess, info);

            // The body handed on belongs to whichever event answers last, not to the last one
            // sent.
            if (counter.recordResult(isSuccess)) {
                callback.onResult(counter.isComplete(), resp);
            }
        }
    }

    public interface ResultListener {
        void onResult(boolean success, EventInfo info);
    }

    public EventBatchUploader(List<EventInfo> events, VrfUploader uploader) {
        // Rejects a null or empty list, so total is at least 1 and the batch result needs at least
        // one response.
        Checks.checkArgument(events != null && !events.isEmpty(), "events can not be empty");
        this.events = new EventInfo[events.size()];
        events.toArray(this.events);
        this.counter = new ResultCounter(this.events.length);
        this.uploader = uploader;
    }

    private void notifyResult(boolean result, EventInfo info) {
        // Read once into a local, so a concurrent setListener cannot null it between the check and
        // the call.
        final EventBatchUploader.ResultListener listener = this.listener;
        if (listener != null) {
            // Listener calls are posted to the ThreadOption.notMainThread executor instead of
            // running inside the Retrofit callback.
            ThreadOption.notMainThread.execute(() -> listener.onResult(result, info));
        }
    }

    @Override
    public void execute(TaskRunner.ResultCallback<EventResponse> callback) {
        // Without the reset, a second execute would start from the last run's counts. Example:
        // total 2 with old counts summing to 2, so the first new response makes 3 ≥ 2 and reports
        // at once.
        counter.reset();
        for (EventInfo info : events) {
            this.uploader.sendEvent(info.toEvent(), new EventCallback(callback, info));
        }
    }

    public void setListener(EventBatchUploader.ResultListener listener) {
        this.listener = listener;
    }

    static class ResultCounter {
        private final int total;

        private int successCount;
        private int failCount;

        public ResultCounter(int total) {
            this.total = total;
        }

        public boolean isComplete() {
            // True only when every event succeeded. With total 3, two successes and one failure
            // give 2 < 3, so false.
            return total <= successCount;
        }

        // Returns true once every event has reported a result.
        public boolean recordResult(boolean isSuccess) {
            if (isSuccess) {
                ++successCount;
            } else {
                ++failCount;
            }

            // Uses ≥, so results beyond total also return true. Example: total 3, then 2 successes
            // and 1 failure sum to 3, giving true.
            return successCount + failCount >= total;
        }

        public void reset() {
            failCount = 0;
            successCount = 0;
        }
    }
}
