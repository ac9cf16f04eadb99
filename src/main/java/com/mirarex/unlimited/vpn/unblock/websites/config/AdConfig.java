/*
 * Maps named placements such as splash, main and disconnect to ads. Each static accessor builds a
 * new provider through create, which returns a RemoteAdConfig, and asks it for a sequence, a
 * banner or a native spec. The protected spec methods here return fixed specs for each placement.
 */
package com.mirarex.unlimited.vpn.unblock.websites.config;

import android.content.Context;
import android.view.ViewGroup;

import com.mirarex.unlimited.vpn.unblock.websites.R;
import com.mirarex.unlimited.vpn.unblock.websites.ads.AdNetwork;
import com.mirarex.unlimited.vpn.unblock.websites.ads.AdProvider;
import com.mirarex.unlimited.vpn.unblock.websites.ads.AdSequence;
import com.mirarex.unlimited.vpn.unblock.websites.ads.AdSpec;
import com.mirarex.unlimited.vpn.unblock.websites.ads.Banner;
import com.mirarex.unlimited.vpn.unblock.websites.ads.admob.AdmobTestConfigs;
import com.mirarex.unlimited.vpn.unblock.websites.ads.admob.NativeAdLoader;
import com.mirarex.unlimited.vpn.unblock.websites.adconfig.RemoteAdConfig;

import java.util.Arrays;
import java.util.List;

public class AdConfig extends AdProvider {

    /**
     * Returns a new RemoteAdConfig on every call; nothing is cached between accessors.
     */
    public static AdProvider create(Context context) {
        return new RemoteAdConfig(context);
    }

    protected AdConfig(Context context) {
        super(context);
    }

    public static AdSequence getSplashAd(Context context) {
        return create(context).newSequence("splash1");
    }

    public static AdSequence getConnectedAd(Context context) {
        return create(context).newSequence("connected");
    }

    public static AdSequence getMainAd(Context context) {
        return create(context).newSequence("main");
    }

    public static Banner createMainBanner(Context context, ViewGroup container) {
        return create(context).loadBanner("main", container);
    }

    public static NativeAdLoader getSecondSplashAd(Context context) {
        return loadAdmobAd(context, "splash2");
    }

    public static NativeAdLoader getDisconnectAd(Context context) {
        return loadAdmobAd(context, "disconnect");
    }

    @Override
    protected AdSpec bannerSpec(String placement) {
        return AdmobTestConfigs.bannerTestConfig(context);
    }

    /**
     * Always a one-element list. The main placement gets an Ogury interstitial whose unit id comes
     * from a string resource; any other placement gets the AdmobTestConfigs interstitial.
     */
    @Override
    protected List<AdSpec> interstitialSpecs(String placement) {
        return Arrays.asList(placement.equals("main") ?
                new AdSpec()
                        .setNetwork(AdNetwork.OGURY)
                        .setUnitId(context.getString(R.string.ogury_ad_unit_id)) :
                AdmobTestConfigs.interstitialTestConfig(context));
    }

    @Override
    protected AdSpec nativeSpec(String placement) {
        return AdmobTestConfigs.nativeTestConfig(context);
    }

    /**
     * Returns a loader only when the placement has a spec, its roll() returns true and its network
     * is ADMOB. Any other case returns null, so callers of getSecondSplashAd and getDisconnectAd
     * must check for null.
     */
    private static NativeAdLoader loadAdmobAd(Context context, String placement) {
        AdSpec spec = create(context).loadNative(placement);
        if (spec != null && spec.roll() && spec.getNetwork() == AdNetwork.ADMOB) {
            return new NativeAdLoader(context, spec.getUnitId());
        }
        return null;
    }
}
