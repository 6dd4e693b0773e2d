/*
 * Cordova plugin that places a phone call to the number passed from JavaScript. execute stores the
 * callback and the number in fields. getCallPhoneAction then builds an ACTION_CALL intent and
 * either starts it or, on Android M and later without CALL_PHONE, asks for the permission and
 * stops. onRequestPermissionResult reads the same fields to answer the stored callback or to retry
 * the call, so a second execute before the answer replaces the number that is dialed.
 */
package com.prisarel.phonedialer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.valbemex.common.PermissionUtility;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class PhoneDialer extends CordovaPlugin {
    CallbackContext context;
    String phoneNumber;

    String[] permission = new String[]{Manifest.permission.CALL_PHONE};

    /**
     * The action name is never checked, so every action dials. A missing first argument throws, is
     * reported through error and makes execute return false.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        try {
            context = callbackContext;
            phoneNumber = args.getString(0);
            getCallPhoneAction();
            return true;
        } catch (Exception e) {
            final String msg = "Exception Dialing Phone Number: " + e.getMessage();
            System.err.println(msg);
            callbackContext.error(msg);
            return false;
        }
    }

    private void getCallPhoneAction() {
        Uri uri = Uri.parse("tel:" + phoneNumber);

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(uri);
        // Below Android M the permission is granted at install time, so the call starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(cordova.getActivity(),
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 100 is not checked when the result arrives.
            PermissionUtility.requestPermissions(this, 100, permission);
            // The call is placed from onRequestPermissionResult once the permission is granted
            return;
        }
        cordova.getActivity().startActivity(callIntent);
        // Success is sent as soon as the dialer activity is started.
        context.success();
    }

    /**
     * Any denied entry, or no entry at all, sends ILLEGAL_ACCESS_EXCEPTION and stops. A granted
     * entry retries the call, once for the single permission requested here.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {

        if (context != null) {
            // An interrupted request delivers no results, which counts as a denial.
            if (grantResults.length == 0) {
                context.sendPluginResult(new PluginResult(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION));
            }
            for (int resultValue : grantResults) {
                if (resultValue == PackageManager.PERMISSION_DENIED) {
                    PluginResult result = new PluginResult(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION);
                    context.sendPluginResult(result);
                    return;
                } else {
                    getCallPhoneAction();
                }
            }
        }

    }
}
