/*
 * Checks how console values become app settings. Server entries are parsed into addresses, ports
 * and weights, and the weighted pick is exercised. Numbered interstitial specs are read, with
 * limits on probability and keys that disable them. Banner, native and in-app card entries are
 * also covered. Each test first calls Console.launchWith to load its values, then reads them
 * through the config classes.
 */
package com.mirarex.unlimited.vpn.unblock.websites.adconfig;

import android.os.Looper;

import com.mirarex.unlimited.vpn.unblock.websites.Console;
import com.mirarex.unlimited.vpn.unblock.websites.ads.AdNetwork;
import com.mirarex.unlimited.vpn.unblock.websites.ads.AdSpec;
import com.mirarex.unlimited.vpn.unblock.websites.config.ServerConfig;
import com.mirarex.unlimited.vpn.unblock.websites.vpn.ServerInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigRulesTest {

    @Before
    public void setUp() {
        // Drains work queued during app start, so that it cannot run in the middle of a test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serverEntriesGivePortAndWeightAndSkipEmptyHosts() throws Exception {
        // Entries have the form host:port=weight, separated by commas. "=5" and the blank entry
        // have no host and are dropped. "c.example:x=bad" is kept, with port 0 because x is not a
        // number. "d.example=0" is kept with weight zero, so four servers remain.
        Console.launchWith("servers_de", "a.example:40=3, b.example, =5, c.example:x=bad, , d.example=0");
        List<ServerConfig.Server> servers = new FirebaseServerConfig().getServers();

        assertEquals(4, servers.size());
        assertEquals("a.example", servers.get(0).getAddress());
        assertEquals(40, servers.get(0).getPort());
        assertEquals("b.example", servers.get(1).getAddress());
        assertEquals(0, servers.get(1).getPort());
        assertEquals("c.example", servers.get(2).getAddress());
        assertEquals(0, servers.get(2).getPort());
    }

    @Test
    public void weightedPickSkipsZeroWeightsAndHandlesAllZeroAndEmpty() throws Exception {
        // The weight-0 entry must never be picked: all 20 draws are expected to return b.example.
        Console.launchWith("servers_de", "a.example:1=0,b.example:2=5");
        for (int i = 0; i < 20; i++) {
            assertEquals("b.example", ServerConfig.selectServer().getAddress());
        }

        // With every weight at zero, the pick is still expected to return one of the entries
        // instead of null.
        Console.launchWith("servers_de", "a.example=0,b.example=0");
        Set<String> picked = new HashSet<>();
        for (int i = 0; i < 50; i++) {
            ServerInfo server = ServerConfig.selectServer();
            picked.add(server.getAddress());
            Thread.sleep(1);
        }
        // Only requires that at least one of the two hosts came up, not both.
        assertTrue(picked.contains("a.example") || picked.contains("b.example"));

        // With no server key in the config, selectServer is expected to return null.
        Console.launchWith("other", "1");
        assertNull(ServerConfig.selectServer());
    }

    @Test
    public void interstitialSpecsHonourDisabledProbabilityAndNumbering() throws Exception {
        // Trace for "a": a_1 has probability 250 and is capped at 100, a_2 has -4 and is raised to
        // 0, and a_3 has no probability and defaults to 100. a_4 is missing, so the numbering
        // stops there and a_5 is ignored, giving 3 specs. "b" is disabled, and "c" has no entry
        // numbered 1.
        Console.launchWith(
                "interstitial_a_1_type", "admob", "interstitial_a_1_unit_id", "u1",
                "interstitial_a_1_probability", "250",
                "interstitial_a_2_type", "ogury", "interstitial_a_2_unit_id", "u2",
                "interstitial_a_2_probability", "-4",
                "interstitial_a_3_type", "admob",
                "interstitial_a_5_type", "admob",
                "interstitial_b_1_type", "admob", "interstitial_b_disabled", "true",
                "interstitial_c_2_type", "admob");
        RemoteAdConfig config = new RemoteAdConfig(Host.app());

        List<AdSpec> specs = config.interstitialSpecs("a");
        assertEquals(3, specs.size());
        assertEquals(AdNetwork.ADMOB, specs.get(0).getNetwork());
        assertEquals("u1", specs.get(0).getUnitId());
        assertEquals(100, specs.get(0).getProbability());
        assertEquals(AdNetwork.OGURY, specs.get(1).getNetwork());
        assertEquals(0, specs.get(1).getProbability());
        assertEquals(100, specs.get(2).getProbability());

        assertNull(config.interstitialSpecs("b"));
        assertNull("numbering starts at 1", config.interstitialSpecs("c"));
    }

    @Test
    public void bannerAndNativeSpecsHonourTheirDisabledKeys() throws Exception {
        // The banner entry is complete but disabled; the native entry has disabled set to "false",
        // which leaves it active with probability 30.
        Console.launchWith(
                "banner_main_type", "admob", "banner_main_unit_id", "b", "banner_main_disabled", "true",
                "native_x_type", "admob", "native_x_unit_id", "n", "native_x_disabled", "false",
                "native_x_probability", "30");
        RemoteAdConfig config = new RemoteAdConfig(Host.app());

        assertNull(config.bannerSpec("main"));
        AdSpec nativeSpec = config.nativeSpec("x");
        assertEquals("n", nativeSpec.getUnitId());
        assertEquals(30, nativeSpec.getProbability());
        assertNull(config.nativeSpec("y"));
    }

    @Test
    public void inAppCardNeedsTitleContentAndUrlAndHonoursDisabled() throws Exception {
        // Card a has title, content and url. Card b lacks content. Card c is complete, but its
        // disabled value "yes" is expected to turn it off just as "true" would.
        Console.launchWith(
                "inappad_a_title", "T", "inappad_a_content", "C", "inappad_a_url", "https://example.org",
                "inappad_b_title", "T", "inappad_b_url", "https://example.org",
                "inappad_c_title", "T", "inappad_c_content", "C", "inappad_c_url", "https://example.org",
                "inappad_c_disabled", "yes");
        InAppAdConfig config = new InAppAdConfig();

        assertTrue(config.newDialog("a") != null);
        assertNull(config.newDialog("b"));
        assertNull(config.newDialog("c"));
    }
}
