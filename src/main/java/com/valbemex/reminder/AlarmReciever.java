/*
 * Turns an alarm broadcast into a status-bar notification. onReceive reads the title, body and
 * identifier extras. When the identifier is 98 it clears the stored SnoozeSet flag in the shared
 * "ValbeMexSharedPreference" store. It then hands everything to showNotification, which builds a
 * notification that reopens the Valbemex activity and posts it under that identifier.
 */
package com.valbemex.reminder;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.priveren.tcs.trulicityde.R;
import com.priveren.tcs.trulicityde.Valbemex;

// Receiver called when alarm triggers and notification displayed
public class AlarmReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	String alertAction = intent.getStringExtra("AlertAction");
    	String alertBody = intent.getStringExtra("AlertBody");
    	int notificationIdentifier = intent.getIntExtra("NotificationIdentifier",-1);
    	// Identifier 98 ends a snooze: dropping SnoozeSet here stops ResetAlarmService, which
    	// reads the same key, from scheduling that snooze again.
    	if(notificationIdentifier == 98)
    	{
    		SharedPreferences settings = context.getSharedPreferences("ValbeMexSharedPreference",Context.MODE_PRIVATE);
			boolean snoozeSet = settings.getBoolean("SnoozeSet", false);
			if(snoozeSet)
			{
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("SnoozeSet", false);
				editor.apply();
			}
    	}
    	// A missing identifier extra arrives as -1; the notification is then built but not posted.
    	showNotification(context, alertAction, alertBody, notificationIdentifier);
    }
    
    // Displays Notification
    public void showNotification(Context context, String title, String message, int NOTIFICATION_ID)
	{
    	NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Intent resultIntent = new Intent(context, Valbemex.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resultIntent.putExtra("LaunchedFromAlarmNotification", true);
        // One fixed request code with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, and each new one replaces the extras of the last.
        int RESULT_REQUEST_CODE = 60000;
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, RESULT_REQUEST_CODE, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingNotificationIntent);
        builder.setContentTitle(title);
        builder.setSmallIcon(getNotificationIcon());
        builder.setColor(Color.parseColor("#7bc144"));
        
        builder.setContentText(message);
        builder.setAutoCancel(true);
        // No sound is set on the builder when AlarmUtils returns no URI.
        Uri alertSound = AlarmUtils.getAlarmRingtoneUri();
        if(alertSound != null)
        {
        	builder.setSound(alertSound);
        }
        if(NOTIFICATION_ID != -1)
        {
        	nm.notify(NOTIFICATION_ID, builder.build());
        }
    }
    
  
    /**
     * Picks ic_notif on Lollipop (API 21) and later, and icon on earlier releases.
     */
    private int getNotificationIcon() 
    {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_notif : R.drawable.icon;
    }
}
