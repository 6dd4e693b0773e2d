/*
 * Rebuilds the saved reminder and snooze alarms when the service is started, reading everything
 * the plugin stored in "ValbeMexSharedPreference". onStartCommand first loads the stored days and
 * the snooze and geofence flags into fields, because the two date helpers read them. For actions
 * other than 10, getMainDoseReminderDate steps the stored date back to the first day of its
 * four-day window. setDaysToScheduleAndReminderDate then rolls that day forward to the current or
 * next weekly window, leaving reminderFinalDate and scheduleDays for AlarmUtils.scheduleAlarm. A
 * saved snooze is then scheduled again.
 */
package com.valbemex.reminder;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

// Service which reschedules the stored reminders
public class ResetAlarmService extends Service 
{
	/**
	 * scheduleDaysMain is the days count the plugin stored; scheduleDays is the count recomputed
	 * for today and passed to scheduleAlarm.
	 */
	int scheduleDays,scheduleDaysMain;
	/**
	 * Set only by setDaysToScheduleAndReminderDate; the local of the same name in
	 * getMainDoseReminderDate does not touch it.
	 */
	String reminderFinalDate;
	/**
	 * When either is true, a reminder time already passed today is moved to the next day even if
	 * it is less than 30 minutes late.
	 */
	boolean isGeofenceSet = false, isSnoozeSet = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Started only; no binding is offered.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		super.onStartCommand(intent, flags, startId);
		SharedPreferences settings = getSharedPreferences("ValbeMexSharedPreference",MODE_PRIVATE);
		String alertAction = settings.getString("AlertAction", "Valbemex");
		String alertBody = settings.getString("AlertBody", "Reminder to take your dose");
		String reminderForThirtyMin = settings.getString("ReminderForThirty", "No");
		// NoDate is the sentinel for a reminder that was never stored, and it skips all main
		// rescheduling.
		String reminderDateActual = settings.getString("ReminderDate", "NoDate");
		int reminderAction = settings.getInt("ReminderAction", 999);
		scheduleDaysMain = settings.getInt("DaysToSchedule", -1);
		isSnoozeSet = settings.getBoolean("SnoozeSet", false);
		isGeofenceSet = settings.getBoolean("GeofenceSet", false);
		
		if(!reminderDateActual.equalsIgnoreCase("NoDate"))
    	{
			if(reminderAction == 10)
			{
				AlarmUtils.scheduleOnlyDoseDay(this, reminderDateActual, alertAction, alertBody, reminderForThirtyMin);
			}
			else
			{
				String mainReminderDate = getMainDoseReminderDate(reminderDateActual);
				// Stored days outside 1 to 4 scheduled nothing, so there is nothing to set again.
				if(mainReminderDate != null)
				{
					setDaysToScheduleAndReminderDate(mainReminderDate);
					AlarmUtils.scheduleAlarm(this, reminderFinalDate, scheduleDays, reminderAction, alertAction, alertBody, reminderForThirtyMin);
				}
			}
    	}
		
		// After the schedule, whose cancelAllAlarm would drop the snooze alarm again.
		if(isSnoozeSet)
    	{
    		String snoozeDate = settings.getString("SnoozeDate", "NoDate");
    		String snoozeAlertAction = settings.getString("SnoozeAlertAction", "Valbemex");
        	String snoozeAlertBody = settings.getString("SnoozeAlertBody", "Time to take your dose");
        	String snoozeNextWeekDate = settings.getString("SnoozeNextWeekDate", "NoDate");
        	int snoozeDay = settings.getInt("SnoozeDay", -1);
        	// All three snooze values must be stored; any default left in place means the snooze
        	// is not scheduled.
        	if(!snoozeDate.equalsIgnoreCase("NoDate") && !snoozeNextWeekDate.equalsIgnoreCase("NoDate") && snoozeDay != -1)
        	{
        		AlarmUtils.snoozeAlarm(this, snoozeDate, snoozeAlertBody, snoozeAlertAction, snoozeNextWeekDate, snoozeDay);
        	}
    	}
		
