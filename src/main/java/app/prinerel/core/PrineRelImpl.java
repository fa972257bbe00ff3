/*
 * Implements the SDK singleton. init keeps the application context and builds the TrackerStore and
 * its TrackStateListener, and starts attribution only in the configured main process. Attribution
 * runs a NetTask whose success handler saves a UserInfo to the store. The store's preference
 * listener then calls onUserFromChanged, which calls the host's uploader while up19 is unset and
 * posts the info to callbacks. reportDay2Retention saves an event that onRetainEventChanged
 * uploads, but only where trackUser has created the EventUploader.
 */
package app.prinerel.core;

import android.content.Context;
import android.text.TextUtils;

import app.prinerel.storage.TrackerStore;
import app.vrf.upload.StatusUploader;
import app.vrf.upload.VrfUploader;
import prinerel.upload.EventUploader;
import prinerel.upload.NetworkTimer;
import prinerel.upload.StatisticsReporter;
import prinerel.upload.UserInfoWriter;

import com.cs.bd.buychannel.BuyChannelApi;
import com.cs.bd.prinerel.data.http.model.vrf.Event;
import com.cs.bd.prinerel.util.task.NetTask;

public class PrineRelImpl implements PrineRel {
    /**
     * The holder class delays creating the instance until getInstance first runs, and JVM class
     * initialisation makes that creation happen once.
     */
    static class InstanceHolder {
        static final PrineRelImpl INSTANCE = new PrineRelImpl();
    }

