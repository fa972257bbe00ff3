// Stand-in for the maker's attribution SDK (com.cs.bd.prinerel): small replacement, not the library.
package com.cs.bd.prinerel.util;

import android.content.Context;

/** The user as the SDK's statistics name it: the stored attribution (userFrom), -1 while unknown. */
public final class UserInfo {
    private static UserInfo instance;
    private final Context context;

    private UserInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UserInfo getInstance(Context context) {
        if (instance == null) instance = new UserInfo(context);
        return instance;
    }

    public int getUserId() {
        int userFrom = context.getSharedPreferences("prineRelLocalConfigs", Context.MODE_PRIVATE)
                .getInt("userFrom", Integer.MIN_VALUE);
        return userFrom == Integer.MIN_VALUE ? -1 : userFrom;
    }
}
