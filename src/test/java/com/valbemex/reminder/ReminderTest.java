/*
 * Robolectric tests that call the Reminder plugin through Device.exec and read the alarms it sets
 * from the shadow AlarmManager, keyed by each PendingIntent's request code, along with preferences
 * and notifications. As these tests read the codes, 1 to 4 are the dose days of a seven-day cycle
 * and 5 to 7 are one-time alarms for the days left in the current cycle. Codes 11 to 77 are
 * follow-ups half an hour after the dose with the matching digit, such as 77 after 7, and 98 is a
 * snooze. Before each test the default zone is moved so local time is between 12:00 and 12:59, and
 * it is restored afterwards.
 */
package com.valbemex.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.service.notification.StatusBarNotification;

import com.priveren.tcs.trulicityde.Device;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final long HALF_HOUR = 30 * 60 * 1000L;

    /**
     * Read when JUnit builds the test instance, before startAtNoon changes the default, so
     * restoreZone can put back the runner's own zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Device device;

    /** A zone where it is about noon now, so that a reminder at 09:00 today has passed. */
    @Before
    public void startAtNoon() {
        // For example, UTC hour 15 gives offset -3, and GMT-3 reads 12; UTC hour 3 gives +9, and
        // GMT+9 reads 12. Offsets fall in -11 to +12 and minutes stay as in UTC, so local time is
        // 12:00 to 12:59: 09:00 today has passed and 13:00 is still ahead.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = hour > 12 ? -(hour - 12) : 12 - hour;
        // %+d always writes a sign, as in GMT+9 or GMT+0. A fixed GMT offset has no daylight
        // saving, so consecutive days are exactly DAY apart.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
        device = Device.start();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Today plus days at hour:00, local time. */
    private static Calendar day(int days, int hour) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // The hour is set before the days are added, so day(-9, 9) is 09:00 nine days back. Here
        // at(n, h) always equals at(0, h) plus n times DAY.
        day.add(Calendar.DATE, days);
        return day;
    }

    private static String text(Calendar day) {
        // Same minute pattern as the dates the plugin receives; seconds are dropped.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(day.getTime());
    }

    private static long at(int days, int hour) {
        return day(days, hour).getTimeInMillis();
    }

    private String call(String action, Object... keysAndValues) throws Exception {
        JSONObject args = new JSONObject();
        // Arguments alternate key then value; an odd count reads past the array's end.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // The argument object goes in serialized inside a one-element JSON array, and only the
        // first answer's message is returned.
        String callbackId = device.exec("Reminder", action, new JSONArray().put(args.toString()).toString());
        return device.answersTo(callbackId).get(0).message;
    }

    private void schedule(int action, String followUps, int days, Calendar date) throws Exception {
        // Only the action, the follow-up flag, the days and the date vary. "Yes" or "No" turns the
        // half-hour follow-ups on or off.
        assertEquals("OK", call("scheduleReminder", "reminder_Action", action, "reminderfor30min", followUps,
                "alertbody", "Take your dose", "alertaction", "Valbemex", "reminder_Days", days, "reminder_DateStr", text(date)));
    }

    /** Request code to trigger time of every alarm set. */
    private Map<Integer, Long> alarms() {
        Map<Integer, Long> alarms = new TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : device.alarmManager().getScheduledAlarms()) {
            // TreeMap keeps codes ascending for the keySet strings compared below; a second alarm
            // under one code would replace the first in the map.
            alarms.put(shadowOf(alarm.operation).getRequestCode(), alarm.triggerAtTime);
        }
        return alarms;
    }

    private SharedPreferences preferences() {
        return device.application.getSharedPreferences("ValbeMexSharedPreference", 0);
    }

    @Test
    public void scheduleReminderSetsTheAlarmsLeftInTheCycleThenTheWeeklyChain() throws Exception {
        // Two days left from tomorrow make tomorrow dose day three, so one-time 6 and 7 fall on
        // days 1 and 2, with 77 half an hour after 7. The cycle began a day earlier and restarts
        // seven days on, putting 1 at base plus 5 days and 44 at base plus 8 days and 30 minutes.
        long base = at(1, 9);
        schedule(1, "Yes", 2, day(1, 9));
        Map<Integer, Long> alarms = alarms();
        assertEquals("[1, 2, 3, 4, 6, 7, 11, 22, 33, 44, 66, 77]", alarms.keySet().toString());
        assertEquals(base, (long) alarms.get(6));
        assertEquals(base + DAY, (long) alarms.get(7));
        assertEquals(base + DAY + HALF_HOUR, (long) alarms.get(77));
        assertEquals(base + 5 * DAY, (long) alarms.get(1));
        assertEquals(base + 8 * DAY + HALF_HOUR, (long) alarms.get(44));
    }

    @Test
    public void scheduleReminderCountsTheDaysLeftAndLeavesOutFollowUps() throws Exception {
        // Days 4 starts a full cycle at the date, so no one-time code is needed. Fewer days take
        // the last of 5 to 7, and the chain starts where the cycle next begins, 6, 5 or 4 days on.
        // Each pass sees only its own codes, so scheduling drops the previous alarms. With "No"
        // there are no follow-ups, so codes above 4 are one-time ones only.
        String[] oneTime = {"[]", "[5, 6, 7]", "[6, 7]", "[7]"};
        long[] nextDosingDay = {0, 6, 5, 4};
        for (int days = 4; days >= 1; days--) {
            schedule(1, "No", days, day(1, 9));
            Map<Integer, Long> alarms = alarms();
            assertEquals(oneTime[4 - days], alarms.keySet().stream().filter(code -> code > 4).toList().toString());
            assertEquals(at(1, 9) + nextDosingDay[4 - days] * DAY, (long) alarms.get(1));
            assertEquals(at(1, 9) + nextDosingDay[4 - days] * DAY + 3 * DAY, (long) alarms.get(4));
        }
    }

    @Test
    public void scheduleReminderWithAction10SetsTheDoseDayOnly() throws Exception {
        schedule(1, "Yes", 3, day(1, 9));
        // Action 10 replaces the earlier cycle with alarm 1 on the given date and, with "Yes", its
        // follow-up 11.
        schedule(10, "Yes", 3, day(2, 9));
        assertEquals("{1=" + at(2, 9) + ", 11=" + (at(2, 9) + HALF_HOUR) + "}", alarms().toString());
        schedule(10, "No", 3, day(2, 9));
        assertEquals("[1]", alarms().keySet().toString());
    }

    @Test
    public void sevenKeysTakeTheNextDateUnlessAction1HasDaysLeft() throws Exception {
        call("scheduleReminder", "reminder_Action", 1, "reminderfor30min", "No", "alertbody", "Dose", "alertaction", "Valbemex",
                "reminder_Days", 0, "reminder_DateStr", text(day(1, 9)), "nextreminder_DateStr", text(day(3, 9)));
        // With no days left, action 1 starts the chain at the next reminder date and stores
        // DaysToSchedule 4.
        assertEquals(at(3, 9), (long) alarms().get(1));
        assertEquals(4, preferences().getInt("DaysToSchedule", -1));

        call("scheduleReminder", "reminder_Action", 1, "reminderfor30min", "No", "alertbody", "Dose", "alertaction", "Valbemex",
                "reminder_Days", 4, "reminder_DateStr", text(day(1, 9)), "nextreminder_DateStr", text(day(3, 9)));
        assertEquals(at(1, 9), (long) alarms().get(1));

        call("scheduleReminder", "reminder_Action", 2, "reminderfor30min", "No", "alertbody", "Dose", "alertaction", "Valbemex",
                "reminder_Days", 4, "reminder_DateStr", text(day(1, 9)), "nextreminder_DateStr", text(day(3, 9)));
        // Action 2 takes the next date even with four days left.
        assertEquals(at(3, 9), (long) alarms().get(1));
    }

    @Test
    public void snoozeReminderStoresTheSnoozeSetsAlarm98AndMovesThatDaysFollowUp() throws Exception {
        schedule(1, "Yes", 4, day(1, 9));
        // The snooze at 13:00 today becomes alarm 98. reminder_Days 2 picks follow-up 33 and moves
        // it to the next date plus two days and half an hour, day 10 at 09:30; 11 keeps its
        // trigger.
        assertEquals("OK", call("snoozeReminder", "reminder_DateStr", text(day(0, 13)), "nextreminder_DateStr", text(day(8, 9)),
                "reminder_Days", 2, "alertbody", "Snoozed", "alertaction", "Valbemex"));
        assertTrue(preferences().getBoolean("SnoozeSet", false));
        assertEquals(at(0, 13), (long) alarms().get(98));
        assertEquals(at(8, 9) + 2 * DAY + HALF_HOUR, (long) alarms().get(33));
        assertEquals(at(1, 9) + HALF_HOUR, (long) alarms().get(11));
    }

    @Test
    public void cancelReminderForSettingLeavesNoAlarm() throws Exception {
        schedule(1, "Yes", 2, day(1, 9));
        call("snoozeReminder", "reminder_DateStr", text(day(0, 13)), "nextreminder_DateStr", text(day(8, 9)),
                "reminder_Days", 0, "alertbody", "Snoozed", "alertaction", "Valbemex");
        // Clears the cycle, its follow-ups and the snooze alike.
        assertEquals("OK", call("cancelReminderForSetting"));
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void aFiredAlarmPostsItsNotificationWhichOpensValbemexAsAnAlarmLaunch() throws Exception {
        // The first query after start answers noAlarm and the next answers an empty type, so
        // noAlarm comes only once.
        assertEquals("{\"type\":\"noAlarm\"}", call("isApplicationLaunchedFromNotifcation"));
        assertEquals("{\"type\":\"\"}", call("isApplicationLaunchedFromNotifcation"));

        schedule(1, "No", 4, day(1, 9));
        device.fireNextAlarm();
        StatusBarNotification posted = notifications().getActiveNotifications()[0];
        // The posted notification has id 1, its title from alertaction and its text from
        // alertbody.
        assertEquals(1, posted.getId());
        assertEquals("Valbemex", posted.getNotification().extras.getCharSequence("android.title").toString());
        assertEquals("Take your dose", posted.getNotification().extras.getCharSequence("android.text").toString());

        device.tapNotification(1);
        // Tapping a reminder reports false to the page; the launch type reads Alarm until
        // resetNotifcationFlag clears it.
        assertTrue(device.log.contains("web view loads javascript:onNotifcationReceived(false);"));
        assertEquals("{\"type\":\"Alarm\"}", call("isApplicationLaunchedFromNotifcation"));
        assertEquals("OK", call("resetNotifcationFlag"));
        assertEquals("{\"type\":\"\"}", call("isApplicationLaunchedFromNotifcation"));
    }

    private NotificationManager notifications() {
        return (NotificationManager) device.application.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void theSnoozeAlarmClearsTheSnoozeAndAnAlarmWithoutIdentifierPostsNothing() throws Exception {
        call("snoozeReminder", "reminder_DateStr", text(day(0, 13)), "nextreminder_DateStr", text(day(8, 9)),
                "reminder_Days", 0, "alertbody", "Snoozed", "alertaction", "Valbemex");
        device.fireNextAlarm();
        // Firing the snooze clears SnoozeSet and posts the snooze's alertbody.
        assertFalse(preferences().getBoolean("SnoozeSet", true));
        assertEquals("Snoozed", notifications().getActiveNotifications()[0].getNotification().extras.getCharSequence("android.text").toString());

        // A broadcast carrying only AlertAction posts nothing, so the count stays at the one
        // earlier notification.
        device.application.sendBroadcast(new Intent(device.application, AlarmReciever.class).putExtra("AlertAction", "Valbemex"));
        device.settle();
        assertEquals(1, notifications().getActiveNotifications().length);
    }

    @Test
    public void aRebootRebuildsTheCycleFromTheStoredReminder() throws Exception {
        // Nothing stored: nothing to set.
        device.reboot();
        assertTrue(alarms().isEmpty());

        // Still ahead: kept as given.
        schedule(1, "Yes", 4, day(2, 9));
        device.reboot();
        assertEquals(at(2, 9), (long) alarms().get(1));
        // Codes 1 to 4 and 11 to 44 make eight; no one-time codes, since the whole cycle is ahead.
        assertEquals(8, alarms().size());

        // Nine days on, the dose of day two passed at 09:00, so day three is tomorrow.
        schedule(1, "No", 4, day(-9, 9));
        device.reboot();
        // Cycles begun at day -9 restart at -2 and 5, so the current one doses at -2, -1, 0 and 1.
        // Today's 09:00 has passed at local noon, leaving only tomorrow as one-time 7, and the
        // chain from day 5.
        assertEquals("{1=" + at(5, 9) + ", 2=" + at(6, 9) + ", 3=" + at(7, 9) + ", 4=" + at(8, 9) + ", 7=" + at(1, 9) + "}",
                alarms().toString());

        // Day four passed: the next cycle starts in four days.
        schedule(1, "No", 4, day(-3, 9));
        device.reboot();
        // Begun at -3, the cycle's dose days end today, whose 09:00 has passed, so no one-time
        // code is left.
        assertEquals("{1=" + at(4, 9) + ", 2=" + at(5, 9) + ", 3=" + at(6, 9) + ", 4=" + at(7, 9) + "}", alarms().toString());

        // Between cycles: the next one starts at the reminder's time.
        schedule(1, "No", 4, day(-5, 9));
        device.reboot();
        // Dose days -5 to -2 are past, and the next cycle starts seven days after -5, at day 2.
        assertEquals(at(2, 9), (long) alarms().get(1));

        // No days left: nothing was set, and nothing is set again.
        schedule(2, "No", 0, day(1, 9));
        device.reboot();
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void aRebootRearmsAStoredSnooze() throws Exception {
        schedule(1, "Yes", 4, day(1, 9));
        call("snoozeReminder", "reminder_DateStr", text(day(0, 13)), "nextreminder_DateStr", text(day(8, 9)),
                "reminder_Days", 1, "alertbody", "Snoozed", "alertaction", "Valbemex");
        device.reboot();
        Map<Integer, Long> alarms = alarms();
        // The reboot brings back snooze 98 and the follow-up 22 it moved. It rebuilds the cycle
        // from the stored four days, so 1 stays tomorrow and no one-time 5 appears.
        assertEquals(at(0, 13), (long) alarms.get(98));
        assertEquals(at(8, 9) + DAY + HALF_HOUR, (long) alarms.get(22));
        assertEquals(at(1, 9), (long) alarms.get(1));
        assertNull(alarms.get(5));
    }
}
