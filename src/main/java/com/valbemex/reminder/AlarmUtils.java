/*
 * Turns a dose reminder into AlarmManager broadcasts to AlarmReciever. The alerts are a dosing-day
 * alert and three overdue-day alerts one, two and three days later, each optionally followed by a
 * follow-up alert 30 minutes later, plus a one-shot snooze alert. Date strings in the form
 * yyyy-MM-dd HH:mm become epoch milliseconds through calculateTimeInMillis. Each alert is bound to
 * a fixed request code from Constant with FLAG_CANCEL_CURRENT, so each code acts as a slot that a
 * new schedule overwrites. scheduleAlarm(String...) and scheduleOnlyDoseDay first clear the slots
 * through cancelAllAlarm and then set alarms; the String overload sets one-shot alarms for the
 * rest of the current week and hands the next dosing time to the weekly overload. snoozeAlarm
 * saves snooze details in private shared preferences, sets the snooze slot and moves one day's
 * follow-up to a new start through cancelThirtyMinuteAlarm.
 */
package com.valbemex.reminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;

import com.valbemex.common.Constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Use this as the single point of reference to set or cancel all local notifications
 */
public class AlarmUtils {

    /**
     * Parses a yyyy-MM-dd HH:mm string in the device's default time zone and returns its epoch
     * milliseconds. If parsing fails, the stack trace is printed and 0 is returned, which is the
     * epoch itself. AlarmManager delivers a trigger time in the past right away, so a malformed
     * string leads to an immediate alert rather than an exception. DateFormat.parse(String) stops
     * once the pattern is satisfied, so trailing text after a valid prefix is ignored.
     */
    public static long calculateTimeInMillis(String alertDoseDate) {
        // Stays 0 unless parsing succeeds, which gives the fallback result.
        long alarmTimeInMillis = 0;

        // A new formatter is created on each call because SimpleDateFormat is not thread-safe. It
        // is lenient by default, so out-of-range fields roll over: a time of 10:75 is read as
        // 11:15.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date reminderDate;
        try {
            reminderDate = formatter.parse(alertDoseDate);
            alarmTimeInMillis = reminderDate.getTime();
        } catch (ParseException e) {
            // The error is only printed; the method still returns normally with 0.
            e.printStackTrace();
        }

        return alarmTimeInMillis;
    }

