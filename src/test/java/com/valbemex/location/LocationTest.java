/*
 * Robolectric tests that drive the Location plugin through Device.exec, then check the geofences
 * LocationClient holds for the application, the "ValbeMexSharedPreference" values, alarms, started
 * intents, toasts and notifications. Each test gets a new Device, started after a Play Services
 * package is put on the shadow package manager, so the plugin finds it unless a test deletes it.
 * Most tests first send a region through monitor. They then act on the stored state with
 * enterRegions, reboot or stopMonitoringRegion, and read the result through watched and
 * preferences.
 */
package com.valbemex.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.google.android.gms.location.LocationClient;
import com.priveren.tcs.trulicityde.Device;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * Milliseconds in a day; date(DAY) puts a region's expiry a day ahead and date(-DAY) a day
     * behind.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private Device device;

    @Before
    public void startWithPlayServices() {
        // Installed before Device.start, since initCallbackForRegionMonitoring answers OK only
        // while this package is present.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        device = Device.start();
    }

    private static String date(long fromNow) {
        // Now plus fromNow in the default zone, cut to minutes: with DAY it is tomorrow at this
        // hour and minute.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + fromNow));
    }

    private Device.Answer monitor(String latitude, String expiry) throws Exception {
        // Only latitude and expiry vary. reminder_Days 2 and the next reminder date give the
        // follow-up alarm checked in the third test. Coordinates go in as strings, so a value such
        // as "north" reaches the plugin's parsing.
        JSONObject region = new JSONObject().put("alertbody", "You are near the pharmacy").put("alertaction", "Valbemex")
                .put("location_ExpiryTime", expiry).put("nextreminder_DateStr", "2030-01-07 09:00").put("reminder_Days", 2)
                .put("KEY_REGION_LAT", latitude).put("KEY_REGION_LNG", "13.405").put("KEY_REGION_RADIUS", "150");
        // The argument is a JSON array whose one element is the region serialized as a string;
        // only the first answer to the callback id is kept.
        return device.answersTo(device.exec("Location", "startMonitoringRegion", new JSONArray().put(region.toString()).toString())).get(0);
    }

    private String watched() {
        // "[]" means no geofence is held; one registered geofence reads as "[[Geofence[...]]]".
        return LocationClient.getDeviceGeofences(device.application).values().toString();
    }

    private SharedPreferences preferences() {
        return device.application.getSharedPreferences("ValbeMexSharedPreference", 0);
    }

    private NotificationManager notifications() {
        return (NotificationManager) device.application.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void initCallbackSucceedsWhenPlayServicesIsInstalled() {
        assertEquals(PluginResult.Status.OK, device.answersTo(device.exec("Location", "initCallbackForRegionMonitoring", "[]")).get(0).status);
    }

    @Test
    public void withoutPlayServicesTheDialogsResultComesBackUnder1003AndNoGeofenceIsAdded() throws Exception {
        // Deleted after Device.start, so only this init call sees Play Services missing.
        shadowOf(device.application.getPackageManager()).deletePackage("com.google.android.gms");
        Device.Answer answer = device.answersTo(device.exec("Location", "initCallbackForRegionMonitoring", "[]")).get(0);
        assertEquals(PluginResult.Status.ERROR, answer.status);
        assertEquals("Google Play Service is not updated on device", answer.message);
        Intent store = device.started.get(device.started.size() - 1);
        assertEquals("market://details?id=com.google.android.gms", store.getDataString());
        // The store screen was cancelled.
        assertEquals("javascript:onNotifcationReceived(false);", device.lastPageCall());
        assertEquals("Google Play Services must be updated to use the location services.", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Even RESULT_OK from the store screen reports false to the page again. Because the toast
        // was reset, no new toast is shown.
        shadowOf(device.activity).receiveResult(store, Activity.RESULT_OK, null);
        assertEquals("javascript:onNotifcationReceived(false);", device.lastPageCall());
        assertNull(ShadowToast.getTextOfLatestToast());

        // The connection fails, and the service gives up.
        monitor("52.52", date(DAY));
        assertEquals("[]", watched());
        assertTrue(device.log.contains(AddGeofenceService.class.getName() + " stops itself"));
    }

    @Test
    public void startMonitoringRegionStoresTheGeofenceWhichAddGeofenceServiceRegisters() throws Exception {
        assertEquals(PluginResult.Status.OK, monitor("52.52", date(DAY)).status);
        assertEquals("[[Geofence[ValbemexGeofenceRegionId 52.52,13.405 radius 150.0 transitions 1]]]", watched());
        assertTrue(preferences().getBoolean("GeofenceSet", false));
        // A delta of 0 holds because the latitude is kept as a float, and 52.52f compares exactly
        // with itself.
        assertEquals(52.52f, preferences().getFloat("GeofenceLatitude", 0), 0);
        assertEquals("You are near the pharmacy", preferences().getString("GeofenceAlertBody", null));
        // The follow-up of day two moves to the next reminder date.
        ShadowAlarmManager.ScheduledAlarm followUp = device.alarmManager().getScheduledAlarms().get(0);
        // Code 33 and its trigger follow from reminder_Days 2: the next reminder, 2030-01-07
        // 09:00, plus two days plus half an hour gives 2030-01-09 09:30.
        assertEquals(33, shadowOf(followUp.operation).getRequestCode());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2030-01-09 09:30").getTime(), followUp.triggerAtTime);
    }

    @Test
    public void aRegionThatComesWhileTheFirstIsBeingAddedReplacesIt() {
        // Built and started directly with start ids 1 and 2, so the test decides when the main
        // looper runs the queued work.
        AddGeofenceService service = Robolectric.buildService(AddGeofenceService.class).create().get();
        service.onStartCommand(region(52.52), 0, 1);
        // Connected, and the first geofence is sent; its result has not come yet.
        shadowOf(Looper.getMainLooper()).runOneTask();
        service.onStartCommand(region(48.14), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the second region is held; the first geofence does not remain beside it.
        assertEquals("[[Geofence[ValbemexGeofenceRegionId 48.14,13.405 radius 150.0 transitions 1]]]", watched());
    }

    private Intent region(double latitude) {
        return new Intent(device.application, AddGeofenceService.class).putExtra("RegionId", "ValbemexGeofenceRegionId")
                .putExtra("Latitude", latitude).putExtra("Longitude", 13.405).putExtra("Radius", 150f);
    }

    @Test
    public void coordinatesThatAreNotNumbersAnswerAnErrorAndNothingIsStored() throws Exception {
        assertEquals(PluginResult.Status.ERROR, monitor("north", date(DAY)).status);
        assertFalse(preferences().contains("GeofenceLatitude"));
        assertTrue(device.started.isEmpty());
        assertEquals("[]", watched());
    }

    @Test
    public void stopMonitoringRegionRemovesTheGeofence() throws Exception {
        monitor("52.52", date(DAY));
        device.exec("Location", "stopMonitoringRegion", "[]");
        assertEquals("[]", watched());
        // Removal is carried out by RemoveGeofenceService, the last intent started.
        assertEquals(RemoveGeofenceService.class.getName(), device.started.get(device.started.size() - 1).getComponent().getClassName());
    }

    @Test
    public void enteringTheRegionNotifiesOnlyBeforeTheExpiryAndRemovesTheGeofence() throws Exception {
        monitor("52.52", date(DAY));
        device.enterRegions();
        // The default true makes this fail unless entering wrote false.
        assertFalse(preferences().getBoolean("GeofenceSet", true));
        assertEquals("[]", watched());
        StatusBarNotification posted = notifications().getActiveNotifications()[0];
        assertEquals(1004, posted.getId());
        assertEquals("You are near the pharmacy", posted.getNotification().extras.getCharSequence("android.text").toString());

        device.tapNotification(1004);
        // Tapping the location notification (id 1004) reports true to the page, where a reminder's
        // tap reports false, and stores type LocationAlarm.
        assertTrue(device.log.contains("web view loads javascript:onNotifcationReceived(true);"));
        assertEquals("LocationAlarm", preferences().getString("type", null));

        // Clears earlier notifications, so the count below sees only what the expired region
        // posts.
        notifications().cancelAll();
        monitor("52.52", date(-DAY));
        device.enterRegions();
        assertEquals(0, notifications().getActiveNotifications().length);
        assertEquals("[]", watched());
    }

    @Test
    public void aRebootAddsTheStoredGeofenceAgainOnlyWhileItIsSet() throws Exception {
        monitor("52.52", date(DAY));
        device.exec("Location", "stopMonitoringRegion", "[]");
        // stopMonitoringRegion removed the geofence but left it set, so the reboot registers it
        // again from preferences. The coordinates were kept as floats and widen to double, so
        // 52.52 returns as 52.52000045776367.
        device.reboot();
        assertEquals("[[Geofence[ValbemexGeofenceRegionId 52.52000045776367,13.404999732971191 radius 150.0 transitions 1]]]", watched());

        device.enterRegions();
        // Entering cleared GeofenceSet, so this reboot registers nothing.
        device.reboot();
        assertEquals("[]", watched());
    }
}
