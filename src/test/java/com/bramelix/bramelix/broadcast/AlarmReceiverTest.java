/*
 * Checks the weekly reminder in two ways. First, opening the main menu schedules an alarm for the
 * receiver, and when the receiver fires it posts a notification that opens the main menu and
 * schedules the next alarm about a week ahead. Second, saved start times map to exact alarm times
 * through ReminderManager.
 */
package com.bramelix.bramelix.broadcast;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.ScreenTestBase;
import com.bramelix.bramelix.ui.activity.MainMenuActivity;
import com.bramelix.bramelix.utils.ReminderManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmReceiverTest extends ScreenTestBase {

    /**
     * Returns the soonest alarm still scheduled, or null when none is left.
     */
    private static ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /**
     * The month is the zero-based Calendar constant, and the time is fixed at 12:00 in the default
     * time zone.
     */
    private static long noon(int year, int month, int day) {
        return new GregorianCalendar(year, month, day, 12, 0).getTimeInMillis();
    }

    @Test
    public void mainMenuSetsTheReminderThatOpensTheMainMenuAndSetsTheNextOne() {
        Context app = RuntimeEnvironment.getApplication();
        open(MainMenuActivity.class, new Intent());
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        assertNull(nextAlarm());

        new AlarmReceiver().onReceive(app, fired);
        // The notification is looked up by id 333, the id the receiver posts its reminder under.
        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(333);
        assertEquals(app.getString(R.string.reminder_notification_title), reminder.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.reminder_messages))
                .contains(reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
        assertEquals(MainMenuActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        // The next alarm must fall at least seven days and less than fourteen days from now, a
        // window wide enough for the move to a set weekday and time.
        long weekOn = System.currentTimeMillis() + 7 * 24 * 3600 * 1000L;
        assertTrue(nextAlarm().triggerAtTime >= weekOn && nextAlarm().triggerAtTime < weekOn + 7 * 24 * 3600 * 1000L);
    }

    @Test
    public void reminderFiresAtNoonOnTheFirstMondayAWeekAfterTheLastStart() {
        Context app = RuntimeEnvironment.getApplication();
        new ReminderManager(app).setWeeklyReminder();
        // With no start time saved yet, setting the reminder schedules nothing.
        assertNull(nextAlarm());
        // Each row holds a start time and the expected alarm. A Monday 15:00 start gives noon on
        // the next Monday, six days and 21 hours later. A Tuesday 09:00 start gives noon on the
        // Monday thirteen days later. A Sunday 23:00 start gives noon eight days later. The rule
        // is the first Monday on or after the date a week past the start, at noon, whatever the
        // start time of day.
        long[][] startAndAlarm = {
                {new GregorianCalendar(2026, Calendar.JANUARY, 5, 15, 0).getTimeInMillis(), noon(2026, Calendar.JANUARY, 12)},
                {new GregorianCalendar(2026, Calendar.JANUARY, 6, 9, 0).getTimeInMillis(), noon(2026, Calendar.JANUARY, 19)},
                {new GregorianCalendar(2026, Calendar.JANUARY, 11, 23, 0).getTimeInMillis(), noon(2026, Calendar.JANUARY, 19)}};
        for (long[] pair : startAndAlarm) {
            // Saving a new start time moves the reminder: each call replaces the alarm, so
            // nextAlarm sees only the latest one.
            ApplicationState.saveStartTime(pair[0]);
            new ReminderManager(app).setWeeklyReminder();
            assertEquals(pair[1], nextAlarm().triggerAtTime);
        }
    }
}
