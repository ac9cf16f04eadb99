package com.mirarex.unlimited.vpn.unblock.websites.adconfig;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mirarex.unlimited.vpn.unblock.websites.ads.AdSpec;
import com.mirarex.unlimited.vpn.unblock.websites.config.AdConfig;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Reads ad specs from Firebase Remote Config using keys built as "<kind>_<tag>_<field>".
 */
public class RemoteAdConfig extends AdConfig {

    public RemoteAdConfig(Context ctx) {
        super(ctx);
    }

    /**
     * Returns null when the "_type" key is empty, which callers treat as "no ad here"; an unknown
     * network name throws from setNetwork.
     */
    private static AdSpec parseAd(FirebaseRemoteConfig fb, String prefixKey) {
        String networkStr = fb.getString(prefixKey + "_type");
        if (networkStr == null || networkStr.isEmpty()) {
            return null;
        }
        AdSpec spec = new AdSpec()
            .setNetwork(networkStr)
            .setUnitId(fb.getString(prefixKey + "_unit_id"));

        String probKey = prefixKey + "_probability";
        // The probability is applied only when the key itself exists, so a spec without it keeps
        // the default of 100; values are clamped to 0..100.
        if (fb.getKeysByPrefix(probKey).contains(probKey)) {
            long prob = fb.getLong(probKey);
            prob = Math.min(Math.max(prob, 0), 100);
            spec.setProbability(prob);
        }
        return spec;
    }

    @Override
    protected AdSpec bannerSpec(String tag) {
        FirebaseRemoteConfig fb = FirebaseRemoteConfig.getInstance();
        String fullTag = "banner_" + tag;

        // Check if disabled
        Set<String> keys = fb.getKeysByPrefix(fullTag);
        String disabledKey = fullTag + "_disabled";
        // A "_disabled" key set to true hides this placement even if a type is configured.
        if (keys.contains(disabledKey) && fb.getBoolean(disabledKey)) {
            return null;
        }

        return parseAd(fb, fullTag);
    }

    @Override
    protected List<AdSpec> interstitialSpecs(String tag) {
        FirebaseRemoteConfig fb = FirebaseRemoteConfig.getInstance();
        String fullTag = "interstitial_" + tag;

        // Check if disabled
        Set<String> keys = fb.getKeysByPrefix(fullTag);
        String disabledKey = fullTag + "_disabled";
        if (keys.contains(disabledKey) && fb.getBoolean(disabledKey)) {
            return null;
        }

        List<AdSpec> specs = new LinkedList<>();
        // Numbering starts at 1 and stops at the first missing index, so a gap (1, 2, 4) drops
        // every entry after the gap.
        int index = 1;
        boolean hasMore = true;
        while (hasMore) {
            AdSpec spec = parseAd(fb, fullTag + "_" + index);
            if (spec != null) {
                specs.add(spec);
                index++;
            } else {
                hasMore = false;
            }
        }
        // An empty list is reported as null, the same as disabled.
        return specs.isEmpty() ? null : specs;
    }

    @Override
    protected AdSpec nativeSpec(String tag) {
        FirebaseRemoteConfig fb = FirebaseRemoteConfig.getInstance();
        String fullTag = "native_" + tag;

        // Check if disabled
        Set<String> keys = fb.getKeysByPrefix(fullTag);
        String disabledKey = fullTag + "_disabled";
        if (keys.contains(disabledKey) && fb.getBoolean(disabledKey)) {
            return null;
        }

        return parseAd(fb, fullTag);
    }
}
