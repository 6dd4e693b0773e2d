/*
 * Checks how Valbemex starts: the page loads, onResume(true) runs, and a Reminder call is
 * answered. The two launch extras decide which type goes into the app's shared preferences and
 * which page function is called.
 */
package com.priveren.tcs.trulicityde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValbemexTest {

    @Test
    public void startsCordovaLoadsThePageAndAnswersAPluginCall() {
        Device device = Device.start();
        // report logged the page's load; the last page call is the resume script that came after
        // it.
        assertTrue(device.log.contains("web view loads https://localhost/index.html"));
        assertEquals("javascript:onResume(true);", device.lastPageCall());

        String call = device.exec("Reminder", "isApplicationLaunchedFromNotifcation", "[]");
        assertEquals("{\"type\":\"noAlarm\"}", device.answersTo(call).get(0).message);
    }

    private static Device openFrom(boolean alarm, boolean location) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Valbemex.class)
                .putExtra("LaunchedFromAlarmNotification", alarm).putExtra("LaunchedFromLocationNotification", location);
        return Device.start(intent);
    }

    private static String type(Device device) {
        SharedPreferences preferences = device.application.getSharedPreferences("ValbeMexSharedPreference", 0);
        // "none stored" is returned only when no type key exists.
        return preferences.getString("type", "none stored");
    }

    @Test
    public void openedFromANotificationItStoresTheLaunchTypeAndTellsThePage() {
        // Both flags: no type is stored, and the page is resumed.
        Device both = openFrom(true, true);
        assertEquals("none stored", type(both));
        assertEquals("javascript:onResume(true);", both.lastPageCall());

        // Alarm flag alone: "Alarm" and onNotifcationReceived(false); location flag alone:
        // "LocationAlarm" and onNotifcationReceived(true).
        Device alarm = openFrom(true, false);
        assertEquals("Alarm", type(alarm));
        assertEquals("javascript:onNotifcationReceived(false);", alarm.lastPageCall());

        Device location = openFrom(false, true);
        assertEquals("LocationAlarm", type(location));
        assertEquals("javascript:onNotifcationReceived(true);", location.lastPageCall());
    }
}
