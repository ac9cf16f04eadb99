package com.mirarex.unlimited.vpn.unblock.websites.ads.admob;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

/**
 * Must be called once with the app id before any ad is requested.
 */
public class AdmobInitializer {

    /**
     * @param context context object
     * @param appId   admob appId string
     */
    public static void initialize(Context context, String appId) {
        MobileAds.initialize(context, appId);
    }

}
