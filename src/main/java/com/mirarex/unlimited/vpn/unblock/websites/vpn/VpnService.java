/*
 * Runs the VPN as an Android service that keeps a foreground status notification. Callers use
 * start and stop, which send action intents to onStartCommand; that either connects the session
 * supplied by the Application or disconnects it and stops the service. Session state and traffic
 * speed arrive as EventBus events on the main thread, from registration in onCreate to
 * unregistration in onDestroy, and both rewrite the same notification. The connected flag, set by
 * state events, gates speed updates.
 */
package com.mirarex.unlimited.vpn.unblock.websites.vpn;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.mirarex.unlimited.vpn.unblock.websites.R;
import com.mirarex.unlimited.vpn.unblock.websites.view.MainActivity;
import com.mirarex.unlimited.vpn.unblock.websites.vpn.stats.TrafficSpeed;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VpnService extends android.net.VpnService {

    /**
     * Returned by onBind for any bind that is not the system VPN interface; LocalBinder adds no
     * members.
     */
    private final IBinder binder = new LocalBinder();
    private VpnSession session;
    /**
     * True only while the last state event was CONNECTED; read by speedChanged and when choosing
     * the notification icon.
     */
    private boolean connected;

    private NotificationChannel channel = null;
    private NotificationCompat.Builder speedBuilder;
    private NotificationCompat.Builder stateBuilder;
    /**
     * False until the first notification is posted, so postNotification calls startForeground once
     * per start; disconnect resets it.
     */
    private boolean foregroundStarted = false;

    /**
     * A port of zero or below becomes 443, e.g. start(ctx, host, 0) sends vpn.port=443.
     */
    public static void start(final Context context, final String host, final int port) {
        context.startService(new Intent(context, VpnService.class)
                .setAction("vpn.START")
                .putExtra("vpn.address", host)
                .putExtra("vpn.port", port > 0 ? port : 443));
    }

    /**
     * Goes through startService rather than stopService so onStartCommand can disconnect the
     * session before the service stops itself.
     */
    public static void stop(final Context context) {
        context.startService(new Intent(context, VpnService.class)
                .setAction("vpn.STOP"));
    }

    public class LocalBinder extends Binder {

    }

    @Override
    public void onCreate() {
        super.onCreate();

        Application app = getApplication();
        // The session belongs to the Application, so creation fails at once when the Application
        // does not provide one.
        if (!(app instanceof VpnSession.SessionProvider)) {
            throw new IllegalStateException("Application class must be a vpn session provider.");
        }
        session = ((VpnSession.SessionProvider) app).get();
        Intent intent = new Intent(this, MainActivity.class); // so that it comes back here
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // when the user taps the notification
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        // The speed builder always shows the connected icon, while the state builder gets its icon
        // on each post.
        speedBuilder = new NotificationCompat.Builder(this, "vpn_status")
                .setSmallIcon(R.drawable.ic_stat_connected)
                .setContentTitle(getString(R.string.app_name))
                .setSound(null)
                .setContentIntent(pendingIntent);

        stateBuilder = new NotificationCompat.Builder(this, "vpn_status")
                .setContentTitle(getString(R.string.app_name))
                .setSound(null)
                .setContentIntent(pendingIntent);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            channel = new NotificationChannel("vpn_status",
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);

            channel.setDescription("Hotspot VPN Proxy Status");
            channel.setSound(null, null);

            getNotificationManager().createNotificationChannel(channel);
        }
        else {
            // Before Android O there are no channels, so importance is set as builder priority
            // instead.
            speedBuilder.setPriority(3);
            stateBuilder.setPriority(3);
        }

        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void stateChanged(VpnState state) {
        // Set before showState so the icon chosen there matches the new state.
        connected = state == VpnState.CONNECTED;
        showState(state);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void speedChanged(TrafficSpeed speed) {
        // if we get a null speed or the connection is not finished yet, don't update the ui
        if (speed == null || !connected) {
            return;
        }

        // Each value is left-justified in a 13-character field, e.g. a 6-character value gets 7
        // trailing spaces, so the text keeps its width as numbers change.
        showSpeed(String.format("\u2193 %-13s \u2191 %-13s", speed.getDownload(), speed.getUpload()));
    }

    private void showState(final VpnState state) {
        int stateResId;
        switch (state) {
            case IDLE:
                stateResId = R.string.notification_text_idle;
                break;
            case CONNECTING:
                stateResId = R.string.notification_text_connecting;
                break;
            case CONNECTED:
                stateResId = R.string.notification_text_connected;
                break;
            case DISCONNECTING:
                stateResId = R.string.notification_text_disconnecting;
                break;
            case FAILED:
                stateResId = R.string.notification_text_connecting;
                break;
            default:
                stateResId = R.string.notification_text_default;
        }

        // Chosen from the connected flag, so only the CONNECTED state shows the connected icon.
        int smallIconResId = connected ? R.drawable.ic_stat_connected : R.drawable.ic_stat_disconnected;

        Notification notification = stateBuilder
                .setSmallIcon(smallIconResId)
                .setContentText(getString(stateResId))
                .build();

        postNotification(notification);
    }

    private void showSpeed(String speed) {
        Notification notification = speedBuilder
                .setContentText(speed)
                .build();

        postNotification(notification);
    }

    /**
     * State and speed share id 1, so each post replaces the previous one; the first post must go
     * through startForeground, and later ones just update it.
     */
    private void postNotification(Notification notification) {
        if (foregroundStarted) {
            getNotificationManager().notify(1, notification);
        } else {
            startForeground(1, notification);
            foregroundStarted = true;
        }
    }

    private void connect(final String host, final int port) {
        Log.d("VpnService", "will attempt to connect to " + host + ":" + port);
        // A connect request in any state other than IDLE is logged and dropped.
        if (session.getState() == VpnState.IDLE) {
            session.connect(this, host, port);
        } else {
            Log.e("VpnService", "connect called while session is not idle.");
        }
    }

    private void disconnect() {
        VpnState state = session.getState();
        // Returns early if already disconnecting, so repeated calls from onRevoke, onDestroy and
        // stop do nothing twice. An idle session has nothing to disconnect, but the service still
        // leaves the foreground and stops.
        if (state == VpnState.DISCONNECTING) {
            return;
        }

        if (state != VpnState.IDLE) {
            session.disconnect();
        }

        // Resetting foregroundStarted makes a later post enter the foreground again through
        // startForeground.
        stopForeground(true);
        getNotificationManager().cancelAll();
        foregroundStarted = false;

        stopSelf();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A null intent comes from the system recreating the service after START_STICKY; with no
        // host to connect to, it declines another restart.
        if (intent == null) {
            return Service.START_NOT_STICKY;
        }

        Log.d("VpnService", "action: " + intent.getAction());
        if ("vpn.STOP".equals(intent.getAction())) {
            disconnect();
            return Service.START_NOT_STICKY;
        }

        // Any action other than vpn.STOP is handled as a connect, using 443 when the port extra is
        // missing.
        final String hostName = intent.getStringExtra("vpn.address");
        final int port = intent.getIntExtra("vpn.port", 443);
        connect(hostName, port);

        return Service.START_STICKY;
    }

    @Override
    public void onRevoke() {
        Log.d("VpnService", "on revoke");
        disconnect();

        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        Log.d("VpnService", "on destroy");
        disconnect();

        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        Log.d("VpnService", "on bind");
        String action = intent != null ? intent.getAction() : null;
        // The system binds with SERVICE_INTERFACE to run the VPN, and that bind must reach the
        // base class.
        if (action != null && action.equalsIgnoreCase(android.net.VpnService.SERVICE_INTERFACE)) {
            // needed to signal android that vpn should be connected
            return super.onBind(intent);
        }

        return binder;
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

}
