/*
 * Builds AdMob ad specs for the interstitial, banner and native formats. Each spec's unit id is
 * read from a string resource through the constant ids in AdmobResources. Each call starts from a
 * new AdSpec, and the context must be able to resolve those resources.
 */
package com.mirarex.unlimited.vpn.unblock.websites.ads.admob;

import android.content.Context;

import com.mirarex.unlimited.vpn.unblock.websites.ads.AdNetwork;
import com.mirarex.unlimited.vpn.unblock.websites.ads.AdSpec;

public class AdmobTestConfigs {

    public static AdSpec interstitialTestConfig(Context context) {
        return new AdSpec().setNetwork(AdNetwork.ADMOB)
                .setUnitId(context.getString(AdmobResources.Strings.admob_unit_id_interstitial_test));
    }

    public static AdSpec bannerTestConfig(Context context) {
        return new AdSpec().setNetwork(AdNetwork.ADMOB)
                .setUnitId(context.getString(AdmobResources.Strings.admob_unit_id_banner_test));
    }

    public static AdSpec nativeTestConfig(Context context) {
        return new AdSpec().setNetwork(AdNetwork.ADMOB)
                .setUnitId(context.getString(AdmobResources.Strings.admob_unit_id_native_test));
    }
}
