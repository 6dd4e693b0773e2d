/*
 * Drives a Robolectric-built Valbemex activity as a phone would and records what happens. The
 * constructor adds a Cordova bridge mode that sends every message bound for the page through
 * decode into answers. settle idles the main looper and then acts as Android and the user: it
 * answers a permission request, runs a started service or screen, or presses a dialog's positive
 * button, one item per pass, until a pass finds nothing to do. report then appends the visible
 * changes to log. exec, fireNextAlarm, reboot, enterRegions and tapNotification each end in
 * settle, so callers can read answers, started and log as soon as they return.
 */
package com.priveren.tcs.trulicityde;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app on Robolectric's device, as the start (Start) and the tests run it: Valbemex in front,
 * the page's end of the Cordova bridge, and what Android and the user do in answer to the app. The
 * user grants (or, when grantPermissions is false, denies) each permission that the app asks for
 * and presses a dialog's button; Android runs each service and screen that the app starts, hands a
 * screen's result back, fires alarms, delivers broadcasts, and opens a tapped notification and takes
 * it away when it was built to cancel itself. Each post of a notification is reported. What
 * happens is written to log.
 */
public class Device {

    /** One answer that a plugin sent back to the page. */
    public static final class Answer {
        /**
         * The id that exec handed out, as decode reads it back from the message.
         */
        public final String callbackId;
        public final PluginResult.Status status;
        /**
         * Payload as text: a string or number without its type letter, "true" or "false", null for
         * a null payload, otherwise the raw payload, such as a JSON object.
         */
        public final String message;

        Answer(String callbackId, PluginResult.Status status, String message) {
            this.callbackId = callbackId;
            this.status = status;
            this.message = message;
        }

        @Override
        public String toString() {
            // Also used as the log line, e.g. "answer to Reminder1: OK {"type":"noAlarm"}".
            return "answer to " + callbackId + ": " + status + (message == null ? "" : " " + message);
        }
    }

    /**
     * Formats alarm trigger times for log lines in the JVM's default time zone.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public final ActivityController<Valbemex> controller;
    public final Valbemex activity;
    public final Application application;
    /**
     * answersTo and Start.print lock these lists while they iterate, as
     * Collections.synchronizedList requires for iteration.
     */
    public final List<Answer> answers = Collections.synchronizedList(new ArrayList<Answer>());
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /** The intents of the services and screens that the app started, in order. */
    public final List<Intent> started = new ArrayList<>();
    /**
     * Read afresh for each new permission request, so a test can change it between calls.
     */
    public boolean grantPermissions = true;

    private final CordovaWebView appView;
    private final WebView webView;
    /**
     * One counter shared by all services, so the ids stay unique on this Device: exec of Common
     * and then of Content gives "Common1" and then "Content2".
     */
    private int callbacks;
    /**
     * startId for each service's startCommand, counting up from 1.
     */
    private int serviceStarts;
    /**
     * Robolectric keeps the last request after it has been answered; comparing by identity with
     * this field keeps it from being answered on every later pass.
     */
    private ShadowActivity.PermissionsRequest answeredRequest;
    private Dialog answeredDialog;
    /**
     * pageCall, toast, alarms, geofences and notifications hold what report last logged, so report
     * logs only changes.
     */
    private String pageCall;
    private String toast;
    private String alarms = "";
    /**
     * "[]" is the text of an empty collection, so a device that watches no geofence logs nothing.
     */
    private String geofences = "[]";
    private final Map<Integer, Notification> notifications = new HashMap<>();

    private Device(ActivityController<Valbemex> controller) {
        this.controller = controller;
        this.activity = controller.get();
        this.application = activity.getApplication();
        // The Device is built after create(), so the activity's appView field is already set when
        // it is read here.
        this.appView = ReflectionHelpers.getField(activity, "appView");
        this.webView = (WebView) appView.getView();
        // The page's cordova.js picks a bridge mode; this one hands every message to decode.
        NativeToJsMessageQueue queue = ReflectionHelpers.getField(appView, "nativeToJsMessageQueue");
        queue.addBridgeMode(new NativeToJsMessageQueue.BridgeMode() {
            @Override
            public void onNativeToJsMessageAvailable(NativeToJsMessageQueue queue) {
                // Pops until the queue is empty; one popped string can pack several messages,
                // which decode splits in order.
                for (String packed; (packed = queue.popAndEncode(false)) != null; ) {
                    decode(packed);
                }
            }
        });
        // Selects the bridge mode just added, which is the last entry in the queue's bridgeModes
        // list.
        queue.setBridgeMode(ReflectionHelpers.<List<?>>getField(queue, "bridgeModes").size() - 1);
    }

    /** Launches Valbemex with the launcher's intent. */
    public static Device start() {
        // The class name is explicit, so the intent resolves to Valbemex as the launcher starts
        // it.
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.priveren.tcs.trulicityde", Valbemex.class.getName()));
    }

