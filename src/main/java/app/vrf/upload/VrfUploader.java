/*
 * Builds and sends status and event reports. Each send notifies the optional UploadListener, loads
 * the device ids asynchronously, then builds a JSON body with the common phead and product key and
 * enqueues the matching VrfService call. Listener stages arrive in the order onPrepare, onStart,
 * onBuilt, with type 0 for status and 1 for events. Both sends share the two id fields and refill
 * them each time, so buildPhead reads whatever the latest fetch stored.
 */
package app.vrf.upload;

import android.content.Context;

import app.prinerel.core.PrineRelImpl;

import com.cs.bd.prinerel.data.http.model.vrf.Event;
import com.cs.bd.prinerel.data.http.model.vrf.EventResponse;
import com.cs.bd.prinerel.data.http.model.vrf.StatusResponse;
import com.cs.bd.prinerel.util.Checks;
import com.zalmevik.video.master.R;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Callback;

public class VrfUploader extends com.cs.bd.prinerel.util.http.BaseApi<VrfService> {
    /**
     * Null until the first fetch completes. buildPhead writes an empty string in its place.
     */
    private String oaid = null;
    private String extraInfo = null;

    @Override
    protected JSONObject buildPhead() {
        // Extends the base header object from BaseApi. A JSONException is only printed, and the
        // object is returned as built so far.
        JSONObject o = super.buildPhead();
        try {
            o.put("oaid", oaid == null ? "" : oaid);
            o.put("", extraInfo == null ? "" : extraInfo);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    public interface UploadListener {
        void onPrepare(int type);

        void onBuilt(int type);

        void onStart(int type);
    }

    @Override
    public String getBaseUrl() {

        // Chooses the test server resource when the init params ask for it. Otherwise a custom
        // server from ServerConfig is used, and checkState throws if its host is an IP address.
        PrineRelImpl tracker = PrineRelImpl.getInstance();
        Context cx = tracker.requireContext();

        if (tracker.getInitParam().isTestServer()) {
            return cx.getString(R.string.prinerel_test_server);
        } else {
            com.cs.bd.prinerel.util.ServerConfig config = com.cs.bd.prinerel.util.ServerConfig.getInstance(cx);
            if (config.hasCustomServer()) {
                Checks.checkState(!config.isIpHost(), "PrineRelSdk \u53ea\u652f\u6301\u57df\u540d\u8bbf\u95ee");
                // The trailing slash lets Retrofit resolve the relative paths in VrfService
                // against this URL.
                return config.getScheme() + "" + config.getHost() + "/";
            }
        }

        return "";
    }

    private UploadListener listener;

    // Loads the extra info, then the OAID, before calling back.
    protected void fetchDeviceIds(Context cx, FetchCallback callback) {
        // The callbacks are nested, so callback.onFinish runs only after both ids have been
        // stored.
        com.cs.bd.prinerel.util.DeviceUtils.getExtraInfo(cx, e -> {
            VrfUploader.this.extraInfo = e;
            com.cs.bd.prinerel.util.oaid.OaidHelper.getOaid(cx, oaid -> {
                VrfUploader.this.oaid = oaid;
                callback.onFinish();
            });
        });
    }

    protected interface FetchCallback {
        void onFinish();
    }

    public void sendStatus(Callback<StatusResponse> callback) {
        final Context cx = PrineRelImpl.getInstance().requireContext();
        // Captured once, so a later setListener does not change which listener sees this send's
        // stages.
        final UploadListener listener = this.listener;
        if (listener != null) {
            listener.onPrepare(0);
        }
        // Body building and the request wait for the fetch, so phead carries the newly loaded ids.
        fetchDeviceIds(cx, () -> {
            if (listener != null) {
                listener.onStart(0);
            }
            final com.cs.bd.prinerel.util.ServerConfig config = com.cs.bd.prinerel.util.ServerConfig.getInstance(cx);

            JSONObject o = new JSONObject();
            try {
                o.put("phead", buildPhead());
                o.put("prodKey", config.getProdKey());
            } catch (JSONException e) {
                // On a JSON error the partly built body is still sent.
                e.printStackTrace();
            }

            if (listener != null) {
                listener.onBuilt(0);
            }

            final VrfService api = getService();
            // enqueue is asynchronous, and Retrofit delivers the response or the failure to the
            // caller's callback.
            api.reportStatus(System.currentTimeMillis(), com.cs.bd.prinerel.util.http.BodyUtils.jsonBody(o)).enqueue(callback);
        });
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void sendEvent(Event event, Callback<EventResponse> callback) {
        final Context cx = PrineRelImpl.getInstance().requireContext();
        final UploadListener listener = this.listener;
        if (listener != null) {
            listener.onPrepare(1);
        }
        fetchDeviceIds(cx, () -> {
            if (listener != null) {
                listener.onStart(1);
            }
            final com.cs.bd.prinerel.util.ServerConfig config = com.cs.bd.prinerel.util.ServerConfig.getInstance(cx);
            int i;


            JSONObject o = new JSONObject();
            try {
                o.put("phead", buildPhead());
                o.put("prodKey", config.getProdKey());
                o.put("type", event.getType());
                o.put("eventTime", event.getEventTime());

                // Attributes are numbered from 1: {"a","b"} becomes attribute1 "a" and attribute2
                // "b". A null array adds no keys.
                String[] attrs = event.getAttributes();
                if (attrs != null) {
                    for (i = 1; i < (attrs.length + 1); i++) {
                        o.put("attribute" + i, attrs[i - 1]);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (listener != null) {
                listener.onBuilt(1);
            }

            final VrfService api = getService();
            api.reportEvent(System.currentTimeMillis(), com.cs.bd.prinerel.util.http.BodyUtils.jsonBody(o)).enqueue(callback);
        });
    }
}