    public static PrineRelImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }


    private Context context;
    private InitParam initParam;

    private TrackStateListener listener;

    private NetworkTimer retentionTimer;

    private NetTask<com.cs.bd.prinerel.data.http.model.vrf.UserInfoResponse>
            userInfoTask;
    private boolean fromBuyChannel;
    private EventUploader eventUploader;

    private TrackerStore store;

    private PrineRelImpl() {
    }

    @Override
    public void registerCallback(UserInfoCallback callback) {
        requireContext();
        listener.registerCallback(callback);
    }

    @Override
    public synchronized void init(Context context, InitParam param) {
        // A second init is logged and ignored, so the first context and InitParam stay in effect.
        if (this.context != null) {
            com.cs.bd.prinerel.util.LogUtils.warn("init-忽略重复初始化");
            return;
        }
        com.cs.bd.prinerel.util.Checks.checkNotNull(context, "不能传入空的Context");
        com.cs.bd.prinerel.util.Checks.checkNotNull(param, "InitParam");
        com.cs.bd.prinerel.util.Checks.checkArgument(!TextUtils.isEmpty(param.getProcessName()),
                "不能传入空的MainProcessName");
        com.cs.bd.prinerel.util.Checks.checkNotNull(param.getUploader(),
                "不能传入空的Statistic19Uploader");
        // The application context is kept instead of the caller's, so the singleton does not hold
        // an Activity.
        this.context = context.getApplicationContext();
        this.initParam = param;

        // store must be assigned before the listener is built, because TrackStateListener's
        // constructor reads store.getUserInfo().
        store = new TrackerStore();
        listener = new TrackStateListener();

        store.setListener(listener);

        fromBuyChannel = BuyChannelApi.getInstance(this.context).isBuyChannelUser();

        // trackUser runs only when the current process name equals the configured main process
        // name. Other processes get no event uploader and no attribution task.
        String extra = param.getProcessName()
                .equals(com.cs.bd.prinerel.util.ProcessUtils.getCurrentProcessName(this.context))
                ? trackUser() : "not main process";
        com.cs.bd.prinerel.util.LogUtils.info("init-done; " + extra);
    }

    private String trackUser() {
        final VrfUploader uploader = new VrfUploader();
        // The event uploader is created before the early returns, so retention events can still be
        // uploaded for upgraded and already tracked users.
        eventUploader = new EventUploader(store, uploader);
        if (fromBuyChannel) {
            StatisticsReporter.reportUpgrade(context);
            return "识别为从BuyChannelSdk升级上来的用户，不走自归因";
        }
        // listener.getUserInfo() holds what the store had at init, so a user attributed in an
        // earlier run is not attributed again.
        if (listener.getUserInfo() != null) {
            return "user already tracked";
        }
        setupRetention(uploader);

        return "track user";
    }

    private void setupRetention(VrfUploader uploader) {
        // The NetworkTimer listens to the VrfUploader and watches network state, and its durations
        // are reported once the user info request succeeds.
        uploader.setListener(retentionTimer = new NetworkTimer());
        retentionTimer.startNetWatch(context);

        userInfoTask = new NetTask<>(context);
        userInfoTask.setTimeout(0L);
        userInfoTask.setRetryCount(1);
        userInfoTask.setOnSuccess(res -> {
            retentionTimer.reportDurations();


            com.cs.bd.prinerel.data.http.model.vrf.UserInfo response = res.getUserInfo();
            // 上报给统计的归因结果状态
            final int state;
            // A successful reply without userInfo is saved as userFrom -1 and reported as state 3.
            // Otherwise organic users report -1 and all others report 1.
            if (response == null) {
                response = new com.cs.bd.prinerel.data.http.model.vrf.UserInfo();
                response.setUserFrom(-1);
                state = 3;

                com.cs.bd.prinerel.util.LogUtils.info("服务器响应成功，但userInfo 为空的情况，则认为是自然用户");
            } else {
                state = response.isOrganic() ? -1 : 1;
            }

            // Saving writes the userFrom key, so the store's listener calls onUserFromChanged,
            // which delivers the info to callbacks.
            store.saveUserInfo(response);
            UserInfoWriter.write(context, response);
            StatisticsReporter.reportUserFrom(context, state);
        });
        userInfoTask.start(new StatusUploader(uploader));
    }

    @Override
    public com.cs.bd.prinerel.data.http.model.vrf.UserInfo getUserInfo() {
        requireContext();
        return store.getUserInfo();
    }

    @Override
    public void reportDay2Retention() {
        requireContext();
        Event.Builder builder = new Event.Builder("day2Retention");
        builder.setTimestamp(System.currentTimeMillis());
        // Saving fires onRetainEventChanged, which uploads the event if the event uploader exists.
        store.saveRetainEvent(builder.build());
    }

    /**
     * Passes context to Checks.checkNotNull, so calls made before init reach that check.
     * registerCallback depends on this because listener is also null before init.
     */
    public Context requireContext() {
        com.cs.bd.prinerel.util.Checks.checkNotNull(context, "未初始化SDK!");
        return context;
    }

    public InitParam getInitParam() {
        return initParam;
    }

    /**
     * Receives TrackerStore change callbacks and caches the last known UserInfo, both for
     * callbacks and for trackUser's already-tracked test.
     */
    final class TrackStateListener implements TrackerStore.StoreListener {
        private com.cs.bd.prinerel.data.http.model.vrf.UserInfo userInfo;
        private final UserInfoNotifier dispatcher = new UserInfoNotifier(true);

        public TrackStateListener() {
            userInfo = store.getUserInfo();
            if (userInfo != null) {
                // Info stored by an earlier run is posted as sticky at construction.
                dispatcher.postSticky(new Object[]{userInfo});
            }
        }

        @Override
        public void onRetainEventChanged() {
            // There is no event uploader outside the main process, so nothing is uploaded there.
            if (eventUploader == null) return;

            Event retain = store.getRetainEvent();
            if (retain != null) eventUploader.uploadEvent(retain);
        }

        @Override
        public void onUserFromChanged() {
            com.cs.bd.prinerel.data.http.model.vrf.UserInfo info = store.getUserInfo();
            if (info == null) return;

            // The up19 flag is written with apply after upload, so the host's uploader runs only
            // while that flag is still unset.
            if (!store.isUp19Reported()) {
                initParam.getUploader().upload();
                store.markUp19Reported();
            }

            dispatcher.post(userInfo = info);
        }

        public  com.cs.bd.prinerel.data.http.model.vrf.UserInfo getUserInfo() {
            return userInfo;
        }

        void registerCallback(UserInfoCallback callback) {
            if (callback != null) {
                dispatcher.addListener(callback);
            }
        }
    }
}