    /** Launches Valbemex with the given intent and takes it through its lifecycle. */
    public static Device start(Intent launch) {
        // Only create() runs before the Device is built, so the bridge mode is in place before
        // start and resume and catches the answers sent from then on.
        ActivityController<Valbemex> controller = Robolectric.buildActivity(Valbemex.class, launch).create();
        Device device = new Device(controller);
        device.settle();
        controller.start().postCreate(null).resume().visible();
        device.settle();
        return device;
    }

    /** Calls a plugin as the page's cordova.exec does; returns the call's callback id. */
    public String exec(String service, String action, String args) {
        // e.g. the third exec on a Device, a call to "Content", gets "Content3".
        String callbackId = service + (++callbacks);
        log.add("page calls " + service + "." + action + " " + args);
        appView.getPluginManager().exec(service, action, callbackId, args);
        // settle runs what the call posted to the main looper and any permission request, service
        // or screen it started, so answers delivered that way are already in answers when exec
        // returns.
        settle();
        return callbackId;
    }

    public List<Answer> answersTo(String callbackId) {
        List<Answer> found = new ArrayList<>();
        synchronized (answers) {
            for (Answer answer : answers) {
                if (answer.callbackId.equals(callbackId)) {
                    found.add(answer);
                }
            }
        }
        return found;
    }

