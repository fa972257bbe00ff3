/*
 * Persists the attribution result, a pending retention event and the up19 flag in the
 * SharedPreferences from MpConfigs. Changes to the userFrom and secRetainEventData keys become
 * StoreListener calls. Writers therefore notify the listener indirectly: saving user info leads to
 * onUserFromChanged, and saving or clearing the event leads to onRetainEventChanged.
 */
package app.prinerel.storage;

import android.content.SharedPreferences;

import prinerel.prefs.MpConfigs;

import com.cs.bd.prinerel.data.http.model.vrf.Event;
import com.cs.bd.prinerel.data.http.model.vrf.UserInfo;

public class TrackerStore {
    private final SharedPreferences prefs;
    private StoreListener listener;
    // Held here: SharedPreferences keeps its change listeners only weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener keyListener;

    public TrackerStore() {
        prefs = MpConfigs.getPrefs();
        keyListener = (prefs, key) -> {
            // The field is read once into a local so a concurrent setListener cannot swap it in
            // mid-call. With no listener set, changes are ignored.
            StoreListener listener = this.listener;
            if (listener == null) return;

            if ("userFrom".equals(key)) {
                listener.onUserFromChanged();
            } else if ("secRetainEventData".equals(key)) {
                listener.onRetainEventChanged();
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(keyListener);
    }

    public void clearRetainEvent() { saveRetainEvent(null); }

    public boolean isUp19Reported() {
        return prefs.getBoolean("up19", false);
    }

    public Event getRetainEvent() {
        String eventData = prefs.getString("secRetainEventData", null);
        if (eventData == null) {
            return null;
        }

        // data:name||ts
        String[] parts = eventData.split("\\|\\|");
        if (parts == null || parts.length <= 1) {
            return null;
        }

        try {
            Event.Builder builder = new Event.Builder(parts[0]);
            builder.setTimestamp(Long.parseLong(parts[1]));
            return builder.build();
        } catch (NumberFormatException e) {
            // A timestamp that is not a number is treated as no event.
            e.printStackTrace();
            return null;
        }
    }

    public UserInfo getUserInfo() {
        // Integer.MIN_VALUE marks an absent userFrom, so user info exists only after saveUserInfo
        // has stored a value. The -1 written by the attribution handler counts as present.
        int userFrom = prefs.getInt("userFrom", Integer.MIN_VALUE);
        if (Integer.MIN_VALUE == userFrom) {
            return null;
        } else {
            UserInfo userInfo = new UserInfo();
            userInfo.setUserFrom(userFrom);
            userInfo.setChannel(prefs.getString("channel", null));
            userInfo.setCampaign(prefs.getString("campaign", null));
            userInfo.setAid(prefs.getString("aid", null));
            userInfo.setAidName(prefs.getString("aidName", null));
            return userInfo;
        }
    }

    public void saveRetainEvent(Event event) {
        // Removing the key still fires onRetainEventChanged, which then reads null and uploads
        // nothing; clearRetainEvent relies on this path.
        if (event == null) {
            prefs.edit().remove("secRetainEventData").commit();
            return;
        }

        StringBuilder dataBuilder = new StringBuilder(event.getName())
                .append("||")
                .append(event.getTimestamp());
        prefs.edit()
                .putString("secRetainEventData", dataBuilder.toString())
                .commit();
    }

    public void saveUserInfo(UserInfo userInfo) {
        // All five values go in one commit, so when the userFrom change is reported, getUserInfo
        // already sees the matching channel, campaign and aid fields.
        prefs.edit()
                .putInt("userFrom", userInfo.getUserFrom())
                .putString("channel", userInfo.getChannel())
                .putString("campaign", userInfo.getCampaign())
                .putString("aid", userInfo.getAid())
                .putString("aidName", userInfo.getAidName())
                .commit();
    }

    public void markUp19Reported() {
        prefs.edit()
                .putBoolean("up19", true)
                .apply();
    }

    public void setListener(StoreListener listener) {
        this.listener = listener;
    }

    public interface StoreListener {
        void onUserFromChanged();
        void onRetainEventChanged();
    }
}
