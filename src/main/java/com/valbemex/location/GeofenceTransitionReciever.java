/*
 * Handles the geofence transition broadcast. It clears the GeofenceSet flag, shows a notification
 * with the alert texts when the stored ExpiryDate is still ahead, and starts RemoveGeofenceService
 * so the fence is removed after its first transition. showNotification opens Valbemex in
 * single-top mode, with an extra marking the launch as coming from a location notification.
 */
package com.valbemex.location;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.priveren.tcs.trulicityde.R;
import com.priveren.tcs.trulicityde.Valbemex;
import com.valbemex.common.Constant;
import com.valbemex.reminder.AlarmUtils;

import java.util.Date;

public class GeofenceTransitionReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String alertAction = intent.getStringExtra("AlertAction");
		String alertBody = intent.getStringExtra("AlertBody");

		//Set Geofence preferences to false
		SharedPreferences sharedPref = context.getSharedPreferences("ValbeMexSharedPreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("GeofenceSet", false);
		editor.apply();

		//Show notification only while the stored expiry date lies in the future
		String reminderDate = sharedPref.getString("ExpiryDate", "NoDate");
		// NoDate is the default when ExpiryDate was never stored; then no notification is shown,
		// but the flag is still cleared and the geofence still removed.
		if (!reminderDate.equals("NoDate")){
			long reminderDateInMilliSec = AlarmUtils.calculateTimeInMillis(reminderDate);
			Date curDate = new Date();
			long currentDateMilliSec = curDate.getTime();
			// Example: an expiry one hour from now gives reminderDateInMilliSec about 3,600,000
			// above the current time, so the notification shows; an equal or past time shows
			// nothing.
			if (reminderDateInMilliSec > currentDateMilliSec){
				showNotification(context, alertAction, alertBody);
			}
		}

		//Removing geofence
		Intent removeGeofenceIntent = new Intent(context, RemoveGeofenceService.class);
		context.startService(removeGeofenceIntent);
	}


	public void showNotification(Context context, String title, String body) {
		Intent notificationIntent = new Intent(context, Valbemex.class);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra("LaunchedFromLocationNotification", true);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every location
		// notification.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentIntent(pendingIntent);
		mBuilder.setContentTitle(title);
		mBuilder.setSmallIcon(R.drawable.icon);
		mBuilder.setContentText(body);
		mBuilder.setAutoCancel(true);

		// With no ringtone URI the notification is built without a sound.
		Uri soundUri = AlarmUtils.getAlarmRingtoneUri();
		if (soundUri != null)
			mBuilder.setSound(soundUri);

		// The fixed id replaces the previous location notification instead of adding another.
		mNotificationManager.notify(Constant.GEOFENCE_NOTIFICATION_ID, mBuilder.build());	
	}
}
