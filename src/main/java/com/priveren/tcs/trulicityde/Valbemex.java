/*
 * A Cordova activity that hosts the web app and tells the page when it was opened from a
 * notification. onCreate initializes Cordova and loads the launch URL. onNewIntent and onResume
 * read two boolean intent extras. When exactly one of them is true, they store "Alarm" or
 * "LocationAlarm" under "type" in a private preference file and then call the page's
 * onNotifcationReceived with a flag for the location case. onActivityResult reports the Play
 * Services recovery result to the same page function.
 */
package com.priveren.tcs.trulicityde;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.valbemex.common.Constant;

import org.apache.cordova.CordovaActivity;

public class Valbemex extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init() creates the Cordova web view that loadUrl and every later appView call rely on,
        // so it must run first.
        super.init();
        loadUrl(this.launchUrl);
    }

    @Override
    protected void onNewIntent(Intent launchingIntent) {
        super.onNewIntent(launchingIntent);
        // Missing extras read as false. With both flags false, or both true, neither branch runs
        // and this method changes nothing.
        boolean isLaunchedFromAlarmNotificaiton = launchingIntent.getBooleanExtra("LaunchedFromAlarmNotification", false);
        boolean isLaunchedFromLocationNotification = launchingIntent.getBooleanExtra("LaunchedFromLocationNotification", false);
        if (isLaunchedFromAlarmNotificaiton && !isLaunchedFromLocationNotification) {
            // The preference is written with apply(), which does not wait for the disk write,
            // before the page callback runs.
            SharedPreferences sharedPreferences = getSharedPreferences("ValbeMexSharedPreference", MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("type", "Alarm");
            edit.apply();
            this.appView.loadUrl("javascript:onNotifcationReceived(false);");
        } else if (!isLaunchedFromAlarmNotificaiton && isLaunchedFromLocationNotification) {
            SharedPreferences sharedPreferences = getSharedPreferences("ValbeMexSharedPreference", MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("type", "LocationAlarm");
            edit.apply();
            this.appView.loadUrl("javascript:onNotifcationReceived(true);");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getIntent() gives the intent the activity currently holds, and this class's onNewIntent
        // never calls setIntent.
        Intent launchingIntent = getIntent();
        boolean isLaunchedFromAlarmNotificaiton = launchingIntent.getBooleanExtra("LaunchedFromAlarmNotification", false);
        boolean isLaunchedFromLocationNotification = launchingIntent.getBooleanExtra("LaunchedFromLocationNotification", false);
        if (isLaunchedFromAlarmNotificaiton && !isLaunchedFromLocationNotification) {
            SharedPreferences sharedPreferences = getSharedPreferences("ValbeMexSharedPreference", MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("type", "Alarm");
            edit.apply();
            this.appView.loadUrl("javascript:onNotifcationReceived(false);");
        } else if (!isLaunchedFromAlarmNotificaiton && isLaunchedFromLocationNotification) {
            SharedPreferences sharedPreferences = getSharedPreferences("ValbeMexSharedPreference", MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("type", "LocationAlarm");
            edit.apply();
            this.appView.loadUrl("javascript:onNotifcationReceived(true);");
        } else {
            // Reached when neither flag or both flags are set, so the page gets a plain resume
            // signal instead.
            this.appView.loadUrl("javascript:onResume(true);");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Constant.REQUEST_CODE_RECOVER_GOOGLE_PLAY_SERVICES:
                // Both outcomes notify the page with false; only a cancel also shows the long toast.
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "Google Play Services must be updated to use the location services.", Toast.LENGTH_LONG).show();
                    this.appView.loadUrl("javascript:onNotifcationReceived(false);");
                    return;
                } else {
                    this.appView.loadUrl("javascript:onNotifcationReceived(false);");
                    return;
                }
            // Any other request code goes to CordovaActivity's own handling.
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }
}
