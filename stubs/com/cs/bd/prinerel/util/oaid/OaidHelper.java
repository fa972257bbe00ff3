// Stand-in for the maker's attribution SDK (com.cs.bd.prinerel): small replacement, not the library.
package com.cs.bd.prinerel.util.oaid;

import android.content.Context;

/**
 * Plain stand-in: OAID comes from a phone maker's identifier service, which this replacement does
 * not talk to, so the callback always gets null (what the SDK reports on devices without one).
 */
public final class OaidHelper {
    public interface Callback {
        void onResult(String oaid);
    }

    private OaidHelper() {
    }

    public static void getOaid(Context context, Callback callback) {
        callback.onResult(null);
    }
}
