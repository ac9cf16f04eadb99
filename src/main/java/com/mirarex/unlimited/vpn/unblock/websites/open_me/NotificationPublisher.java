/*
 * Receives the repeating alarm broadcast that ReminderScheduler sets and, while reminders are
 * enabled, posts one notification that opens the app's launch activity when tapped. The ticker,
 * title and text come from the scheduler's stored preferences. On Android O and later it first
 * registers the channel that the builder names. When reminders are disabled, it calls
 * applyConfig(null), which clears the stored settings and cancels the alarm so the broadcasts
 * stop. drawableToBitmap turns the app icon into the Bitmap that the large icon needs.
 */
package com.mirarex.unlimited.vpn.unblock.websites.open_me;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class NotificationPublisher extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        ReminderScheduler schedule = ReminderScheduler.getInstance(context);

        // Checked on each broadcast, so an alarm that fires while the enabled flag is false ends
        // the schedule instead of notifying.
        if (schedule.isEnabled()) {

            final NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Intent resultIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());

            // setFlags replaces any flags the launch intent already carried, leaving only
            // CLEAR_TASK.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 135 with FLAG_CANCEL_CURRENT makes each broadcast discard the previous
            // tap action and build a fresh one.
            PendingIntent pIntent = PendingIntent.getActivity(context, 135 , resultIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            String channel = "newsletter";
            // Channels exist only from API 26; creating a channel whose id already exists updates
            // it rather than failing, so repeating this on each broadcast does not pile up
            // channels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel chan = new NotificationChannel(channel,
                        "Newsletter", NotificationManager.IMPORTANCE_DEFAULT);
                chan.setDescription("Helps you keep updated about new awesome apps in the Play Store.");
                notificationManager.createNotificationChannel(chan);
            }

            // The large icon is the app's launcher icon from ApplicationInfo.icon, passed through
            // drawableToBitmap because setLargeIcon needs a Bitmap and the icon may not be a
            // BitmapDrawable.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channel)
                    .setContentTitle(schedule.getTitle())             //   Set the title
                    .setContentText(schedule.getContent())            //   Set the text
                    .setSmallIcon(ResourceIds.DrawableIds.ic_stat_visibility)        //   This is the status icon
                    .setLargeIcon(drawableToBitmap(android.support.v4.content.ContextCompat.getDrawable(context, context.getApplicationInfo().icon))) //   This is the content icon
                    .setAutoCancel(true)
                    .setTicker(schedule.getTicker())  //   Status bar text (ticker)
                    .setContentIntent(pIntent)                    //   PendingIntent
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            // A fixed id makes each new reminder replace the previous one in the shade instead of
            // stacking.
            int id = 777;
            notificationManager.notify(id, mBuilder.build());
        } else {
            // Both clears the stored settings and cancels the alarm, so no further broadcasts
            // arrive until a config is applied again.
            schedule.applyConfig(null);
        }
    }

    /**
     * Returns the drawable's own bitmap when it is a BitmapDrawable holding one; otherwise it
     * draws the drawable onto a new ARGB_8888 bitmap of its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables with no intrinsic size, such as a plain ColorDrawable, report -1, so a 1x1
        // bitmap is used; a 48x48 icon gives a 48x48 bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Bounds must cover the canvas before draw, or the drawable paints into its old or empty
        // bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

}
