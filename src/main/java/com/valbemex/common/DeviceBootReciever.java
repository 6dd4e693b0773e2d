/*
 * Broadcast receiver that, on BOOT_COMPLETED, starts ResetAlarmService and, when a geofence flag
 * was saved, starts AddGeofenceService with the geofence read back from shared preferences. Other
 * broadcast actions are ignored.
 */
package com.valbemex.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valbemex.location.AddGeofenceService;
import com.valbemex.reminder.ResetAlarmService;

public class DeviceBootReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            Intent mServiceIntent=new Intent(context,ResetAlarmService.class);
            context.startService(mServiceIntent);

            //To handle server geofence which must be restart after a reboot.
            SharedPreferences mySharedPreference=context.getSharedPreferences(Constant.VALBEMEX_SHARED_PREFEERENCE_NAME,Context.MODE_PRIVATE);
            // GeofenceSet defaults to false, so a device that never stored a geofence only gets
            // ResetAlarmService.
            boolean isGeofenceSet=mySharedPreference.getBoolean("GeofenceSet",false);
            if(isGeofenceSet)
            {
             // The region id is always the fixed constant, never a stored value.
             String regionId=Constant.GEOFENCE_REGION_ID;
             String alertAction=mySharedPreference.getString("GeofenceAlertAction","ValbeMex");
             String alertBody=mySharedPreference.getString("GeofenceAlertBody", "Reminder to take your dose");
             // Coordinates are stored as floats and widened to double, so putExtra adds double
             // extras for latitude and longitude while radius stays a float extra; the service
             // must read them with those types, and missing values arrive as -999.
             double latitude=mySharedPreference.getFloat("GeofenceLatitude",Constant.INVALID_FLOAT_VALUE);
             double longitude=mySharedPreference.getFloat("GeofenceLongitude",Constant.INVALID_FLOAT_VALUE);
             float radius=mySharedPreference.getFloat("GeofenceRadius",Constant.INVALID_FLOAT_VALUE);

             Intent addGeofenceintent=new Intent(context,AddGeofenceService.class);
             addGeofenceintent.putExtra("AlertBody",alertBody);
             addGeofenceintent.putExtra("AlertAction",alertAction);
             addGeofenceintent.putExtra("RegionId",regionId);
             addGeofenceintent.putExtra("Latitude",latitude);
             addGeofenceintent.putExtra("Longitude",longitude);
             addGeofenceintent.putExtra("Radius",radius);
             context.startService(addGeofenceintent);
            }
        }
    }
}