    /**
     * Sets one-shot alarms for the days left in the current weekly cycle, then starts the weekly
     * repeating cycle. With T as the parsed time, dayNumber 1 sets overdue day three at T.
     * dayNumber 2 sets overdue days two and three at T and T+1 day. dayNumber 3 sets overdue days
     * one to three at T, T+1 and T+2 days. dayNumber 4 goes straight to the weekly schedule with T
     * as the dosing time. Any other dayNumber leaves only the cancellation in effect. For 1 to 4,
     * isTrugetter must be non-null, and only a case-insensitive YES adds follow-ups.
     */
    public static boolean scheduleAlarm(Context context, String alertDoseDate, int dayNumber, int identifier, String alertAction,String alertBody,String isTrugetter) {

        //First, lets cancel the existing alarms
        AlarmUtils.cancelAllAlarm(context);

        // T for every offset below; it is 0 when alertDoseDate fails to parse.
        long reminderTimeInMillis = AlarmUtils.calculateTimeInMillis(alertDoseDate);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmRecieverDosingDay  = new Intent(context, AlarmReciever.class);
        Intent alarmRecieverOverdueDayOne  = new Intent(context, AlarmReciever.class);
        Intent alarmRecieverOverdueDayTwo  = new Intent(context, AlarmReciever.class);
        Intent alarmRecieverOverdueDayThree  = new Intent(context, AlarmReciever.class);
        /*Follow-up alerts 30 min after each alert*/
        Intent alarmRecieverDosingDayNext  = new Intent(context, AlarmReciever.class);
        Intent alarmRecieverOverdueDayOneNext  = new Intent(context, AlarmReciever.class);
        Intent alarmRecieverOverdueDayTwoNext  = new Intent(context, AlarmReciever.class);
        Intent alarmRecieverOverdueDayThreeNext  = new Intent(context, AlarmReciever.class);
        // Extras travel with the broadcast, but PendingIntent matching ignores extras, so only the
        // request code keeps these slots apart.
        alarmRecieverDosingDay.putExtra("AlertAction", alertAction);
        alarmRecieverDosingDay.putExtra("AlertBody", alertBody);
        // NotificationIdentifier separates the alert kinds at delivery: 1 to 4 for the main
        // alerts, with the same digit doubled (11, 22, 33, 44) for each 30-minute follow-up.
        alarmRecieverDosingDay.putExtra("NotificationIdentifier", 1);
        
        alarmRecieverDosingDayNext.putExtra("AlertAction", alertAction);
        alarmRecieverDosingDayNext.putExtra("AlertBody", alertBody);
        alarmRecieverDosingDayNext.putExtra("NotificationIdentifier", 11);

        alarmRecieverOverdueDayOne.putExtra("AlertAction", alertAction);
        alarmRecieverOverdueDayOne.putExtra("AlertBody", alertBody);
        alarmRecieverOverdueDayOne.putExtra("NotificationIdentifier", 2);
        
        alarmRecieverOverdueDayOneNext.putExtra("AlertAction", alertAction);
        alarmRecieverOverdueDayOneNext.putExtra("AlertBody", alertBody);
        alarmRecieverOverdueDayOneNext.putExtra("NotificationIdentifier", 22);

        alarmRecieverOverdueDayTwo.putExtra("AlertAction", alertAction);
        alarmRecieverOverdueDayTwo.putExtra("AlertBody", alertBody);
        alarmRecieverOverdueDayTwo.putExtra("NotificationIdentifier", 3);
        
        alarmRecieverOverdueDayTwoNext.putExtra("AlertAction", alertAction);
        alarmRecieverOverdueDayTwoNext.putExtra("AlertBody", alertBody);
        alarmRecieverOverdueDayTwoNext.putExtra("NotificationIdentifier", 33);

        alarmRecieverOverdueDayThree.putExtra("AlertAction", alertAction);
        alarmRecieverOverdueDayThree.putExtra("AlertBody", alertBody);
        alarmRecieverOverdueDayThree.putExtra("NotificationIdentifier", 4);
      
        alarmRecieverOverdueDayThreeNext.putExtra("AlertAction", alertAction);
        alarmRecieverOverdueDayThreeNext.putExtra("AlertBody", alertBody);
        alarmRecieverOverdueDayThreeNext.putExtra("NotificationIdentifier", 44);

        // Each branch counts toward day seven of the cycle. T is the first alert still due, and
        // the weekly cycle starts at T plus (3 + dayNumber) days: 4, 5 or 6 days for dayNumber 1,
        // 2 or 3.
        if (dayNumber == 1) {
            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent in this single-run slot, so the
            // extras set above are the ones delivered.
            PendingIntent alarmPendingIntentSingleThree = PendingIntent.getBroadcast(
                    context, Constant.PENDING_INTENT_REQUEST_CODE_SINGLE_OVERDUE_DAY_THREE, alarmRecieverOverdueDayThree, PendingIntent.FLAG_CANCEL_CURRENT);

            // set fires once; RTC_WAKEUP wakes the device at the wall-clock time T.
            alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTimeInMillis,alarmPendingIntentSingleThree);
            
            /*if user selected the follow-up option then schedule an alert 30 min later*/
            if(isTrugetter.equalsIgnoreCase("YES")) {
	            PendingIntent alarmPendingIntentSingleThreeNext = PendingIntent.getBroadcast(
	                    context, Constant.PENDING_INTENT_REQUEST_CODE_SINGLE_OVERDUE_DAY_THREE_NEXT, alarmRecieverOverdueDayThreeNext, PendingIntent.FLAG_CANCEL_CURRENT);
	            // 30 * 60 * 1000 = 1,800,000 ms, computed in int and widened to long on
	            // assignment.
	            long thirtyMinutesFromNow = 30 * 60 * 1000;
                alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTimeInMillis + thirtyMinutesFromNow, alarmPendingIntentSingleThreeNext);
	        }
	        // Overdue day three is three days after a dosing day, so adding 4 days reaches the
	        // next one (3 + 4 = 7). That is 345,600,000 ms. The product is computed in int. It fits
	        // up to 24 days (2,073,600,000), but 25 days would pass 2,147,483,647 and overflow.
	        long reminderTimeInMillisNext = reminderTimeInMillis + 4 * 24 * 60 * 60 * 1000;
	        // The weekly overload puts the dosing day at T + 4 days and overdue day three at T + 7
	        // days, exactly one week after this one-shot alert.
	        AlarmUtils.scheduleAlarm(context, reminderTimeInMillisNext, alertAction, alertBody,isTrugetter);
        }

        else if (dayNumber == 2)
        {
            // Overdue days two and three each get their own single-run request code, so the weekly
            // alarms set at the end of this branch sit in different slots.
            PendingIntent alarmPendingIntentSingleTwo = PendingIntent.getBroadcast(
                    context, Constant.PENDING_INTENT_REQUEST_CODE_SINGLE_OVERDUE_DAY_TWO, alarmRecieverOverdueDayTwo, PendingIntent.FLAG_CANCEL_CURRENT);

            PendingIntent alarmPendingIntentSingleThree = PendingIntent.getBroadcast(
                    context, Constant.PENDING_INTENT_REQUEST_CODE_SINGLE_OVERDUE_DAY_THREE, alarmRecieverOverdueDayThree, PendingIntent.FLAG_CANCEL_CURRENT);

            alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTimeInMillis,alarmPendingIntentSingleTwo);

            // 86,400,000 ms. With T as overdue day two, T + one day is overdue day three.
            long oneDayFromNow = 24 * 60 * 60 * 1000;
            alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTimeInMillis + oneDayFromNow, alarmPendingIntentSingleThree);
            
            /*if user selected the follow-up option then schedule an alert 30 min later*/
            if(isTrugetter.equalsIgnoreCase("YES")) {
            // Follow-ups are set only inside this block; the two main alarms above are set either
            // way.
            PendingIntent alarmPendingIntentSingleTwoNext = PendingIntent.getBroadcast(
                    context, Constant.PENDING_INTENT_REQUEST_CODE_SINGLE_OVERDUE_DAY_TWO_NEXT, alarmRecieverOverdueDayTwoNext, PendingIntent.FLAG_CANCEL_CURRENT);
            PendingIntent alarmPendingIntentSingleThreeNext = PendingIntent.getBroadcast(
                    context, Constant.PENDING_INTENT_REQUEST_CODE_SINGLE_OVERDUE_DAY_THREE_NEXT, alarmRecieverOverdueDayThreeNext, PendingIntent.FLAG_CANCEL_CURRENT);
            long thirtyMinutesFromNow = 30 * 60 * 1000;
            alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTimeInMillis + thirtyMinutesFromNow, alarmPendingIntentSingleTwoNext);
            // Follow-up for overdue day three: T + 86,400,000 + 1,800,000 = T + 88,200,000 ms.
            alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTimeInMillis + oneDayFromNow + thirtyMinutesFromNow, alarmPendingIntentSingleThreeNext);
            }
            // 5 days = 432,000,000 ms. T is overdue day two, two days after dosing, so the next
            // dosing time is 7 - 2 = 5 days later.
            long reminderTimeInMillisNext = reminderTimeInMillis + 5 * 24 * 60 * 60 * 1000;
            AlarmUtils.scheduleAlarm(context, reminderTimeInMillisNext, alertAction, alertBody,isTrugetter);
        }
        else if (dayNumber == 3)
        {
            // With three alerts left, T is overdue day one, and days two and three follow in
            // one-day steps.
            PendingIntent alarmPendingIntentSingleOne = PendingIntent.getBroadcast(
                    context, Constant.PENDING_INTENT_REQUEST_CODE_SINGLE_OVERDUE_DAY_ONE, alarmRecieverOverdueDayOne,PendingIntent.FLAG_CANCEL_CURRENT);
            PendingIntent alarmPendingIntentSingleTwo = PendingIntent.getBroadcast(
                    context, Constant.PENDING_INTENT_REQUEST_CODE_SINGLE_OVERDUE_DAY_TWO, alarmRecieverOverdueDayTwo, PendingIntent.FLAG_CANCEL_CURRENT);
            PendingIntent alarmPendingIntentSingleThree = PendingIntent.getBroadcast(
                    context, Constant.PENDING_INTENT_REQUEST_CODE_SINGLE_OVERDUE_DAY_THREE, alarmRecieverOverdueDayThree, PendingIntent.FLAG_CANCEL_CURRENT);

            alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTimeInMillis,alarmPendingIntentSingleOne);
            long oneDayFromNow = 24 * 60 * 60 * 1000;
            alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTimeInMillis + oneDayFromNow, alarmPendingIntentSingleTwo);
            // 2 days = 172,800,000 ms, so overdue day three lands at T + 172,800,000.
            long twoDaysFromNow = 2 * 24 * 60 * 60 * 1000;
            alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTimeInMillis + twoDaysFromNow, alarmPendingIntentSingleThree);
            
            /*if user selected the follow-up option then schedule an alert 30 min later*/
            if(isTrugetter.equalsIgnoreCase("YES")) {
            PendingIntent alarmPendingIntentSingleOneNext = PendingIntent.getBroadcast(
                    context, Constant.PENDING_INTENT_REQUEST_CODE_SINGLE_OVERDUE_DAY_ONE_NEXT, alarmRecieverOverdueDayOneNext, PendingIntent.FLAG_CANCEL_CURRENT);
            PendingIntent alarmPendingIntentSingleTwoNext = PendingIntent.getBroadcast(
                    context, Constant.PENDING_INTENT_REQUEST_CODE_SINGLE_OVERDUE_DAY_TWO_NEXT, alarmRecieverOverdueDayTwoNext, PendingIntent.FLAG_CANCEL_CURRENT);
            
            PendingIntent alarmPendingIntentSingleThreeNext = PendingIntent.getBroadcast(
                    context, Constant.PENDING_INTENT_REQUEST_CODE_SINGLE_OVERDUE_DAY_THREE_NEXT, alarmRecieverOverdueDayThreeNext, PendingIntent.FLAG_CANCEL_CURRENT);
            long thirtyMinutesFromNow = 30 * 60 * 1000;
            // Each follow-up keeps the same day offset as its main alert plus 1,800,000 ms.
            alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTimeInMillis + thirtyMinutesFromNow, alarmPendingIntentSingleOneNext);
        	
            alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTimeInMillis + oneDayFromNow+ thirtyMinutesFromNow, alarmPendingIntentSingleTwoNext);
          
        
            // Overdue day three follow-up: T + 172,800,000 + 1,800,000 = T + 174,600,000 ms.
            alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTimeInMillis + twoDaysFromNow+ thirtyMinutesFromNow, alarmPendingIntentSingleThreeNext);
            
            }
            // 6 days = 518,400,000 ms, still within int range. T is overdue day one, so the next
            // dosing time is 7 - 1 = 6 days on.
            long reminderTimeInMillisNext = reminderTimeInMillis + 6 * 24 * 60 * 60 * 1000;
            AlarmUtils.scheduleAlarm(context, reminderTimeInMillisNext, alertAction, alertBody,isTrugetter);
        }
        else if (dayNumber == 4)
        {
            // dayNumber 4 sets no one-shot alarms; T itself is the dosing time and the weekly
            // cycle starts there.
            AlarmUtils.scheduleAlarm(context, reminderTimeInMillis, alertAction, alertBody,isTrugetter);
        }
        // Returns true on every path, including an unmatched dayNumber, so the result does not
        // tell whether anything was set.
        return true;
    }

    /**
     * Weekly overload, where reminderTimeInMillis is the dosing time D. It sets four repeating
     * alarms at D and at D+1, D+2 and D+3 days, each with a 7-day interval (604,800,000 ms). When
     * isTrugetter is YES, it sets four more at the same times plus 30 minutes. It does not cancel
     * first: any earlier alarm in a slot it sets again is replaced, but follow-up slots it skips
     * keep what they held. isTrugetter must be non-null.
     */
    public static boolean scheduleAlarm(Context context, long reminderTimeInMillis, String alertAction,String alertBody,String isTrugetter) {

        //Schedules weekly repeating alarms for the dosing day and the three overdue days

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmRecieverDosingDay  = new Intent(context, AlarmReciever.class);
        Intent alarmRecieverOverdueDayOne  = new Intent(context, AlarmReciever.class);
        Intent alarmRecieverOverdueDayTwo  = new Intent(context, AlarmReciever.class);
        Intent alarmRecieverOverdueDayThree  = new Intent(context, AlarmReciever.class);
         /*Follow-up alerts 30 min after each alert*/
        Intent alarmRecieverDosingDayNext  = new Intent(context, AlarmReciever.class);
        Intent alarmRecieverOverdueDayOneNext  = new Intent(context, AlarmReciever.class);
        Intent alarmRecieverOverdueDayTwoNext  = new Intent(context, AlarmReciever.class);
        Intent alarmRecieverOverdueDayThreeNext  = new Intent(context, AlarmReciever.class);
        alarmRecieverDosingDay.putExtra("AlertAction", alertAction);
        alarmRecieverDosingDay.putExtra("AlertBody", alertBody);
        // Intent extras mirror the String overload, so a weekly alert and a one-shot alert of the
        // same day carry the same identifier.
        alarmRecieverDosingDay.putExtra("NotificationIdentifier", 1);
        
        alarmRecieverDosingDayNext.putExtra("AlertAction", alertAction);
        alarmRecieverDosingDayNext.putExtra("AlertBody", alertBody);
        alarmRecieverDosingDayNext.putExtra("NotificationIdentifier", 11);
        
        
        alarmRecieverOverdueDayOne.putExtra("AlertAction", alertAction);
        alarmRecieverOverdueDayOne.putExtra("AlertBody", alertBody);
        alarmRecieverOverdueDayOne.putExtra("NotificationIdentifier", 2);
         
        alarmRecieverOverdueDayOneNext.putExtra("AlertAction", alertAction);
        alarmRecieverOverdueDayOneNext.putExtra("AlertBody", alertBody);
        alarmRecieverOverdueDayOneNext.putExtra("NotificationIdentifier", 22);
        
        alarmRecieverOverdueDayTwo.putExtra("AlertAction", alertAction);
        alarmRecieverOverdueDayTwo.putExtra("AlertBody", alertBody);
        alarmRecieverOverdueDayTwo.putExtra("NotificationIdentifier", 3);
        
        alarmRecieverOverdueDayTwoNext.putExtra("AlertAction", alertAction);
        alarmRecieverOverdueDayTwoNext.putExtra("AlertBody", alertBody);
        alarmRecieverOverdueDayTwoNext.putExtra("NotificationIdentifier", 33);
        
        alarmRecieverOverdueDayThree.putExtra("AlertAction", alertAction);
        alarmRecieverOverdueDayThree.putExtra("AlertBody", alertBody);
        alarmRecieverOverdueDayThree.putExtra("NotificationIdentifier", 4);
        
        alarmRecieverOverdueDayThreeNext.putExtra("AlertAction", alertAction);
        alarmRecieverOverdueDayThreeNext.putExtra("AlertBody", alertBody);
        alarmRecieverOverdueDayThreeNext.putExtra("NotificationIdentifier", 44);

        // The weekly slots use the non-SINGLE request codes; cancelAllAlarm clears both the weekly
        // group and the single-run group.
        PendingIntent alarmPendingIntentDosingDay = PendingIntent.getBroadcast(
                context, Constant.PENDING_INTENT_REQUEST_CODE_DOSTING_DAY, alarmRecieverDosingDay, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent alarmPendingIntentOverdueDayOne = PendingIntent.getBroadcast(
                context, Constant.PENDING_INTENT_REQUEST_CODE_OVERDUE_DAY_ONE, alarmRecieverOverdueDayOne, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent alarmPendingIntentOverdueDayTwo = PendingIntent.getBroadcast(
                context, Constant.PENDING_INTENT_REQUEST_CODE_OVERDUE_DAY_TWO, alarmRecieverOverdueDayTwo, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent alarmPendingIntentOverdueDayThree = PendingIntent.getBroadcast(
                context, Constant.PENDING_INTENT_REQUEST_CODE_OVERDUE_DAY_THREE, alarmRecieverOverdueDayThree, PendingIntent.FLAG_CANCEL_CURRENT);

        // From API 19 on, setRepeating is inexact, so each weekly alert may arrive somewhat after
        // its nominal time.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, reminderTimeInMillis, AlarmManager.INTERVAL_DAY * 7, alarmPendingIntentDosingDay);

        // The offsets are int products widened to long. The largest, 3 days, is 259,200,000 ms,
        // well under the int limit.
        long oneDayFromNow = 24 * 60 * 60 * 1000;
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, reminderTimeInMillis + oneDayFromNow, AlarmManager.INTERVAL_DAY * 7, alarmPendingIntentOverdueDayOne);

        long twoDaysFromNow = 2 * 24 * 60 * 60 * 1000;
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, reminderTimeInMillis + twoDaysFromNow, AlarmManager.INTERVAL_DAY * 7, alarmPendingIntentOverdueDayTwo);

        long threeDaysFromNow = 3 * 24 * 60 * 60 * 1000;
        // Overdue day three at D + 3 days; the next dosing alert repeats at D + 7 days, four days
        // later.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, reminderTimeInMillis + threeDaysFromNow, AlarmManager.INTERVAL_DAY * 7, alarmPendingIntentOverdueDayThree);
   
        /*if user selected the follow-up option then schedule an alert 30 min later*/
        if(isTrugetter.equalsIgnoreCase("YES")) {
	        // The four follow-up PendingIntents are created only when follow-ups are wanted, so
	        // their slots are untouched otherwise.
	        PendingIntent alarmPendingIntentDosingDayNext = PendingIntent.getBroadcast(
	                context, Constant.PENDING_INTENT_REQUEST_CODE_DOSTING_DAY_NEXT, alarmRecieverDosingDayNext, PendingIntent.FLAG_CANCEL_CURRENT);
	        PendingIntent alarmPendingIntentOverdueDayOneNext = PendingIntent.getBroadcast(
	                context, Constant.PENDING_INTENT_REQUEST_CODE_OVERDUE_DAY_ONE_NEXT, alarmRecieverOverdueDayOneNext, PendingIntent.FLAG_CANCEL_CURRENT);
	        PendingIntent alarmPendingIntentOverdueDayTwoNext = PendingIntent.getBroadcast(
	                context, Constant.PENDING_INTENT_REQUEST_CODE_OVERDUE_DAY_TWO_NEXT, alarmRecieverOverdueDayTwoNext, PendingIntent.FLAG_CANCEL_CURRENT);
	        PendingIntent alarmPendingIntentOverdueDayThreeNext = PendingIntent.getBroadcast(
	                context, Constant.PENDING_INTENT_REQUEST_CODE_OVERDUE_DAY_THREE_NEXT, alarmRecieverOverdueDayThreeNext, PendingIntent.FLAG_CANCEL_CURRENT);
	        long thirtyMinutesFromNow = 30 * 60 * 1000;
	        // Each follow-up shares its parent's 7-day interval, so every pair stays 30 minutes
	        // apart week after week.
	        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, reminderTimeInMillis + thirtyMinutesFromNow, AlarmManager.INTERVAL_DAY * 7, alarmPendingIntentDosingDayNext);
	
	        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, reminderTimeInMillis + oneDayFromNow + thirtyMinutesFromNow, AlarmManager.INTERVAL_DAY * 7, alarmPendingIntentOverdueDayOneNext);
	
	        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, reminderTimeInMillis + twoDaysFromNow + thirtyMinutesFromNow, AlarmManager.INTERVAL_DAY * 7, alarmPendingIntentOverdueDayTwoNext);
	
	        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, reminderTimeInMillis + threeDaysFromNow + thirtyMinutesFromNow, AlarmManager.INTERVAL_DAY * 7, alarmPendingIntentOverdueDayThreeNext);
        }
        // Always true.
        return true;
    }

    /*Single Day Notification implementation */
    public static boolean scheduleOnlyDoseDay(Context context,String alertDoseDate,String alertAction,String alertBody,String isTrugetter) {

        //First, lets cancel the existing alarms
        AlarmUtils.cancelAllAlarm(context);

        // A variant that schedules only the dose day. After every slot is cleared, it sets just
        // the weekly dosing-day alarm at the parsed time and, when isTrugetter is YES, its weekly
        // follow-up 30 minutes later. The overdue slots stay empty. A date that fails to parse
        // gives 0 as the first trigger, so the alert fires at once and then repeats at 7-day steps
        // from the epoch. isTrugetter must be non-null.
        long reminderTimeInMillis = AlarmUtils.calculateTimeInMillis(alertDoseDate);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmRecieverDosingDay = new Intent(context, AlarmReciever.class);
       
        Intent alarmRecieverDosingDayNext = new Intent(context, AlarmReciever.class);
        alarmRecieverDosingDay.putExtra("AlertAction", alertAction);
        alarmRecieverDosingDay.putExtra("AlertBody", alertBody);
        alarmRecieverDosingDay.putExtra("NotificationIdentifier", 1);

        alarmRecieverDosingDayNext.putExtra("AlertAction", alertAction);
        alarmRecieverDosingDayNext.putExtra("AlertBody", alertBody);
        alarmRecieverDosingDayNext.putExtra("NotificationIdentifier", 11);

        PendingIntent alarmPendingIntentDosingDay = PendingIntent.getBroadcast(
                context, Constant.PENDING_INTENT_REQUEST_CODE_DOSTING_DAY, alarmRecieverDosingDay, PendingIntent.FLAG_CANCEL_CURRENT);
                        
        // The same dosing-day slot as the weekly overload, so a later scheduleAlarm call replaces
        // this alarm.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, reminderTimeInMillis, AlarmManager.INTERVAL_DAY * 7, alarmPendingIntentDosingDay);
        /*if user selected the follow-up option then schedule an alert 30 min later*/
        if(isTrugetter.equalsIgnoreCase("YES")) {
	        PendingIntent alarmPendingIntentDosingDayNext = PendingIntent.getBroadcast(
	                context, Constant.PENDING_INTENT_REQUEST_CODE_DOSTING_DAY_NEXT, alarmRecieverDosingDayNext, PendingIntent.FLAG_CANCEL_CURRENT);
	        long thirtyMinutesFromNow = 30 * 60 * 1000;
	        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, reminderTimeInMillis + thirtyMinutesFromNow, AlarmManager.INTERVAL_DAY * 7, alarmPendingIntentDosingDayNext);
        }
        // Always true.
        return true;
    }
    
    /**
     * Cancels every slot this class uses: four weekly main alarms, three one-shot overdue alarms,
     * three one-shot follow-ups, four weekly follow-ups and the snooze alarm, fifteen in all.
     * AlarmManager.cancel removes alarms whose PendingIntent matches by request code and intent
     * while ignoring extras, so these bare intents match the scheduled ones. Creating them with
     * FLAG_CANCEL_CURRENT also invalidates any PendingIntent still held under those codes.
     */
    public static boolean cancelAllAlarm(Context context) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmRecieverDosingDay  = new Intent(context, AlarmReciever.class);
        Intent alarmRecieverOverdueDayOne  = new Intent(context, AlarmReciever.class);
        Intent alarmRecieverOverdueDayTwo  = new Intent(context, AlarmReciever.class);
        Intent alarmRecieverOverdueDayThree  = new Intent(context, AlarmReciever.class);
        /*For Next 30 min*/
        Intent alarmRecieverDosingDayNext  = new Intent(context, AlarmReciever.class);
        Intent alarmRecieverOverdueDayOneNext  = new Intent(context, AlarmReciever.class);
        Intent alarmRecieverOverdueDayTwoNext = new Intent(context, AlarmReciever.class);
        Intent alarmRecieverOverdueDayThreeNext  = new Intent(context, AlarmReciever.class);
        
        // An extra-free intent for the snooze slot; it matches the alarm set in snoozeAlarm
        // because extras play no part in matching.
        Intent alarmReciever = new Intent(context, AlarmReciever.class);
        
        //Weekly repeating alarms
        PendingIntent alarmPendingIntentDosingDay = PendingIntent.getBroadcast(
                context, Constant.PENDING_INTENT_REQUEST_CODE_DOSTING_DAY, alarmRecieverDosingDay, PendingIntent.FLAG_CANCEL_CURRENT);
        // The SINGLE slots below reuse these same Intent objects; the different request codes
        // alone make them separate PendingIntents.
        PendingIntent alarmPendingIntentOverdueDayOne = PendingIntent.getBroadcast(
                context, Constant.PENDING_INTENT_REQUEST_CODE_OVERDUE_DAY_ONE, alarmRecieverOverdueDayOne, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent alarmPendingIntentOverdueDayTwo = PendingIntent.getBroadcast(
                context, Constant.PENDING_INTENT_REQUEST_CODE_OVERDUE_DAY_TWO, alarmRecieverOverdueDayTwo, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent alarmPendingIntentOverdueDayThree = PendingIntent.getBroadcast(
                context, Constant.PENDING_INTENT_REQUEST_CODE_OVERDUE_DAY_THREE, alarmRecieverOverdueDayThree, PendingIntent.FLAG_CANCEL_CURRENT);

        //One time alarms
        PendingIntent alarmPendingIntentSingleOne = PendingIntent.getBroadcast(
                context, Constant.PENDING_INTENT_REQUEST_CODE_SINGLE_OVERDUE_DAY_ONE, alarmRecieverOverdueDayOne, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent alarmPendingIntentSingleTwo = PendingIntent.getBroadcast(
                context, Constant.PENDING_INTENT_REQUEST_CODE_SINGLE_OVERDUE_DAY_TWO, alarmRecieverOverdueDayTwo, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent alarmPendingIntentSingleThree = PendingIntent.getBroadcast(
                context, Constant.PENDING_INTENT_REQUEST_CODE_SINGLE_OVERDUE_DAY_THREE, alarmRecieverOverdueDayThree, PendingIntent.FLAG_CANCEL_CURRENT);
        
        
        //30 min follow-up alarms
        PendingIntent alarmPendingIntentSingleOneNext = PendingIntent.getBroadcast(
                context, Constant.PENDING_INTENT_REQUEST_CODE_SINGLE_OVERDUE_DAY_ONE_NEXT, alarmRecieverOverdueDayOneNext, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent alarmPendingIntentSingleTwoNext = PendingIntent.getBroadcast(
                context, Constant.PENDING_INTENT_REQUEST_CODE_SINGLE_OVERDUE_DAY_TWO_NEXT, alarmRecieverOverdueDayTwoNext, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent alarmPendingIntentSingleThreeNext = PendingIntent.getBroadcast(
                context, Constant.PENDING_INTENT_REQUEST_CODE_SINGLE_OVERDUE_DAY_THREE_NEXT, alarmRecieverOverdueDayThreeNext, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent alarmPendingIntentDosingDayNext = PendingIntent.getBroadcast(
                context, Constant.PENDING_INTENT_REQUEST_CODE_DOSTING_DAY_NEXT, alarmRecieverDosingDayNext, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent alarmPendingIntentOverdueDayOneNext = PendingIntent.getBroadcast(
                context, Constant.PENDING_INTENT_REQUEST_CODE_OVERDUE_DAY_ONE_NEXT, alarmRecieverOverdueDayOneNext, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent alarmPendingIntentOverdueDayTwoNext = PendingIntent.getBroadcast(
                context, Constant.PENDING_INTENT_REQUEST_CODE_OVERDUE_DAY_TWO_NEXT, alarmRecieverOverdueDayTwoNext, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent alarmPendingIntentOverdueDayThreeNext = PendingIntent.getBroadcast(
                context, Constant.PENDING_INTENT_REQUEST_CODE_OVERDUE_DAY_THREE_NEXT, alarmRecieverOverdueDayThreeNext, PendingIntent.FLAG_CANCEL_CURRENT);
        
        //Snooze alarm
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(
                context, Constant.PENDING_INTENT_REQUEST_CODE_SNOOZE, alarmReciever, PendingIntent.FLAG_CANCEL_CURRENT);
  
        alarmManager.cancel(alarmPendingIntentDosingDay);
        alarmManager.cancel(alarmPendingIntentOverdueDayOne);
        alarmManager.cancel(alarmPendingIntentOverdueDayTwo);
        alarmManager.cancel(alarmPendingIntentOverdueDayThree);
        alarmManager.cancel(alarmPendingIntentSingleOne);
        alarmManager.cancel(alarmPendingIntentSingleTwo);
        alarmManager.cancel(alarmPendingIntentSingleThree);
        
        alarmManager.cancel(alarmPendingIntentSingleOneNext);
        alarmManager.cancel(alarmPendingIntentSingleTwoNext);
        alarmManager.cancel(alarmPendingIntentSingleThreeNext);
        // The snooze alarm is cleared too, so rescheduling through scheduleAlarm or
        // scheduleOnlyDoseDay also drops a pending snooze.
        alarmManager.cancel(alarmPendingIntent);
        
        alarmManager.cancel(alarmPendingIntentDosingDayNext);
        alarmManager.cancel(alarmPendingIntentOverdueDayOneNext);
        alarmManager.cancel(alarmPendingIntentOverdueDayTwoNext);
        alarmManager.cancel(alarmPendingIntentOverdueDayThreeNext);
        
        // Returns false even after cancelling; the callers in this class ignore the result.
        return false;
    }

    /**
     * Sets a one-shot snooze alert at snoozeDate and saves the snooze details. snoozeDate and
     * nextWeekDate use the yyyy-MM-dd HH:mm pattern. day picks which follow-up
     * cancelThirtyMinuteAlarm moves: 0 for the dosing day, 1 to 3 for the overdue days. The main
     * weekly and one-shot alarms stay as they are. Always returns true.
     */
    public static boolean snoozeAlarm(Context context, String snoozeDate, String snoozeAlartBody, String snoozeAlertAction,String nextWeekDate,int day) {

        // 0 when snoozeDate fails to parse, which makes the snooze fire at once.
        long reminderTimeInMillis = AlarmUtils.calculateTimeInMillis(snoozeDate);

        //Save snooze information
        SharedPreferences sharedPrefs = context.getSharedPreferences("ValbeMexSharedPreference", Context.MODE_PRIVATE);
        // All six values go through one editor, so they are committed as one batch.
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("SnoozeSet", true);
        editor.putString("SnoozeDate", snoozeDate);
        editor.putString("SnoozeAlertAction", snoozeAlertAction);
        editor.putString("SnoozeAlertBody", snoozeAlartBody);
        
        /*temporary store data*/
        editor.putString("SnoozeNextWeekDate", nextWeekDate);
        editor.putInt("SnoozeDay", day);
        // apply() writes to disk asynchronously, but the new values are readable from this
        // process's preferences right away.
        editor.apply();

        //Schedule alarm
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmReciever = new Intent(context, AlarmReciever.class);
        alarmReciever.putExtra("AlertAction", snoozeAlertAction);
        alarmReciever.putExtra("AlertBody", snoozeAlartBody);
        // 98 keeps the snooze alert apart from the 1 to 4 and 11 to 44 identifiers.
        alarmReciever.putExtra("NotificationIdentifier", 98);
        
        // The fixed snooze code with FLAG_CANCEL_CURRENT means a new snooze replaces any earlier
        // one instead of adding a second.
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(
                context, Constant.PENDING_INTENT_REQUEST_CODE_SNOOZE, alarmReciever, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTimeInMillis, alarmPendingIntent);
             
        // Re-anchors that day's follow-up on nextWeekDate, so any occurrence of it before that new
        // start is not delivered. This runs after the snooze is set and the preferences are saved.
        AlarmUtils.cancelThirtyMinuteAlarm(context,snoozeAlertAction, snoozeAlartBody,nextWeekDate,day);
        return true;
    }
    /*cancel the 30 min follow-up alarm of the given day and schedule it again from nextWeekDate*/
    public static void cancelThirtyMinuteAlarm(Context context,String snoozeAlertAction, String snoozeAlartBody,String nextWeekDate,int day) {

        // Moves one weekly follow-up. day 0 to 3 selects the dosing-day follow-up or the one for
        // overdue day one, two or three. That alarm is cancelled and set again to repeat every 7
        // days from nextWeekDate + day days + 30 minutes. nextWeekDate acts as the dosing time of
        // the new week, hence the day offset. A day outside 0 to 3 changes nothing, the other
        // follow-ups are untouched, and the chosen one is set whether or not follow-ups were
        // requested before.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        
        
        /*for next 30 min alram*/
        long reminderTimeInMillisThirtyMin = calculateTimeInMillis(nextWeekDate);
        //DosingDayNextNotification
        if(day==0){
        Intent alarmRecieverDosingDayNext  = new Intent(context, AlarmReciever.class);
        alarmRecieverDosingDayNext.putExtra("AlertAction", snoozeAlertAction);
        alarmRecieverDosingDayNext.putExtra("AlertBody", snoozeAlartBody);
        alarmRecieverDosingDayNext.putExtra("NotificationIdentifier", 11);
        PendingIntent alarmPendingIntentDosingDayNext = PendingIntent.getBroadcast(
                context, Constant.PENDING_INTENT_REQUEST_CODE_DOSTING_DAY_NEXT, alarmRecieverDosingDayNext, PendingIntent.FLAG_CANCEL_CURRENT);
         // The slot is cleared before the alarm is set again with its new start.
         alarmManager.cancel(alarmPendingIntentDosingDayNext);
	         /*Scheduling Next with 30 min*/
	         long thirtyMinutesFromNow = 30 * 60 * 1000;
	         // The dosing-day follow-up has no day offset: with nextWeekDate parsed to N, it
	         // starts at N + 1,800,000 ms.
	         alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, reminderTimeInMillisThirtyMin+ thirtyMinutesFromNow, AlarmManager.INTERVAL_DAY * 7, alarmPendingIntentDosingDayNext);
        }
	    else if(day==1){
	    	Intent alarmRecieverOverdueDayOneNext  = new Intent(context, AlarmReciever.class);
	    	alarmRecieverOverdueDayOneNext.putExtra("AlertAction", snoozeAlertAction);
	    	alarmRecieverOverdueDayOneNext.putExtra("AlertBody", snoozeAlartBody);
	    	alarmRecieverOverdueDayOneNext.putExtra("NotificationIdentifier", 22); 
	    	PendingIntent alarmPendingIntentOverdueDayOneNext = PendingIntent.getBroadcast(
	                    context, Constant.PENDING_INTENT_REQUEST_CODE_OVERDUE_DAY_ONE_NEXT, alarmRecieverOverdueDayOneNext, PendingIntent.FLAG_CANCEL_CURRENT);
	     alarmManager.cancel(alarmPendingIntentOverdueDayOneNext);
          /*Scheduling Next with 30 min*/
	         long thirtyMinutesFromNow = 30 * 60 * 1000;
             long oneDayFromNow = 24 * 60 * 60 * 1000;
             // Overdue day one: N + 86,400,000 + 1,800,000 = N + 88,200,000 ms.
             alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, reminderTimeInMillisThirtyMin + oneDayFromNow + thirtyMinutesFromNow, AlarmManager.INTERVAL_DAY * 7, alarmPendingIntentOverdueDayOneNext);
	    }
	    else if(day==2){
	    	Intent alarmRecieverOverdueDayTwoNext  = new Intent(context, AlarmReciever.class);
		    alarmRecieverOverdueDayTwoNext.putExtra("AlertAction", snoozeAlertAction);
		    alarmRecieverOverdueDayTwoNext.putExtra("AlertBody", snoozeAlartBody);
		    alarmRecieverOverdueDayTwoNext.putExtra("NotificationIdentifier", 33);

	     	PendingIntent alarmPendingIntentOverdueDayTwoNext = PendingIntent.getBroadcast(
	                 context, Constant.PENDING_INTENT_REQUEST_CODE_OVERDUE_DAY_TWO_NEXT, alarmRecieverOverdueDayTwoNext, PendingIntent.FLAG_CANCEL_CURRENT);
	     	 
	        
	     	 alarmManager.cancel(alarmPendingIntentOverdueDayTwoNext);
	          /*Scheduling Next with 30 min*/
	             long thirtyMinutesFromNow = 30 * 60 * 1000;
	             long twoDaysFromNow = 2 * 24 * 60 * 60 * 1000;
	             // Overdue day two: N + 172,800,000 + 1,800,000 = N + 174,600,000 ms.
	             alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, reminderTimeInMillisThirtyMin + twoDaysFromNow+thirtyMinutesFromNow, AlarmManager.INTERVAL_DAY * 7, alarmPendingIntentOverdueDayTwoNext);
	    }
	    else if(day==3){
	    	
	    	 Intent alarmRecieverOverdueDayThreeNext  = new Intent(context, AlarmReciever.class);
		     alarmRecieverOverdueDayThreeNext.putExtra("AlertAction", snoozeAlertAction);
		     alarmRecieverOverdueDayThreeNext.putExtra("AlertBody", snoozeAlartBody);
		     alarmRecieverOverdueDayThreeNext.putExtra("NotificationIdentifier", 44);
	     	PendingIntent alarmPendingIntentOverdueDayThreeNext = PendingIntent.getBroadcast(
	                 context, Constant.PENDING_INTENT_REQUEST_CODE_OVERDUE_DAY_THREE_NEXT, alarmRecieverOverdueDayThreeNext, PendingIntent.FLAG_CANCEL_CURRENT);
	     	
	     	alarmManager.cancel(alarmPendingIntentOverdueDayThreeNext);
        /*Scheduling Next with 30 min*/
           long thirtyMinutesFromNow = 30 * 60 * 1000;
           long threeDaysFromNow = 3 * 24 * 60 * 60 * 1000;
           // Overdue day three: N + 259,200,000 + 1,800,000 = N + 261,000,000 ms.
           alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, reminderTimeInMillisThirtyMin + threeDaysFromNow+ thirtyMinutesFromNow, AlarmManager.INTERVAL_DAY * 7, alarmPendingIntentOverdueDayThreeNext);
	    }
       
    }
    
    /**
     * Returns the system's default notification sound, not the alarm sound type.
     */
    public static Uri getAlarmRingtoneUri() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    /**
     * Reads the launch marker under key type, with noAlarm as the default. When the value is
     * noAlarm, whether stored or absent, it is overwritten with an empty string, so that call
     * returns noAlarm and later calls return the empty string until something else writes the key.
     * Any other stored value is returned and kept.
     */
    public static String isApplicationLaunchedFromNotification(Activity context) {

        SharedPreferences sharedPrefs = context.getSharedPreferences("ValbeMexSharedPreference", Context.MODE_PRIVATE);
        String lauchedMode = sharedPrefs.getString("type", "noAlarm");

        if(lauchedMode.equals("noAlarm")) {
            SharedPreferences.Editor edit = sharedPrefs.edit();
            edit.putString("type", "");
            edit.apply();
        }

        // Returns the value read before the write, so the call that resets the key still sees
        // noAlarm.
        return lauchedMode;
    }
}
