/*
 * Keeps home-screen widgets in step with the VPN state. A broadcast with action
 * "action.vpn.state.UPDATE" carries a state name in "extra.vpn.state". That name is stored in a
 * static field, and onUpdate is then run for every widget of this provider. onUpdate maps the
 * state to a status string and builds views for each widget that open FirstSplashActivity on tap
 * and show the country image only when connected, otherwise the status text. Other intents go to
 * AppWidgetProvider's own handling, which can call onUpdate with the last stored state.
 */
package com.mirarex.unlimited.vpn.unblock.websites.view;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.mirarex.unlimited.vpn.unblock.websites.R;
import com.mirarex.unlimited.vpn.unblock.websites.vpn.VpnState;

public class WidgetProvider extends AppWidgetProvider {
    private static final String TAG = "FrWidget";
    /**
     * Static and in memory only, so it lives as long as the process; a new process starts from
     * IDLE.
     */
    private static VpnState vpnState = VpnState.IDLE;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null) {
            Log.d(TAG, "intent is null.");
            super.onReceive(context, intent);
            return;
        }
        Log.d(TAG, "action: "+ (intent.getAction() == null ? "null" : intent.getAction()));
        if("action.vpn.state.UPDATE".equals(intent.getAction())) {
            // The extra must hold the exact name of a VpnState constant; valueOf throws for any
            // other name and for a missing extra.
            vpnState = VpnState.valueOf(intent.getStringExtra("extra.vpn.state"));
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if(appWidgetManager == null) {
                Log.w(TAG, "appWidgetManager is null.");
            }
            else {
                // Asks for every placed instance of this provider, so all widgets are refreshed,
                // not just one.
                onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class)));
            }
        }
        else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // IDLE and any state not listed below keep the idle text; FAILED shows the connecting
        // text.
        int statusResId = R.string.status_idle;
        if(vpnState == VpnState.CONNECTED) {
            // 0 is never passed to getString, because the connected branch below hides the text
            // and sets no string.
            statusResId = 0;
        }
        else {
            switch (vpnState) {
                case FAILED:
                case CONNECTING:
                    statusResId = R.string.status_connecting;
                    break;
                case DISCONNECTING:
                    statusResId = R.string.status_disconnecting;
                    break;
            }
        }
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetIds) {
            // Create an Intent to launch FirstSplashActivity
            Intent intent = new Intent(context, FirstSplashActivity.class);
            // Request code 0 and no flags mean every widget gets the same PendingIntent for this
            // same intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            // Get the layout for the App Widget and attach an on-click listener
            // to the widget container
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget);
            views.setOnClickPendingIntent(R.id.rl_appwidget_container, pendingIntent);
            if(vpnState == VpnState.CONNECTED) {
                // INVISIBLE keeps the text's layout space, so the widget does not shift when the
                // state changes.
                views.setViewVisibility(R.id.wg_tv_status, View.INVISIBLE);
                views.setViewVisibility(R.id.wg_iv_country, View.VISIBLE);
            }
            else {
                views.setViewVisibility(R.id.wg_tv_status, View.VISIBLE);
                views.setViewVisibility(R.id.wg_iv_country, View.INVISIBLE);
                views.setTextViewText(R.id.wg_tv_status, context.getString(statusResId));
            }

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