    /** The last URL or script that the app gave the web view. */
    public String lastPageCall() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    public ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
    }

    /** Time passes until the earliest alarm fires. */
    public void fireNextAlarm() {
        // Scans for the smallest triggerAtTime; of alarms due at the same time, the first one
        // listed wins.
        ShadowAlarmManager.ScheduledAlarm next = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            if (next == null || alarm.triggerAtTime < next.triggerAtTime) {
                next = alarm;
            }
        }
        log.add("alarm fires: " + describe(next));
        alarmManager().fireAlarm(next);
        settle();
    }

    /** The device restarts: its alarms are gone, and BOOT_COMPLETED goes out. */
    public void reboot() {
        log.add("device restarts");
        AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        // Each scheduled alarm is cancelled through AlarmManager, so the shadow drops it; any
        // alarm scheduled after this comes from the app's handling of BOOT_COMPLETED.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
        application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
    }

    /** The device enters each geofence that the location service watches, which sends its intent. */
    public void enterRegions() throws PendingIntent.CanceledException {
        // Each entry maps a registered PendingIntent to its geofences; the intent is sent as it
        // is, with no transition data added.
        for (Map.Entry<PendingIntent, List<Geofence>> watched : LocationClient.getDeviceGeofences(application).entrySet()) {
            log.add("device enters " + watched.getValue());
            watched.getKey().send();
        }
        settle();
    }

    /** The user taps the notification with this id. */
    public void tapNotification(int id) throws PendingIntent.CanceledException {
        for (StatusBarNotification posted : notificationManager().getActiveNotifications()) {
            if (posted.getId() == id) {
                log.add("user taps notification " + id);
                // An auto-cancel notification is removed before its content intent is sent, which
                // is the order in which the system handles a tap.
                if ((posted.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    notificationManager().cancel(posted.getTag(), id);
                    log.add("notification " + id + " goes away");
                }
                // If no posted notification has this id, nothing is sent and only settle runs.
                posted.getNotification().contentIntent.send();
            }
        }
        settle();
    }

    /** Does what Android and the user do until the app waits for nothing more. */
    public void settle() {
        boolean busy = true;
        while (busy) {
            shadowOf(Looper.getMainLooper()).idle();
            // || stops at the first helper that acts, so the looper is idled again before the next
            // item. E.g. a call that asks for a permission and, once granted, starts a service:
            // pass 1 answers the request, pass 2 runs the service, pass 3 finds nothing and the
            // loop ends.
            busy = answerPermissionRequest() || runStartedService() || runStartedActivity() || answerDialog();
        }
        report();
    }

    private boolean answerPermissionRequest() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Android hands the activity the result it dispatches below.
        if (request == null || request == answeredRequest) {
            return false;
        }
        answeredRequest = request;
        // One result per requested permission: all of them granted or all denied.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grantPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grantPermissions) {
            // Also grants them in the shadow application, so later permission checks see them; a
            // denial leaves the current grants as they are.
            shadowOf(application).grantPermissions(request.requestedPermissions);
        }
        log.add("app asks for " + String.join(", ", request.requestedPermissions) + "; user "
                + (grantPermissions ? "grants" : "denies"));
        // The permission screen's result, as Android hands it to the activity.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Activity dispatches a result whose who starts with "@android:requestPermissions:" to
        // onRequestPermissionsResult.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, data);
        return true;
    }

    private boolean runStartedService() {
        // Taking the next started service also removes it, so each start is run once.
        Intent intent = shadowOf(application).getNextStartedService();
        if (intent == null) {
            return false;
        }
        started.add(intent);
        log.add("starts service " + intent.getComponent().getShortClassName());
        ServiceController<? extends Service> service = Robolectric
                .buildService(classOf(intent).asSubclass(Service.class), intent).create().startCommand(0, ++serviceStarts);
        // Lets work that onStartCommand posted run before checking whether the service stopped
        // itself; a service that did not stop stays created.
        shadowOf(Looper.getMainLooper()).idle();
        if (shadowOf(service.get()).isStoppedBySelf()) {
            log.add(intent.getComponent().getShortClassName() + " stops itself");
            service.destroy();
        }
        return true;
    }

    private boolean runStartedActivity() {
        Intent intent = shadowOf(application).getNextStartedActivity();
        if (intent == null) {
            return false;
        }
        // The for-result entry belongs to this start only when it holds the same intent object;
        // otherwise the request code is -1 and no result is delivered.
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        int requestCode = forResult != null && forResult.intent == intent ? forResult.requestCode : -1;
        // Permission dialogs are not added to started, so started holds only calls, services and
        // screens.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            // The permission dialog, which answerPermissionRequest answers.
            return true;
        }
        started.add(intent);
        // An intent without a component, such as ACTION_CALL with a tel: URI, counts as another
        // app's.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(application.getPackageName())) {
            // Another app's screen, such as the phone's dialer or the store, which Robolectric has not.
            log.add("starts " + intent.getAction() + " " + intent.getData() + " in another app");
            if (requestCode >= 0) {
                log.add("it returns RESULT_CANCELED for request " + requestCode);
                // A for-result start in another app returns RESULT_CANCELED with no data, as if
                // the user went back.
                shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
            }
            return true;
        }
        if (intent.getComponent().getClassName().equals(Valbemex.class.getName())) {
            // Valbemex is singleTop and in front, so it gets the intent in onNewIntent.
            log.add("opens Valbemex with " + intent.getExtras());
            // report runs between newIntent and resume, so the page call made from onNewIntent is
            // logged before onResume loads another one.
            controller.pause().newIntent(intent);
            report();
            controller.resume();
            return true;
        }
        log.add("starts screen " + intent.getComponent().getShortClassName() + (requestCode >= 0 ? " for request " + requestCode : ""));
        ActivityController<? extends Activity> screen = Robolectric
                .buildActivity(classOf(intent).asSubclass(Activity.class), intent).create();
        // Described after create() only, so the log shows the layout that onCreate set up.
        log.add("it shows " + describe(screen.get().getWindow().getDecorView()));
        screen.start().postCreate(null).resume().visible();
        // Waits up to sixty seconds of wall-clock time for the screen to finish, idling the looper
        // and playing videos to their end every 10 ms.
        long deadline = System.nanoTime() + 60_000_000_000L;
        while (!screen.get().isFinishing() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            endVideo(screen.get().getWindow().getDecorView());
            try {
                // Sleeping gives threads other than the main one time to post their work to the
                // looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // The result is read before the screen is destroyed, whether or not it finished.
        int resultCode = shadowOf(screen.get()).getResultCode();
        log.add(intent.getComponent().getShortClassName() + (screen.get().isFinishing() ? " finishes" : " still runs")
                + " with result " + resultCode);
        screen.pause().stop().destroy();
        if (requestCode >= 0) {
            // Only a for-result start hands the result code and data back to Valbemex.
            shadowOf(activity).receiveResult(intent, resultCode, shadowOf(screen.get()).getResultIntent());
        }
        report();
        return true;
    }

    /** The device's player plays a video to its end. */
    private void endVideo(View view) {
        // Walks the whole view tree, so every VideoView that has a completion listener is played
        // to its end.
        if (view instanceof VideoView && shadowOf((VideoView) view).getOnCompletionListener() != null) {
            log.add("video plays to its end: " + shadowOf((VideoView) view).getVideoPath());
            // Passes null for the MediaPlayer; the listener in VideoPlayActivity does not use it.
            shadowOf((VideoView) view).getOnCompletionListener().onCompletion(null);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endVideo(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private boolean answerDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog, and only while it shows and has not yet been answered; it is
        // cast to AlertDialog and its positive button is pressed.
        if (dialog == null || !dialog.isShowing() || dialog == answeredDialog) {
            return false;
        }
        answeredDialog = dialog;
        log.add("dialog shows \"" + shadowOf((AlertDialog) dialog).getMessage() + "\"; user presses \""
                + ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).getText() + "\"");
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return true;
    }

    private Class<?> classOf(Intent intent) {
        try {
            // An intent whose class cannot be loaded ends the run with an IllegalStateException.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Writes to log what changed on the device that the user or the page would see. */
    private void report() {
        String call = lastPageCall();
        if (call != null && !call.equals(pageCall)) {
            log.add("web view loads " + call);
            pageCall = call;
        }
        String shown = ShadowToast.getTextOfLatestToast();
        if (shown != null && !shown.equals(toast)) {
            log.add("toast: " + shown);
            toast = shown;
        }
        // Each post of a notification, a second one under the same id too, hands in a new Notification.
        Map<Integer, Notification> active = new HashMap<>();
        for (StatusBarNotification posted : notificationManager().getActiveNotifications()) {
            active.put(posted.getId(), posted.getNotification());
            // Compared by identity, so a notification reposted under the same id is logged again,
            // and one left alone is not.
            if (notifications.get(posted.getId()) != posted.getNotification()) {
                log.add("notification " + posted.getId() + ": " + posted.getNotification().extras.get("android.title")
                        + " / " + posted.getNotification().extras.get("android.text"));
            }
        }
        // Rebuilt from the active notifications, so a cancelled id is forgotten, and posting it
        // again is logged.
        notifications.clear();
        notifications.putAll(active);
        String watched = LocationClient.getDeviceGeofences(application).values().toString();
        if (!watched.equals(geofences)) {
            log.add("location service watches " + watched);
            geofences = watched;
        }
        StringBuilder now = new StringBuilder();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = new ArrayList<>(alarmManager().getScheduledAlarms());
        // Sorted into their natural order, so the logged text does not depend on the order of the
        // shadow's list.
        Collections.sort(scheduled);
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            now.append("\n  ").append(describe(alarm));
        }
        if (!now.toString().equals(alarms)) {
            // e.g. "alarms: none" once the last alarm is gone.
            log.add("alarms:" + (now.length() == 0 ? " none" : now));
            alarms = now.toString();
        }
    }

    private String describe(ShadowAlarmManager.ScheduledAlarm alarm) {
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // The interval is shown in whole days: an interval of 7 * INTERVAL_DAY gives "every 7
        // days". Missing extras show as -1 and null.
        return "request " + shadowOf(alarm.operation).getRequestCode() + " at " + TIME.format(new Date(alarm.triggerAtTime))
                + (alarm.interval > 0 ? " every " + alarm.interval / AlarmManager.INTERVAL_DAY + " days" : "")
                + ": notification " + intent.getIntExtra("NotificationIdentifier", -1) + " "
                + intent.getStringExtra("AlertAction") + " / " + intent.getStringExtra("AlertBody");
    }

    private static String describe(View view) {
        // A hidden view or group adds nothing; empty children are dropped, so a wheel and a label
        // read "ProgressWheel, "Downloading content"".
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof ViewGroup) {
            List<String> children = new ArrayList<>();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = describe(((ViewGroup) view).getChildAt(i));
                if (!child.isEmpty()) {
                    children.add(child);
                }
            }
            return String.join(", ", children);
        }
        if (view instanceof TextView) {
            return "\"" + ((TextView) view).getText() + "\"";
        }
        return view.getClass().getSimpleName();
    }

    /** Decodes the messages as cordova.js does: "length message" each, "*" when more wait. */
    private void decode(String packed) {
        // e.g. "15 S11 Content2 s3": the length 15 runs to the space at index 2, so the message is
        // characters 3 to 17; the status is ordinal 1 (OK), the id "Content2" and the text "3".
        int at = 0;
        while (at < packed.length() && packed.charAt(at) != '*') {
            int space = packed.indexOf(' ', at);
            int end = space + 1 + Integer.parseInt(packed.substring(at, space));
            String message = packed.substring(space + 1, end);
            at = end;
            // 'J' messages carry JavaScript for the page to run, not callback results.
            if (message.charAt(0) == 'J') {
                continue;
            }
            // S or F, keep-callback flag, status, callback id, payload.
            int statusEnd = message.indexOf(' ');
            int idEnd = message.indexOf(' ', statusEnd + 1);
            // The status digits index PluginResult.Status by ordinal.
            PluginResult.Status status = PluginResult.Status.values()[Integer.parseInt(message.substring(2, statusEnd))];
            String payload = message.substring(idEnd + 1);
            String text;
            // An empty payload maps to ' ' and so takes the default, which keeps the empty
            // payload.
            switch (payload.isEmpty() ? ' ' : payload.charAt(0)) {
                case 's':
                case 'n':
                    text = payload.substring(1);
                    break;
                case 't':
                    text = "true";
                    break;
                case 'f':
                    text = "false";
                    break;
                case 'N':
                    text = null;
                    break;
                default:
                    text = payload;
            }
            Answer answer = new Answer(message.substring(statusEnd + 1, idEnd), status, text);
            answers.add(answer);
            log.add(answer.toString());
        }
    }
}
