/*
 * Cordova plugin entry that maps the action name to an Action value and dispatches on it.
 * startMonitoringRegion parses a JSON criteria string and cancels the thirty minute alarm. It then
 * stores the alert texts, coordinates, radius and expiry in ValbeMexSharedPreference and starts
 * AddGeofenceService with the same values. stopMonitoringRegion starts RemoveGeofenceService, and
 * initCallbackForRegionMonitoring reports whether Play services are usable.
 * GeofenceTransitionReciever later checks the stored ExpiryDate before notifying.
 */
package com.valbemex.location;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valbemex.common.Action;
import com.valbemex.reminder.AlarmUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Location extends CordovaPlugin {

	Action actionEnum;

	@Override
	public boolean execute(String action, JSONArray args,CallbackContext callbackContext) throws JSONException
	{
		// valueOf throws IllegalArgumentException for any name that is not an Action constant, so
		// unknown actions never reach the switch.
		actionEnum = Action.valueOf(action);
		boolean result = false;

		switch (actionEnum) {
		case startMonitoringRegion:	//for adding geofence

			// args[0] is itself a JSON string. A missing key throws JSONException, and a
			// non-numeric coordinate or radius throws NumberFormatException before the preferences
			// are written.
			JSONObject criteria = new JSONObject(args.getString(0));
			String alertBody = criteria.getString("alertbody");
			String alertAction = criteria.getString("alertaction");
			String reminderExpiryDate = criteria.getString("location_ExpiryTime");
			String nextReminderDate = criteria.getString("nextreminder_DateStr");
			int reminderIntervalDays = criteria.getInt("reminder_Days");

			String thirtyMinuteAlertBody = criteria.getString("alertbody");
			String thirtyMinuteAlertAction = criteria.getString("alertaction");

			//Cancel thirty minute alarm
			AlarmUtils.cancelThirtyMinuteAlarm(cordova.getActivity(), thirtyMinuteAlertAction, thirtyMinuteAlertBody, nextReminderDate, reminderIntervalDays);

			String	regionId = "ValbemexGeofenceRegionId";
			double	latitude = Double.parseDouble(criteria.getString("KEY_REGION_LAT"));
			double  longitude = Double.parseDouble(criteria.getString("KEY_REGION_LNG"));
			float	radius = Float.parseFloat(criteria.getString("KEY_REGION_RADIUS"));

			//Store geofence and alert attributes
			SharedPreferences sharedPref = cordova.getActivity().getSharedPreferences("ValbeMexSharedPreference", Activity.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = sharedPref.edit();
			prefsEditor.putString("GeofenceAlertBody", alertBody);
			prefsEditor.putString("GeofenceAlertAction", alertAction);
			// Preferences hold float copies of the coordinates, while the service intent below
			// gets the full double values.
			prefsEditor.putFloat("GeofenceLatitude", Float.parseFloat(criteria.getString("KEY_REGION_LAT")));
			prefsEditor.putFloat("GeofenceLongitude", Float.parseFloat(criteria.getString("KEY_REGION_LNG")));
			prefsEditor.putFloat("GeofenceRadius", radius);
			prefsEditor.putString("ExpiryDate", reminderExpiryDate);
			prefsEditor.apply();

			Intent addGeofenceIntent = new Intent(cordova.getActivity(), AddGeofenceService.class);
			addGeofenceIntent.putExtra("AlertBody", alertBody);
			addGeofenceIntent.putExtra("AlertAction", alertAction);
			addGeofenceIntent.putExtra("RegionId", regionId);
			addGeofenceIntent.putExtra("Latitude", latitude);
			addGeofenceIntent.putExtra("Longitude", longitude);
			addGeofenceIntent.putExtra("Radius", radius);
			// success is sent once the service is started, not when the geofence has been added.
			cordova.getActivity().startService(addGeofenceIntent);
			callbackContext.success();
			result = true;
			break;
		case stopMonitoringRegion: //for removing geofence
			Intent geofenceRemovalIntent = new Intent(cordova.getActivity(), RemoveGeofenceService.class);
			cordova.getActivity().startService(geofenceRemovalIntent);
			result = true;
			break;
		case initCallbackForRegionMonitoring:
			boolean isGooglePlayServiceUpdated = LocationUtils.checkGooglePlayServices(cordova.getActivity());
			if(isGooglePlayServiceUpdated){
				callbackContext.success();
				result = true;
			} else {
				// On this path result stays false, and checkGooglePlayServices may already have
				// shown a recovery dialog.
				callbackContext.error("Google Play Service is not updated on device");
			}
			break;
		}
		return result;
	}
}
