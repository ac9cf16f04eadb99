/*
 * Tests the home screen widget, the package-install receiver and the reminder schedule. VPN states
 * are sent as package broadcasts, and the widget view is read back after each one; clicking the
 * widget is expected to open FirstSplashActivity. The install test adds a package that requests
 * INTERNET and expects the app list to refresh. The reminder test checks the default alarm and
 * notification, then uses Console.launchWith to show that zero days or a disabled flag removes the
 * alarm.
 */
package com.mirarex.unlimited.vpn.unblock.websites.open_me;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mirarex.unlimited.vpn.unblock.websites.Console;
import com.mirarex.unlimited.vpn.unblock.websites.R;
import com.mirarex.unlimited.vpn.unblock.websites.view.FirstSplashActivity;
import com.mirarex.unlimited.vpn.unblock.websites.view.WidgetProvider;
import com.mirarex.unlimited.vpn.unblock.websites.vpn.InternetAppList;
import com.mirarex.unlimited.vpn.unblock.websites.vpn.VpnState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetReceiversAndReminderTest {
    private final Context app = Host.app();

    @Before
    public void setUp() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends the state by its enum name to this app's package, then drains the main looper so the
     * receivers have run before any assertion.
     */
    private static void broadcastState(Context context, VpnState state) {
        context.sendBroadcast(new Intent("action.vpn.state.UPDATE").setPackage(context.getPackageName())
                .putExtra("extra.vpn.state", state.name()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void widgetShowsEachStateAndOpensTheLauncher() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Registering a widget with WidgetProvider and this layout gives the broadcasts a widget
        // view to update.
        int id = widgets.createWidget(WidgetProvider.class, R.layout.appwidget);

        broadcastState(app, VpnState.CONNECTING);
        // The view is fetched again after each broadcast so that it reflects the latest update.
        View view = widgets.getViewFor(id);
        assertEquals(app.getString(R.string.status_connecting),
                ((TextView) view.findViewById(R.id.wg_tv_status)).getText().toString());
        broadcastState(app, VpnState.DISCONNECTING);
        view = widgets.getViewFor(id);
        assertEquals(app.getString(R.string.status_disconnecting),
                ((TextView) view.findViewById(R.id.wg_tv_status)).getText().toString());
        broadcastState(app, VpnState.CONNECTED);
        view = widgets.getViewFor(id);
        // In the connected state the status text is hidden and the country icon is shown;
        // INVISIBLE keeps the text's space in the layout.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.wg_tv_status).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.wg_iv_country).getVisibility());

        view.findViewById(R.id.rl_appwidget_container).performClick();
        Intent launched = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(FirstSplashActivity.class.getName(), launched.getComponent().getClassName());
    }

    @Test
    public void installReceiverRefreshesTheAppList() {
        // A package that requests INTERNET with the permission granted, which is the kind of app
        // the list is expected to include.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.browser";
        info.requestedPermissions = new String[]{android.Manifest.permission.INTERNET};
        info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Browser";
        // The list is loaded before the install, so the new package can appear only through the
        // receiver's refresh.
        InternetAppList.getApps(app);
        shadowOf(app.getPackageManager()).installPackage(info);

        // Robolectric's manifest receivers take no <data> filter, so the package is not in the Intent
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(InternetAppList.getApps(app).stream().anyMatch(a -> a.packageName.equals("com.example.browser")));
    }

    @Test
    public void remindersFollowTheConfig() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The default interval is 3 days: 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms.
        assertEquals(3L * 24 * 60 * 60 * 1000, alarm.getIntervalMs());

        // Calls the publisher directly instead of waiting for the alarm; its notification is
        // expected under id 777 with the default title, ticker and icon.
        new NotificationPublisher().onReceive(app, new Intent(app, NotificationPublisher.class));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(777);
        assertEquals("Your VPN is waiting", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Stay private", notification.tickerText.toString());
        assertEquals(R.drawable.ic_stat_visibility, notification.getSmallIcon().getResId());

        // openme_days of 0 is expected to leave no alarm scheduled.
        Console.launchWith("openme_ticker", "t", "openme_title", "t", "openme_content", "c", "openme_days", "0");
        assertNull(alarms.getNextScheduledAlarm());
        // A disabled flag removes the alarm even with a valid 2-day interval.
        Console.launchWith("openme_ticker", "t", "openme_title", "t", "openme_content", "c", "openme_days", "2",
                "openme_disabled", "true");
        assertNull(alarms.getNextScheduledAlarm());
        // The scheduler instance is expected to reflect the disabled config, with no title even
        // though openme_title was set.
        ReminderScheduler scheduler = ReminderScheduler.getInstance(app);
        assertNull(scheduler.getTitle());
        assertEquals(false, scheduler.isEnabled());
    }
}
