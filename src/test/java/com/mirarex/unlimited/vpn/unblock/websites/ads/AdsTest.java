/*
 * Exercises AdSequence and the ad loaders. Each sequence built here uses FACEBOOK specs, whose
 * interstitials only load or close when the test calls load or close on ad(i). So the ordering of
 * loads, shows, timeouts, cancels and restarts is set step by step. The events list records the
 * lastShown and completed callbacks, so tests can assert their order and that each fires once.
 * Other tests cover native ad views, the test unit configs, locale-independent network lookup and
 * the parsing of network names.
 */
package com.mirarex.unlimited.vpn.unblock.websites.ads;

import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mirarex.unlimited.vpn.unblock.websites.NativeAdViews;
import com.mirarex.unlimited.vpn.unblock.websites.R;
import com.mirarex.unlimited.vpn.unblock.websites.ads.admob.AdmobTestConfigs;
import com.mirarex.unlimited.vpn.unblock.websites.ads.admob.NativeAdLoader;
import com.mirarex.unlimited.vpn.unblock.websites.ads.facebook.FacebookInterstitialAd;
import com.mirarex.unlimited.vpn.unblock.websites.config.AdConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * A new list for each test, since JUnit makes a fresh instance per test method.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        shadowOf(Looper.getMainLooper()).idle();
        // The created list is static and shared across tests, so it is cleared to keep ad(i)
        // pointing at the i-th ad of this test.
        FacebookInterstitialAd.created.clear();
    }

    /**
     * Builds a sequence of FACEBOOK specs named unit0, unit1 and so on, whose callbacks append to
     * events.
     */
    private AdSequence sequence(int ads) {
        List<AdSpec> specs = new ArrayList<>();
        for (int i = 0; i < ads; i++) {
            specs.add(new AdSpec().setNetwork(AdNetwork.FACEBOOK).setUnitId("unit" + i));
        }
        return new AdSequence(Host.app(), "test", specs)
                .setOnLastShown(() -> events.add("lastShown"))
                .setOnCompleted(() -> events.add("completed"));
    }

    private static FacebookInterstitialAd ad(int index) {
        return FacebookInterstitialAd.created.get(index);
    }

    @Test
    public void splashSequenceLoadsAndShowsThroughTheAdNetwork() {
        // Uses the app's own splash configuration; after one drain of the main looper, both
        // callbacks are expected in order.
        AdSequence splash = AdConfig.getSplashAd(Host.app());
        splash.setOnLastShown(() -> events.add("lastShown")).setOnCompleted(() -> events.add("completed")).start();
        splash.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("lastShown", "completed"), events);
    }

    @Test
    public void nativeAdsOfBothKindsFillTheirViews() {
        NativeAdLoader loader = AdConfig.getSecondSplashAd(Host.app());
        List<Object> loaded = new ArrayList<>();
        NativeAdLoader.NativeAdListener listener = new NativeAdLoader.NativeAdListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                loaded.add(NativeAdViews.inflateAppInstallAd(Host.app(), ad));
            }

            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                loaded.add(NativeAdViews.inflateContentAd(Host.app(), ad));
            }

            @Override
            public void onAdFailed(int errCode) {
                fail();
            }
        };
        // Two loads are expected to yield an app-install ad first and a content ad second,
        // matching loaded.get(0) and loaded.get(1) below.
        loader.load(listener);
        loader.load(listener);
        shadowOf(Looper.getMainLooper()).idle();

        NativeAppInstallAdView appInstall = (NativeAppInstallAdView) loaded.get(0);
        assertTrue(((TextView) appInstall.findViewById(R.id.naia_tv_title)).getText().toString()
                .endsWith("ca-app-pub-3940256099942544/2247696110"));
        assertEquals("Install", ((TextView) appInstall.findViewById(R.id.naia_bt_cta)).getText().toString());
        NativeContentAdView content = (NativeContentAdView) loaded.get(1);
        assertEquals("Advertiser", ((TextView) content.findViewById(R.id.nca_tv_advertiser)).getText().toString());
        assertNotNull(((android.widget.ImageView) content.findViewById(R.id.nca_image)).getDrawable());
    }

    @Test
    public void timeoutForcesPendingAdsToFailAndCompletes() {
        AdSequence sequence = sequence(2).setTimeoutSeconds(5);
        sequence.start();
        sequence.show();
        ad(0).load();
        // Ad 0 has loaded but is held back while ad 1 is still undecided.
        assertEquals(0, ad(0).showCalls);

        // the second ad never answers: the timeout fails it and the loaded one shows
        Host.runClock(Duration.ofSeconds(5));
        assertEquals(1, ad(0).showCalls);
        // lastShown fires when the last ad starts showing; completed waits until it is closed.
        assertEquals(Arrays.asList("lastShown"), events);
        ad(0).close();
        assertEquals(Arrays.asList("lastShown", "completed"), events);
    }

    @Test
    public void showDuringLoadingIsHonouredAndCallbacksComeOnceInOrder() {
        AdSequence sequence = sequence(2);
        sequence.start();
        sequence.show();
        sequence.show();
        // Ad 1 loading first shows nothing, because ad 0 comes ahead of it and has not loaded.
        ad(1).load();
        assertEquals(0, ad(1).showCalls);
        ad(0).load();
        assertEquals(1, ad(0).showCalls);
        assertEquals(0, ad(1).showCalls);
        // Closing ad 0 moves on to ad 1, which is the last one, so lastShown fires now.
        ad(0).close();
        assertEquals(1, ad(1).showCalls);
        assertEquals(Arrays.asList("lastShown"), events);
        ad(1).close();
        // The repeated close must not fire completed a second time.
        ad(1).close();
        assertEquals(Arrays.asList("lastShown", "completed"), events);
    }

    @Test
    public void cancelledSequenceShowsNothing() {
        // Cancelling a sequence that never started is expected to pass without error.
        sequence(1).cancel();
        AdSequence sequence = sequence(1);
        sequence.start();
        sequence.show();
        // Once cancelled, the later load shows nothing and no callback runs.
        sequence.cancel();
        ad(0).load();
        assertEquals(0, ad(0).showCalls);
        assertTrue(events.isEmpty());
    }

    @Test
    public void networksAreFoundInAnyLocaleAndOneWithoutAnAdapterIsSkipped() {
        Locale locale = Locale.getDefault();
        // Under the Turkish locale, toLowerCase turns "I" into a dotless ı, so a lookup that
        // depends on the locale would turn APPLOVIN into "applovın" and miss. The AMAZON spec has
        // no adapter and is skipped, so ad(0) is the applovin ad.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            List<AdSpec> specs = Arrays.asList(new AdSpec().setNetwork(AdNetwork.AMAZON),
                    new AdSpec().setNetwork("applovin").setUnitId("unit"));
            AdSequence sequence = new AdSequence(Host.app(), "test", specs)
                    .setOnCompleted(() -> events.add("completed"));
            sequence.start();
            sequence.show();
            ad(0).load();
            assertEquals(1, ad(0).showCalls);
            ad(0).close();
            assertEquals(Arrays.asList("completed"), events);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void restartOnCompleteLoadsAnew() {
        AdSequence sequence = sequence(1).setRestartOnComplete(true);
        sequence.start();
        // The ad never loaded, yet both callbacks fire; with restart on, completing creates a
        // second ad, so created holds two.
        sequence.forceShow();
        assertEquals(Arrays.asList("lastShown", "completed"), events);
        assertEquals(2, FacebookInterstitialAd.created.size());
    }

    @Test
    public void testSpecsUseTheTestUnits() {
        // Each test config is expected to take its unit id from the matching test string resource.
        assertEquals(Host.app().getString(R.string.admob_unit_id_banner_test),
                AdmobTestConfigs.bannerTestConfig(Host.app()).getUnitId());
        assertEquals(Host.app().getString(R.string.admob_unit_id_interstitial_test),
                AdmobTestConfigs.interstitialTestConfig(Host.app()).getUnitId());
        assertEquals(AdNetwork.ADMOB, AdmobTestConfigs.nativeTestConfig(Host.app()).getNetwork());
    }

    @Test
    public void networkNamesIgnoreCaseAndSpacesAndRejectUnknownOnes() {
        // Surrounding spaces and case are ignored; an empty name and an unknown one must both
        // throw IllegalArgumentException.
        assertEquals(AdNetwork.ADMOB, new AdSpec().setNetwork(" admob ").getNetwork());
        for (String name : new String[]{"", "mopub"}) {
            try {
                new AdSpec().setNetwork(name);
                fail(name);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
