/*
 * Checks the Common plugin: coolMethod is accepted and sends no answer, while any other action
 * answers INVALID_ACTION.
 */
package com.valbemex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priveren.tcs.trulicityde.Device;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void coolMethodIsAcceptedWithoutAnswerAndAnyOtherActionIsInvalid() {
        Device device = Device.start();
        // Empty means no message for this callback id reached decode.
        assertTrue(device.answersTo(device.exec("Common", "coolMethod", "[]")).isEmpty());
        assertEquals(PluginResult.Status.INVALID_ACTION, device.answersTo(device.exec("Common", "warmMethod", "[]")).get(0).status);
    }
}
