package com.mirarex.unlimited.vpn.unblock.websites.ads;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Constructor;
import java.util.Locale;

/**
 * Creates ad objects by reflection from a naming rule, so each network needs no direct reference
 * here.
 */
public class AdFactory {

    public static void initNetwork(Context ctx, AdNetwork net) {
        // nothing
    }

    /**
     * builds class for specific ad network and given spec cls name
     *
     * @param net one of {AdNetwork} tags
     * @param spec Banner.class or InterstitialAd.class
     * @return the runtime class object if succeed
     * @throws ClassNotFoundException if failed to resolve class
     */
    private static Class<?> classForNetwork(AdNetwork net, Class<?> spec) throws ClassNotFoundException {
        // For ADMOB and Banner in package ".ads" this gives ".ads.admob.AdmobBanner".
        String specClassName = spec.getName();
        int p = specClassName.lastIndexOf('.');
        specClassName = specClassName.substring(0, p < 0 ? 0 : p+1)
            + net.name().toLowerCase(Locale.ROOT) + "."
            + capitalize(net.name()) + spec.getSimpleName();
        return Class.forName(specClassName);
    }

    private static String capitalize(String str) {
        char[] chars = str.toLowerCase(Locale.ROOT).toCharArray();
        char c = chars[0];
        // Converts lower case to upper case by subtracting the ASCII gap; only correct for a
        // letter a-z, and an empty name would throw.
        String cc = "" + (char)(c-('a'-'A'));
        String other = new String(chars, 1, chars.length - 1);
        return cc + other;
    }

    /**
     * creates a configured banner object with given ad spec - returns
     * null if the banner could not be constructed.
     *
     * @param spec banner ad spec
     * @return the configured banner view and ads object
     */
    public static Banner createBanner(Context ctx, AdSpec spec, ViewGroup viewGroup) {
        AdNetwork net = spec.getNetwork();
        Banner banner;
        try {
            Class<?> cls = classForNetwork(net, Banner.class);
            // Banner classes must have a public (Context, ViewGroup, String) constructor;
            // getConstructor finds public ones only.
            Constructor<?> constructor = cls.getConstructor(Context.class, ViewGroup.class, String.class);
            constructor.setAccessible(true);
            banner = Banner.class.cast(constructor.newInstance(ctx, viewGroup, spec.getUnitId()));
        }
        catch (ClassNotFoundException e) {
            Log.e("AdUtils", "follow naming conventions, type="+net.name(), e);
            banner = null;
        } catch (NoSuchMethodException e) {
            Log.e("AdUtils", "follow constructor conventions, type="+net.name(), e);
            banner = null;
        } catch (Exception e) {
            Log.e("AdUtils", "could not construct interstitial, type="+net.name(), e);
            banner = null;
        }

        // apply default layout for plain view group
        if (viewGroup instanceof FrameLayout && banner != null && banner.useDefaultLayout()) {
            applyBannerLayout(ctx, banner.getView());
        }

        return banner;
    }

    private static void applyBannerLayout(Context ctx, View view) {
        if (view == null) {
            return;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // 1dp vertical margin
        int dp = (int)TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            1.0f,
            ctx.getResources().getDisplayMetrics()
        );
        params.setMargins(0, dp, 0, dp);

        // center the banner
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);
    }

    /**
     * builds an interstitial ad object with given ad spec - if ad network
     * is not found it will return null.
     *
     * @param spec interstitial ad spec
     * @return the interstitial ad object(or null if creation fails)
     */
    public static InterstitialAd createInterstitial(Context ctx, AdSpec spec) {
        AdNetwork net = spec.getNetwork();
        try {
            Class<?> cls = classForNetwork(net, InterstitialAd.class);
            // Interstitial classes must have a public (Context, String) constructor taking the
            // unit id.
            Constructor<?> constructor = cls.getConstructor(Context.class, String.class);
            constructor.setAccessible(true);

            return InterstitialAd.class.cast(constructor.newInstance(ctx, spec.getUnitId()));
        } catch (ClassNotFoundException e) {
            Log.e("AdUtils", "follow naming conventions, type="+net.name(), e);
        } catch (NoSuchMethodException e) {
            Log.e("AdUtils", "follow constructor conventions, type="+net.name(), e);
        } catch (Exception e) {
            Log.e("AdUtils", "could not construct interstitial, type="+net.name(), e);
        }

        // Every failure gives null.
        return null;
    }
}
