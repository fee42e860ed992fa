/*
 * Schedules a reminder broadcast for a Monday at noon, at least a week after the last recorded app
 * start. setWeeklyReminder builds an intent for AlarmReceiver that carries a title and a random
 * resource message, computes the trigger time, and passes both to setAlarm.
 */
package com.bramelix.bramelix.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.broadcast.AlarmReceiver;

import java.util.Calendar;
import java.util.Random;

public class ReminderManager {

    private Context mContext;
    private AlarmManager mAlarmManager;

    public ReminderManager(Context context) {
        mContext = context;
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    public void setWeeklyReminder() {
        long lastStartTime = ApplicationState.getLastStartTime();

        // When the last start time is 0, nothing is scheduled.
        if (lastStartTime != 0) {
            Intent intent = new Intent(mContext, AlarmReceiver.class);

            Bundle extras = new Bundle();
            String[] messages = mContext.getResources().getStringArray(R.array.reminder_messages);
            Random rand = new Random();
            // The message is chosen when the alarm is set, not when it fires; nextInt throws if
            // reminder_messages is empty.
            int randomIndex = rand.nextInt(messages.length);
            extras.putString("title", mContext.getResources().getString(R.string.reminder_notification_title));
            extras.putString("message", messages[randomIndex]);
            intent.putExtras(extras);
            // The fixed request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
            // replaces its extras, and AlarmManager cancels an earlier alarm for an equal
            // PendingIntent, so calling this again moves the single reminder instead of adding
            // another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(lastStartTime);
            calendar.add(Calendar.DAY_OF_MONTH, 7);

            // Lands 7 to 13 days after the last start: from a Wednesday, adding 7 gives the next
            // Wednesday and five more steps reach the Monday 12 days out, while a date already on
            // Monday stays where it is.
            while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            // If the resulting noon time has already passed, AlarmManager fires the alarm at once.
            calendar.set(Calendar.HOUR_OF_DAY, 12);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            setAlarm(calendar, pendingIntent);
        }
    }

    private void setAlarm(Calendar calendar, PendingIntent pendingIntent) {
        // From KitKat on, set() may be deferred and batched, so setExact is used to keep the exact
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

}
