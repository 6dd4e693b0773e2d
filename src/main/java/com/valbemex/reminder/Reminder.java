/*
 * Cordova plugin entry that turns calls from the web layer into reminder alarms. execute maps the
 * action name to an Action constant. The scheduling and snooze cases parse a JSON string from
 * data[0] and call AlarmUtils. The scheduling case also saves its fields to
 * "ValbeMexSharedPreference", where ResetAlarmService reads them back to rebuild alarms later. An
 * action name with no matching Action constant makes valueOf throw IllegalArgumentException before
 * the switch.
 */
package com.valbemex.reminder;

import android.content.Context;
import android.content.SharedPreferences;

import com.valbemex.common.Action;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reminder extends CordovaPlugin
{
	/**
	 * Kept on the instance, so it holds the action of the latest call.
	 */
	Action actionEnum;
	
	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException
    {
		boolean returnStatus = false;
		actionEnum = Action.valueOf(action);
        
		switch (actionEnum)
		{
			// FOR SHOWING NOTIFICATION OR SCHEDULE NOTIFICATION
			case scheduleReminder: {
				
				String repeatReminderString = data.getString(0);
				JSONObject reminderObj = new JSONObject(repeatReminderString);
				// The key count picks the date: 6 keys use reminder_DateStr, and 7 keys mean
				// nextreminder_DateStr is present too. For example, 7 keys with reminder_Action 1
				// and reminder_Days 0 take nextreminder_DateStr and force 4 days. Any other count
				// leaves the date null.
				int reminderObjCount = reminderObj.length();
				
				int reminderAction = reminderObj.getInt("reminder_Action");
				String remindForThirty = reminderObj.getString("reminderfor30min");
				String alertBody = reminderObj.getString("alertbody");
				String alertAction = reminderObj.getString("alertaction");
				String reminderDate = null;
				int daysToSchedule = reminderObj.getInt("reminder_Days");
				
				if(reminderObjCount == 6)
				{
					reminderDate = reminderObj.getString("reminder_DateStr");
				}
				else if(reminderObjCount == 7)
				{
					if(reminderAction == 1)
					{
						if(daysToSchedule == 0)
						{
							reminderDate = reminderObj.getString("nextreminder_DateStr");
							daysToSchedule = 4;
						}
						else
						{
							reminderDate = reminderObj.getString("reminder_DateStr");
						}
					}
					else
					{
						reminderDate = reminderObj.getString("nextreminder_DateStr");
					}
				}
				
				SharedPreferences settings = cordova.getActivity().getSharedPreferences("ValbeMexSharedPreference",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("AlertAction", alertAction);
				editor.putString("AlertBody", alertBody);
				editor.putString("ReminderForThirty", remindForThirty);
				// A null date passed to putString removes the key, so the service later sees its
				// NoDate default and reschedules nothing.
				editor.putString("ReminderDate", reminderDate);
				editor.putInt("DaysToSchedule", daysToSchedule);
				editor.putInt("ReminderAction", reminderAction);
				editor.apply();
				
				// Success is sent whatever the AlarmUtils call returns; that result only becomes
				// the return value of execute.
				if(reminderAction == 10)
				{
					returnStatus = AlarmUtils.scheduleOnlyDoseDay(cordova.getActivity(),reminderDate,alertAction,alertBody,remindForThirty);
				    callbackContext.success();
				}
				else
				{
					returnStatus = AlarmUtils.scheduleAlarm(cordova.getActivity(),reminderDate,daysToSchedule,reminderAction,alertAction,alertBody,remindForThirty);
				    callbackContext.success();
				}
			}
		    break;
			case snoozeReminder: {
				// Each of the five keys must be present, or getString or getInt throws
				// JSONException out of execute.
				String snoozeRepeatReminderString = data.getString(0);
				JSONObject snoozeReminderObj = new JSONObject(snoozeRepeatReminderString);
				String snoozeDate = snoozeReminderObj.getString("reminder_DateStr");
				String snoozeNextWeekDate = snoozeReminderObj.getString("nextreminder_DateStr");
				int snoozeDays = snoozeReminderObj.getInt("reminder_Days");
				String alertBody = snoozeReminderObj.getString("alertbody");
				String alertAction = snoozeReminderObj.getString("alertaction");
				returnStatus = AlarmUtils.snoozeAlarm(cordova.getActivity(), snoozeDate, alertBody, alertAction, snoozeNextWeekDate, snoozeDays);
			    callbackContext.success();
			}
		    break;
			case isApplicationLaunchedFromNotifcation: {
				String type = AlarmUtils.isApplicationLaunchedFromNotification(cordova.getActivity());
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("type", type);
				callbackContext.success(jsonObj);
		        returnStatus = true;
			}
		    break;
			case cancelReminderForSetting: {
				
				AlarmUtils.cancelAllAlarm(cordova.getActivity());
			    callbackContext.success();
				returnStatus = true;
			}
		    break;
		    case resetNotifcationFlag: {
		    	
		    	SharedPreferences settings = cordova.getActivity().getSharedPreferences("ValbeMexSharedPreference",Context.MODE_PRIVATE);
		    	SharedPreferences.Editor editor = settings.edit();
		    	// Empties the stored "type" value in the same preference store.
		    	editor.putString("type", "");
				editor.apply();
			    callbackContext.success();
				returnStatus = true;
			}
		    break;
			default: {
				// Reached only by Action constants this plugin does not handle; returning false
				// reports the action to Cordova as not handled.
				returnStatus = false;
				break;
			}
		}
		return returnStatus;
	}
}
