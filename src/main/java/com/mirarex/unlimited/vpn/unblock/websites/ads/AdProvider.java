package com.mirarex.unlimited.vpn.unblock.websites.ads;

import android.content.Context;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Turns tag specs into ads, rolling each spec's probability and setting up each network once.
 */
public abstract class AdProvider {

    protected abstract AdSpec bannerSpec(String tag);
    protected abstract List<AdSpec> interstitialSpecs(String tag);
    protected abstract AdSpec nativeSpec(String tag);

    private Set<AdNetwork> initializedNetworks = new HashSet<>();
    protected Context context;

    public AdProvider(Context ctx) {
        context = ctx;
    }

    /**
     * loads a banner ad and prepares it for show
     *
     * @param tag tag name to reference this bit of ad spec
     * @return the banner or null if fail to load
     */
    public Banner loadBanner(String tag, ViewGroup viewGroup) {
        AdSpec spec = bannerSpec(tag);
        if (spec != null && spec.roll()) {
            initNetwork(spec.getNetwork());
            return AdFactory.createBanner(context, spec, viewGroup);
        } else {
            return null;
        }
    }

    /**
     * creates an ad sequence with full set of interstitial ads for this
     * tag which may contain multiple items (e.g., admob and facebook).
     *
     * @param tag tag name to reference this bit of ad spec
     * @return the ad sequence object
     */
    public AdSequence newSequence(String tag) {
        List<AdSpec> specs = interstitialSpecs(tag);
        if (specs == null || specs.isEmpty()) {
            return null;
        }

        // Each spec is rolled on its own, so a sequence may hold any subset; null if every roll
        // fails.
        List<AdSpec> rolledSpecs = new LinkedList<>();
        for (AdSpec spec : specs) {
            if (spec.roll()) {
                initNetwork(spec.getNetwork());
                rolledSpecs.add(spec);
            }
        }

        return rolledSpecs.isEmpty() ? null : new AdSequence(context, tag, rolledSpecs);
    }

    public AdSpec loadNative(String tag) {
        AdSpec spec = nativeSpec(tag);
        if (spec != null && spec.roll()) {
            initNetwork(spec.getNetwork());
            return spec;
        }
        return null;
    }

    /**
     * The set lives per provider instance, so another provider would set up the same network
     * again.
     */
    private void initNetwork(AdNetwork net) {
        if (!initializedNetworks.contains(net)) {
            AdFactory.initNetwork(context, net);
            initializedNetworks.add(net);
        }
    }
}
