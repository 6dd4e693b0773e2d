package com.priveren.tcs.trulicityde;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.google.android.gms.common.GooglePlayServicesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app under Robolectric as Android runs it on a device, and prints what
 * happens. Not a test (surefire leaves it out); README.md shows how to run it:
 *
 *   mvn -q test -Dtest=Start -Dsteps='Reminder isApplicationLaunchedFromNotifcation []'
 *
 * steps holds ';'-separated steps, each a plugin call "Service action JSON-arguments" as the page
 * makes it, or what the device and its user do: "alarm" (the next alarm fires), "reboot",
 * "enter" (the device enters the watched geofences) or "tap ID" (the user taps a notification).
 * The device has Google Play services unless -Dplayservices=false.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        if (!"false".equals(System.getProperty("playservices"))) {
            PackageInfo playServices = new PackageInfo();
            playServices.packageName = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        }
        Device device = Device.start();
        int printed = print(device, 0);
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] words = step.trim().split("\\s+", 3);
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + step.trim());
            switch (words[0]) {
                case "alarm":
                    device.fireNextAlarm();
                    break;
                case "reboot":
                    device.reboot();
                    break;
                case "enter":
                    device.enterRegions();
                    break;
                case "tap":
                    device.tapNotification(Integer.parseInt(words[1]));
                    break;
                default:
                    device.exec(words[0], words[1], words.length > 2 ? words[2] : "[]");
            }
            printed = print(device, printed);
        }
    }

    private static int print(Device device, int from) {
        synchronized (device.log) {
            for (String line : device.log.subList(from, device.log.size())) {
                System.out.println("  " + line);
            }
            return device.log.size();
        }
    }
}
