/*
 * Fetches Firebase Remote Config and then acts on the values: it posts server availability and
 * sets up or clears the reminder notification. Each manager object lives for a single fetch. The
 * constructor initializes Firebase and sets defaults from an XML resource before any fetch runs.
 */
package com.mirarex.unlimited.vpn.unblock.websites.config;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.mirarex.unlimited.vpn.unblock.websites.R;
import com.mirarex.unlimited.vpn.unblock.websites.open_me.NotificationContent;
import com.mirarex.unlimited.vpn.unblock.websites.open_me.ReminderScheduler;

public class RemoteConfigManager {

    public static void start(Context context) {
        new RemoteConfigManager(context).fetchConfig();
    }

    private Context context;
    private FirebaseRemoteConfig remoteConfig;

    private RemoteConfigManager(Context context) {
        this.context = context;
        FirebaseApp.initializeApp(context);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setConfigSettings(new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build());
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    private void fetchConfig() {
        // Activates values fetched on an earlier launch first, so this launch uses them even if
        // the new fetch fails or is slow.
        remoteConfig.activateFetched();
        // 900 is the cache expiry in seconds, so values fetched within the last 15 minutes are
        // reused instead of going to the network.
        remoteConfig.fetch(900L)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            remoteConfig.activateFetched();
                        }
                        // Runs on both success and failure, so availability and the reminder are
                        // always applied from whatever values are active, falling back to the XML
                        // defaults.
                        onConfigFetched();
                    }
                });
    }

    private void onConfigFetched() {
        ServerConfig.postAvailability();
        showOpenMe();
    }

    private void showOpenMe() {
        // A true flag only counts when the openme_disabled key is present among the
        // openme-prefixed keys.
        if (remoteConfig.getKeysByPrefix("openme").contains("openme_disabled")
                && remoteConfig.getBoolean("openme_disabled")) {
            ReminderScheduler.getInstance(context).applyConfig(null);
        } else {
            String ticker = remoteConfig.getString("openme_ticker");
            String title = remoteConfig.getString("openme_title");
            String content = remoteConfig.getString("openme_content");
            long days = remoteConfig.getLong("openme_days");

            // Any missing piece disables the reminder. For example, days = 0 fails the days < 1
            // check and clears it, while days = 3 schedules it with a period of 3.
            if (ticker == null || ticker.isEmpty()
                    || title == null || title.isEmpty()
                    || content == null || content.isEmpty()
                    || days < 1) {
                ReminderScheduler.getInstance(context).applyConfig(null);
            } else {
                ReminderScheduler.getInstance(context).applyConfig(new NotificationContent()
                        .setTicker(ticker)
                        .setTitle(title)
                        .setContent(content)
                        .setPeriod((int) days));
            }
        }
    }
}
