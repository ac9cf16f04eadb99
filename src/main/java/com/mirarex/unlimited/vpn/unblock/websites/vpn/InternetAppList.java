/*
 * Keeps one process-wide, label-sorted list of installed apps that hold the INTERNET permission.
 * refresh rebuilds it in place from the package manager. getApps builds it lazily on first use and
 * returns that same list object, so callers see later refreshes without asking again.
 */
package com.mirarex.unlimited.vpn.unblock.websites.vpn;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class InternetAppList {

    private static List<AppInfo> apps = new LinkedList<>();

    public static class AppInfo {
        public String label;
        public String packageName;
        public Drawable icon;
    }

    public static void refresh(Context context) {
        // Clearing first makes a refresh replace the list rather than append to it, and readers
        // see an empty list until the loop refills it.
        apps.clear();
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> appList = pm.getInstalledApplications(0);

        for (ApplicationInfo applicationInfo : appList) {
            if (pm.checkPermission(Manifest.permission.INTERNET, applicationInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
                AppInfo appInfo = new AppInfo();
                appInfo.label = applicationInfo.loadLabel(pm).toString();
                appInfo.packageName = applicationInfo.packageName;
                appInfo.icon = applicationInfo.loadIcon(pm);
                apps.add(appInfo);
            }
        }

        Collections.sort(apps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo o1, AppInfo o2) {
                // Plain String comparison is case-sensitive, so "Zeta" sorts before "alpha".
                return o1.label.compareTo(o2.label);
            }
        });
    }

    public static List<AppInfo> getApps(Context context) {
        // An empty list also triggers a refresh, so with no matching apps every call rescans the
        // package manager.
        if (apps.isEmpty()) {
            refresh(context);
        }
        return apps;
    }

}
