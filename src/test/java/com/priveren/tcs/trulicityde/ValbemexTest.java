package com.priveren.tcs.trulicityde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValbemexTest {

    @Test
    public void startsCordovaLoadsThePageAndAnswersAPluginCall() {
        Device device = Device.start();
        assertTrue(device.log.contains("web view loads https://localhost/index.html"));
        assertEquals("javascript:onResume(true);", device.lastPageCall());

        String call = device.exec("Reminder", "isApplicationLaunchedFromNotifcation", "[]");
        assertEquals("{\"type\":\"noAlarm\"}", device.answersTo(call).get(0).message);
    }
}
