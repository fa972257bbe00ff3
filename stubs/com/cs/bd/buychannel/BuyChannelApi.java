// Stand-in for the maker's former buy-channel SDK (com.cs.bd.buychannel): small replacement, not the library.
package com.cs.bd.buychannel;

import android.content.Context;

/**
 * Tells whether this install was attributed by the former buy-channel SDK, which kept its result in
 * the shared preferences file "buychannelsdk" (key "buychannel"); a fresh install has none.
 */
public class BuyChannelApi {
    private static BuyChannelApi instance;
    private final Context context;

    private BuyChannelApi(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BuyChannelApi getInstance(Context context) {
        if (instance == null) instance = new BuyChannelApi(context);
        return instance;
    }

    public boolean isBuyChannelUser() {
        return context.getSharedPreferences("buychannelsdk", Context.MODE_PRIVATE).contains("buychannel");
    }
}