		// START_STICKY asks the system to restart the service if it is killed.
		return START_STICKY;
	}
	
	// Gets reminder date time for main dose
	public String getMainDoseReminderDate(String reminderDateActual)
	{
		String reminderFinalDate = null;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    	Date reminderDate = null;
    	
		try {
			reminderDate = df.parse(reminderDateActual);
		} catch (ParseException e) {
			e.getMessage();
		}
		Calendar cc = Calendar.getInstance();
		cc.setTime(reminderDate);
		// The stored days count is how many window days remain from the stored date, so 4 means it
		// is day one and 1 means it is the last. Example: a date on day D at 09:00 with 2 days
		// stored gives day D-2 at 09:00.
		if(scheduleDaysMain == 4)
		{
			reminderFinalDate = reminderDateActual;
			
		}
		else if(scheduleDaysMain == 3)
		{
			cc.add(Calendar.DATE, -1);
			reminderFinalDate = df.format(cc.getTime());
		}
		else if(scheduleDaysMain == 2)
		{
			cc.add(Calendar.DATE, -2);
			reminderFinalDate = df.format(cc.getTime());
		}
		else if(scheduleDaysMain == 1)
		{
			cc.add(Calendar.DATE, -3);
			reminderFinalDate = df.format(cc.getTime());
		}
		return reminderFinalDate;
	}
	
	// Works out the next reminder date and how many days to schedule from it
	public void setDaysToScheduleAndReminderDate(String reminderDateActual)
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    	Date nowDate = null;
    	Date reminderDate = null;
    	Date currentDate = new Date();
    	Calendar c = Calendar.getInstance();
    	// -1 marks that the candidate time could not be parsed, which skips the lateness check.
    	long reminderDateTimeInMilli = -1;
    	long currentDateTimeInMilli = currentDate.getTime();
    	
    	try {
			reminderDate = df.parse(reminderDateActual);
			// nowDate becomes the reminder's day at 00:00, so day counts are measured from
			// midnight rather than from the reminder time.
			Calendar cc = Calendar.getInstance();
			cc.setTime(reminderDate);
			cc.set(Calendar.HOUR_OF_DAY, 0);
			cc.set(Calendar.MINUTE, 0);
			String strDate = df.format(cc.getTime());
			nowDate = df.parse(strDate);
		} catch (ParseException e) {
			e.getMessage();
		}
    	if(reminderDate != null)
	    {
	    	Date now = new Date();
	    	if(now.after(reminderDate))
	    	{
	    		// daysInBetween%7 is today's position in the weekly cycle: 0 to 3 fall inside the
	    		// four-day window, and 4 to 6 fall after it. Example: start day D at 09:00 and now
	    		// D+9 at 10:00 give 9 days and remainder 2, so today D+9 at 09:00 with 2 days.
	    		// Being an hour late then moves it to D+10 at 09:00 with 1 day.
	    		int daysInBetween = (int) getDateDifferenceInDays(nowDate, now);
	    		int modularDays = daysInBetween%7;
	    		if(modularDays == 0)
	    		{
	    			scheduleDays = 4;
	    			c.setTime(reminderDate);
	    			c.add(Calendar.DATE, daysInBetween);
	    			reminderFinalDate = df.format(c.getTime());
	    			
	    			try {
	    				Date reminderTime = df.parse(reminderFinalDate);
	    				reminderDateTimeInMilli = reminderTime.getTime();
	    			} catch (ParseException e) {
	    				e.getMessage();
	    			}
	    			// Only a time already passed today is reconsidered; a later time today keeps
	    			// the counts just set.
	    			if(reminderDateTimeInMilli != -1 && (reminderDateTimeInMilli < currentDateTimeInMilli))
	    			{
	    				long timeDiffInMilliSeconds = currentDateTimeInMilli - reminderDateTimeInMilli;
	    				// 30*60*1000 is 30 minutes in milliseconds; a reminder missed by more than
	    				// that moves to the next day with one fewer day left.
	    				if((isGeofenceSet) || (isSnoozeSet) || (timeDiffInMilliSeconds > (30*60*1000)))
	    				{
	    					c.setTime(reminderDate);
		        			c.add(Calendar.DATE, (daysInBetween+1));
		        			reminderFinalDate = df.format(c.getTime());
		        			scheduleDays = 3;
	    				}
	    			}
	    		}
	    		else if((daysInBetween%7) == 1)
	    		{
	    			scheduleDays = 3;
	    			c.setTime(reminderDate);
	    			c.add(Calendar.DATE, daysInBetween);
	    			reminderFinalDate = df.format(c.getTime());
	    			
	    			try {
	    				Date reminderTime = df.parse(reminderFinalDate);
	    				reminderDateTimeInMilli = reminderTime.getTime();
	    			} catch (ParseException e) {
	    				e.getMessage();
	    			}
	    			if(reminderDateTimeInMilli != -1 && (reminderDateTimeInMilli < currentDateTimeInMilli))
	    			{
	    				long timeDiffInMilliSeconds = currentDateTimeInMilli - reminderDateTimeInMilli;
	    				if((isGeofenceSet) || (isSnoozeSet) || (timeDiffInMilliSeconds > (30*60*1000)))
	    				{
	    					c.setTime(reminderDate);
		        			c.add(Calendar.DATE, (daysInBetween+1));
		        			reminderFinalDate = df.format(c.getTime());
		        			scheduleDays = 2;
	    				}
	    			}
	    		}
	    		else if((daysInBetween%7) == 2)
	    		{
	    			scheduleDays = 2;
	    			c.setTime(reminderDate);
	    			c.add(Calendar.DATE, daysInBetween);
	    			reminderFinalDate = df.format(c.getTime());
	    			
	    			try {
	    				Date reminderTime = df.parse(reminderFinalDate);
	    				reminderDateTimeInMilli = reminderTime.getTime();
	    			} catch (ParseException e) {
	    				e.getMessage();
	    			}
	    			if(reminderDateTimeInMilli != -1 && (reminderDateTimeInMilli < currentDateTimeInMilli))
	    			{
	    				long timeDiffInMilliSeconds = currentDateTimeInMilli - reminderDateTimeInMilli;
	    				if((isGeofenceSet) || (isSnoozeSet) || (timeDiffInMilliSeconds > (30*60*1000)))
	    				{
	    					c.setTime(reminderDate);
		        			c.add(Calendar.DATE, (daysInBetween+1));
		        			reminderFinalDate = df.format(c.getTime());
		        			scheduleDays = 1;
	    				}
	    			}
	    		}
	    		else if((daysInBetween%7) == 3)
	    		{
	    			scheduleDays = 1;
	    			c.setTime(reminderDate);
	    			c.add(Calendar.DATE, daysInBetween);
	    			reminderFinalDate = df.format(c.getTime());
	    			
	    			try {
	    				Date reminderTime = df.parse(reminderFinalDate);
	    				reminderDateTimeInMilli = reminderTime.getTime();
	    			} catch (ParseException e) {
	    				e.getMessage();
	    			}
	    			if(reminderDateTimeInMilli != -1 && (reminderDateTimeInMilli < currentDateTimeInMilli))
	    			{
	    				long timeDiffInMilliSeconds = currentDateTimeInMilli - reminderDateTimeInMilli;
	    				if((isGeofenceSet) || (isSnoozeSet) || (timeDiffInMilliSeconds > (30*60*1000)))
	    				{
	    					c.setTime(reminderDate);
		        			// On the last window day a late reminder skips to the next cycle's
		        			// first day, 4 days on, with the full 4 days.
		        			c.add(Calendar.DATE, (daysInBetween+4));
		        			reminderFinalDate = df.format(c.getTime());
		        			scheduleDays = 4;
	    				}
	    			}
	    		}
	    		else if((daysInBetween%7) == 4)
	    		{
	    			scheduleDays = 4;
	    			// These branches move to the next cycle's start day at the reminder's time of day.
	    			c.setTime(reminderDate);
	    			c.add(Calendar.DATE, (daysInBetween+3));
	    			reminderFinalDate = df.format(c.getTime());
	    			
	    		}
	    		else if((daysInBetween%7) == 5)
	    		{
	    			scheduleDays = 4;
	    			c.setTime(reminderDate);
	    			c.add(Calendar.DATE, (daysInBetween+2));
	    			reminderFinalDate = df.format(c.getTime());
	    			
	    		}
	    		else if((daysInBetween%7) == 6)
	    		{
	    			scheduleDays = 4;
	    			c.setTime(reminderDate);
	    			c.add(Calendar.DATE, (daysInBetween+1));
	    			reminderFinalDate = df.format(c.getTime());
	    			
	    		}
	    	}
	    	else
	    	{
	    		// The start day is still ahead, so it is kept with the whole window of 4 days.
	    		scheduleDays = 4;
	    		reminderFinalDate = reminderDateActual;
	    	}
	    }
	}

	public long getDateDifferenceInDays(Date fromDate, Date toDate) 
	{
	    long diff = toDate.getTime() - fromDate.getTime();
	    // 86,400,000 ms per day fits in an int; long division truncates, so a partial day counts
	    // as zero.
	    long diffDays = diff / (24 * 60 * 60 * 1000);
	    
	    return diffDays;
	}
		
}
