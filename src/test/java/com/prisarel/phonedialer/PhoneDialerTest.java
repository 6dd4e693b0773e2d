/*
 * Checks the PhoneDialer call action through Device: with CALL_PHONE granted, the call intent
 * starts at once; with it denied, the app asks, the user grants and the call still starts; when
 * the user denies, the plugin answers ILLEGAL_ACCESS_EXCEPTION and nothing starts.
 */
package com.prisarel.phonedialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.priveren.tcs.trulicityde.Device;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneDialerTest {

    @Test
    public void placesTheCallAtOnceWhenAllowedAndAfterAskingOtherwise() {
        Device device = Device.start();
        // Granted before exec, so no request is expected and the call is the first started intent.
        shadowOf(device.application).grantPermissions(Manifest.permission.CALL_PHONE);
        assertEquals(PluginResult.Status.OK, device.answersTo(device.exec("PhoneDialer", "call", "[\"0301234567\"]")).get(0).status);
        Intent call = device.started.get(0);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0301234567", call.getDataString());

        // A new Device, with its own application, started list and log.
        Device asking = Device.start();
        shadowOf(asking.application).denyPermissions(Manifest.permission.CALL_PHONE);
        assertEquals(PluginResult.Status.OK, asking.answersTo(asking.exec("PhoneDialer", "call", "[\"0307654321\"]")).get(0).status);
        assertTrue(asking.log.contains("app asks for android.permission.CALL_PHONE; user grants"));
        // The last started intent is the call placed after the grant.
        assertEquals("tel:0307654321", asking.started.get(asking.started.size() - 1).getDataString());
    }

    @Test
    public void aDenialAnswersIllegalAccessAndPlacesNoCall() {
        Device device = Device.start();
        // Set before exec, so the request that the call makes is answered with a denial.
        device.grantPermissions = false;
        assertEquals(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION,
                device.answersTo(device.exec("PhoneDialer", "call", "[\"0301234567\"]")).get(0).status);
        // Permission dialogs never enter started, so an empty list means no call was placed.
        assertTrue(device.started.isEmpty());
    }
}
