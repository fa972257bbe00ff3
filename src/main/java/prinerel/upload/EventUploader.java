/*
 * Uploads tracking events to the VRF service with retry. Construction first resubmits any single
 * event the TrackerStore has retained, through an executor that retries every minute until success
 * and then clears the retained event. It then creates a receiver that uploads every EventInfo
 * cached in the database, and afterwards stores and uploads each event announced by an insert
 * broadcast. Database work runs on one background thread, and a row is deleted only after its
 * upload reports success.
 */
package prinerel.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.prinerel.core.PrineRelImpl;
import app.prinerel.storage.TrackerStore;
import app.prinerel.sdk.core.data.db.DatabaseProvider;
import app.vrf.upload.EventBatchUploader;
import app.vrf.upload.SingleEventUploader;
import app.vrf.upload.VrfUploader;

import com.cs.bd.prinerel.data.db.dao.EventInfoDao;
import com.cs.bd.prinerel.data.db.entities.EventInfo;
import com.cs.bd.prinerel.data.http.model.vrf.Event;
import com.cs.bd.prinerel.data.http.model.vrf.VrfResult;
import com.cs.bd.prinerel.util.LogUtils;
import com.cs.bd.prinerel.util.executor.UntilSuccessExecutor;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class EventUploader {
    private final UntilSuccessExecutor<VrfResult> retryExecutor;
    private final VrfUploader vrfUploader;

    public EventUploader(TrackerStore store, VrfUploader vrfUploader) {
        this.retryExecutor = EventUploader.createRetryExecutor(PrineRelImpl.getInstance().requireContext());
        this.vrfUploader = vrfUploader;
        // The listener is set before the retained event is submitted, so a success from that first
        // upload already clears the store.
        retryExecutor.setListener(uploadResults -> {
            LogUtils.log("EventStatistics upload success");
            store.clearRetainEvent();
        });

        // retry
        Event event;
        // A null result means no event is retained, so nothing is queued.
        if (null != (event = store.getRetainEvent())) {
            uploadEvent(event);
        }
        // end retry
        /*
            上传数据库中缓存的EventInfo数据，
            并在收到事件插入广播后保存并上传新事件
        */
        new EventUploadReceiver(vrfUploader);
    }

    /**
     * Each call yields a new executor with a 60,000 ms (one minute) retry interval; the
     * constructor and every batch upload get their own.
     */
    private static UntilSuccessExecutor<VrfResult> createRetryExecutor(Context c) {
        UntilSuccessExecutor<VrfResult> executor = new UntilSuccessExecutor<>(c);
        executor.setRetryInterval(TimeUnit.MINUTES.toMillis(1));
        return executor;
    }

    @Deprecated
    public void uploadEvent(Event event) {
        // Wraps one event in its own task; all such tasks share retryExecutor, whose listener
        // clears the retained event on success.
        SingleEventUploader task = new SingleEventUploader(event, vrfUploader);
        retryExecutor.execute(task);
    }

    static class EventUploadReceiver extends BroadcastReceiver {
        private final Context context;
        private final EventInfoDao eventDao;
        private final ExecutorService executor;
        private final VrfUploader vrfUploader;

        /**
         * Registers itself with the application context as a side effect, so the caller need not
         * keep a reference to it.
         */
        EventUploadReceiver(VrfUploader vrfUploader) {
            this.context = PrineRelImpl.getInstance().requireContext();
            this.vrfUploader = vrfUploader;

            final DatabaseProvider provider = DatabaseProvider.getInstance(context);
            eventDao = provider.getDatabase().getEventInfoDao();

            // One worker thread runs the cache load and every insert in submission order, so this
            // receiver's DAO calls never overlap.
            executor = Executors.newSingleThreadExecutor();
            // This task is queued before the receiver is registered, so loadAll runs ahead of any
            // insert task and a freshly inserted event is not also uploaded as cache.
            executor.execute(() -> {
                List<EventInfo> events = eventDao.loadAll();
                if (null != events && !events.isEmpty()) {
                    LogUtils.log("EventStatistics-EventInfoUploader upload cache data");
                    uploadBatch(events);
                } else {
                    LogUtils.log("EventStatistics-EventInfoUploader no cache data to upload");
                }
            });

            IntentFilter filter = new IntentFilter("com.cs.bd.prinerel.statistics.event.insert");
            // From Android 13 (TIRAMISU) a runtime receiver can be marked not exported, so
            // broadcasts from other apps are not delivered; older releases lack this overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(this, filter);
            }
        }

        private void uploadBatch(List<EventInfo> events) {
            EventBatchUploader batchUploader = new EventBatchUploader(events, vrfUploader);
            // Called per event; a failed upload keeps its row, so a later cache pass can upload it
            // again.
            batchUploader.setListener((success, eventInfo) -> {
                if (success) {
                    LogUtils.log("EventStatistics-EventInfoUploader event uploaded; delete from DB");
                    eventDao.deleteByKey(eventInfo.getId());
                }
            });
            // A fresh executor per batch lets batches retry independently; its listener only logs.
            UntilSuccessExecutor<VrfResult> batchExecutor = createRetryExecutor(context);
            batchExecutor.setListener(uploadResults -> LogUtils.log("EventStatistics-EventInfoUploader UntilSuccessExecutor Done"));
            batchExecutor.execute(batchUploader);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores any intent whose action differs from the one the filter was built with.
            if (!"com.cs.bd.prinerel.statistics.event.insert".equals(intent.getAction())) {
                return;
            }

            LogUtils.log("EventStatistics-EventInfoUploader receive insert event action");

            // The extra is read on the calling thread; the worker thread only builds and stores
            // the entity.
            Event event = intent.getParcelableExtra("event");

            executor.execute(() -> {
                EventInfo eventInfo = new EventInfo(event);
                long id = eventDao.insert(eventInfo);
                // An id of -1 is treated as a failed insert, and such an event is neither stored
                // nor uploaded.
                if (-1 == id) {
                    LogUtils.logError("EventStatistics-EventInfoUploader event insert fail");
                } else {
                    LogUtils.log("EventStatistics-EventInfoUploader event inserted");
                    // A one-element list reuses the batch path, so the new row is deleted once its
                    // upload succeeds.
                    uploadBatch(Arrays.asList(eventInfo));
                }
            });

        }
    }
}
