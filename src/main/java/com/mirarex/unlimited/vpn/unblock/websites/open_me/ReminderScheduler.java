/*
 * Keeps the reminder settings in a private shared-preferences file and drives a repeating
 * AlarmManager alarm that broadcasts to NotificationPublisher. applyConfig stores a
 * NotificationContent, or clears everything when given null. It then calls scheduleAlarm, which
 * cancels the old alarm and, if reminders are enabled, sets a new one from the stored period and
 * next-run time. Each getter reads the preferences on every call, so the publisher sees the latest
 * saved values. One instance is shared, and it keeps the first Context passed in.
 */
package com.mirarex.unlimited.vpn.unblock.websites.open_me;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

public class ReminderScheduler {

    private static ReminderScheduler instance;
    private Context context;

    private ReminderScheduler(Context context) {
        this.context = context;
    }

    /**
     * Later calls reuse the existing instance and ignore their context argument.
     */
    public static ReminderScheduler getInstance(Context context) {

        if (instance == null) {
            instance = new ReminderScheduler(context);
        }

        return instance;
    }

    public void applyConfig(NotificationContent config) {

        // Order matters: scheduleAlarm reads the enabled flag, period and next_run back from
        // preferences, so they must be saved first.
        saveConfig(config);
        scheduleAlarm();
    }

    public void scheduleAlarm() {

        PendingIntent pendingIntent = getPendingIntent();
        AlarmManager alarmManager = getAlarmManager(context);

        // Cancel any previously scheduled alarm
        alarmManager.cancel(pendingIntent);

        if (isEnabled()) {

            // The period is in days. For example, 7 days gives 7 * 86,400,000 = 604,800,000 ms.
            // INTERVAL_DAY is a long, so there is no int overflow.
            long interval = getPeriod() * AlarmManager.INTERVAL_DAY;

            // next_run is wall-clock time but the alarm uses the elapsed-realtime clock, so the
            // remaining delay is added to elapsedRealtime; a next_run seven days ahead gives a
            // first trigger seven days from now.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + getNextRun() - System.currentTimeMillis(),
                    interval,
                    pendingIntent);
        }
    }

    private void saveConfig(NotificationContent config) {

        SharedPreferences.Editor edit = getPrefs().edit();
        // enabled records whether a config was given, which is how passing null turns reminders
        // off.
        edit.putBoolean("enabled", config != null);

        if (config == null) {
            edit.remove("next_run");
            edit.remove("period");
            edit.remove("ticker");
            edit.remove("title");
            edit.remove("content");
        } else {

            long interval = config.getPeriod() * AlarmManager.INTERVAL_DAY;

            // The first reminder comes one full period after saving, not immediately.
            edit.putLong("next_run", System.currentTimeMillis() + interval);
            edit.putInt("period", config.getPeriod());
            edit.putString("ticker", config.getTicker());
            edit.putString("title", config.getTitle());
            edit.putString("content", config.getContent());
        }

        // commit writes synchronously, so the values are stored before scheduleAlarm reads them.
        edit.commit();
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private SharedPreferences getPrefs() {

        // Dots become underscores, so the package com.example.app uses the file com_example_app.
        String packageName = context.getPackageName().replace('.', '_');
        return context
                .getSharedPreferences(packageName, Context.MODE_PRIVATE);
    }

    public boolean isEnabled() {
        return getPrefs().getBoolean("enabled", false);
    }

    public String getTicker() {
        return getPrefs().getString("ticker", null);
    }

    public String getTitle() {
        return getPrefs().getString("title", null);
    }

    public String getContent() {
        return getPrefs().getString("content", null);
    }

    private int getPeriod() {
        // Falls back to 7 days when no period has been stored.
        return getPrefs().getInt("period", 7);
    }

    private long getNextRun() {
        // With nothing stored, the next run defaults to one period from now.
        return getPrefs().getLong("next_run", System.currentTimeMillis() + getPeriod() * AlarmManager.INTERVAL_DAY);
    }

    private PendingIntent getPendingIntent() {

        // Same target component and request code 135 on every call, so the cancel in scheduleAlarm
        // matches the alarm set earlier.
        return PendingIntent.getBroadcast(context, 135, new Intent(context,
                        NotificationPublisher.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
