/*
 * Rebuilds the shared internet-app list on each broadcast this receiver gets, but only on Lollipop
 * and later; older versions ignore it.
 */
package com.mirarex.unlimited.vpn.unblock.websites.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AppInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            InternetAppList.refresh(context);
        }
    }
}
