/*
 * Turns a fired reminder alarm into a notification. It reads the title and message from the intent
 * extras and shows them in a notification that opens the main menu when tapped. It then records
 * the current time through ApplicationState and calls ReminderManager to set the weekly reminder
 * again.
 */
package com.bramelix.bramelix.broadcast;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.helper.sound.SoundHelper;
import com.bramelix.bramelix.ui.activity.MainMenuActivity;
import com.bramelix.bramelix.utils.ReminderManager;

public class AlarmReceiver extends WakefulBroadcastReceiver {

    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    public static final String TYPE = "type";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ALARMRECEIVER","onReceive");
        // Expects an extras bundle on the intent; a missing TITLE or MESSAGE only leaves that text
        // null.
        Bundle extras = intent.getExtras();
        String title = extras.getString(TITLE);
        String message = extras.getString(MESSAGE);

        Intent mainMenuIntent = new Intent(context, MainMenuActivity.class);
        // CLEAR_TOP brings an existing main menu to the front and finishes the activities above
        // it, instead of stacking another copy.
        mainMenuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainMenuIntent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_icon));
        builder.setContentTitle(title);
        builder.setAutoCancel(true);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        builder.setContentText(message);
        builder.setContentIntent(pendingIntent);
        builder.setSound(SoundHelper.getInstance(context).getOutAppSoundUri());
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The fixed id 333 makes a new reminder replace an earlier one that is still showing,
        // rather than adding a second.
        notificationManager.notify(333, builder.build());
        ApplicationState.saveStartTime(System.currentTimeMillis());

        ReminderManager alarmManager = new ReminderManager(context);
        alarmManager.setWeeklyReminder();
    }

}
