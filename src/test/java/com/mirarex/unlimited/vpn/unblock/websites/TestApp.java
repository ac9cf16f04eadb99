package com.mirarex.unlimited.vpn.unblock.websites;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mirarex.unlimited.vpn.unblock.websites.open_me.ReminderScheduler;
import com.mirarex.unlimited.vpn.unblock.websites.vpn.InternetAppList;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.ShadowVpnServiceBuilder;

/**
 * The app as each test starts it: a process keeps its singletons, and Robolectric runs every test
 * in one process, so they are cleared before App.onCreate, as for a new process.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(FirebaseApp.class, "instance", null);
        ReflectionHelpers.setStaticField(FirebaseRemoteConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(ReminderScheduler.class, "instance", null);
        ReflectionHelpers.<List<?>>getStaticField(InternetAppList.class, "apps").clear();
        ShadowVpnServiceBuilder.pipes.clear();
        ShadowVpnServiceBuilder.allowedApplications.clear();
        super.onCreate();
    }
}
