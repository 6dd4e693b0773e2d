/*
 * Cordova plugin that checks remote content and downloads it. execute maps the action name to
 * Action. It then either gets the retired flag or update availability on a worker thread that it
 * joins, or starts ProgressBarActivity to download the video alone or all assets. The static
 * assetMap of file names to URLs, built by ContentManager.getAllRelatedFiles, is shared by every
 * action. The callback, messages and shouldOnlyVideo are kept in fields, so
 * onRequestPermissionResult can replay a download after the storage permission is granted and
 * onActivityResult can answer the stored callback.
 */
package com.valbemex.content;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.valbemex.common.Action;
import com.valbemex.common.Constant;
import com.valbemex.common.PermissionUtility;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Content extends CordovaPlugin {

    /**
     * Replaced on every execute, so a permission or activity result answers the most recent call.
     */
    CallbackContext context = null;
    Action actionEnum;
    String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Filled only by isUpdateAvailable and downloadVideo; isApplicationRetired uses locals of the
     * same names.
     */
    String contentURL = null;
    String assetURL = null;
    /**
     * message and messageForUpdate survive a permission request, so the replayed download shows
     * the same text.
     */
    String message = null;
    String messageForUpdate = null;
    /**
     * Written on the worker thread and read after join, which orders the write before the read.
     */
    boolean isRetired;
    /**
     * Selects which intent a permission grant rebuilds: true after downloadVideo, false after
     * startDownloading.
     */
    boolean shouldOnlyVideo = false;

    /**
     * Static, so it outlives plugin instances. isApplicationRetired rebuilds it each time,
     * isUpdateAvailable and downloadVideo build it only while null, and startDownloading and the
     * permission replay only read it.
     */
    static HashMap<String, String> assetMap = null;

    /**
     * Action.valueOf throws IllegalArgumentException for a name not in Action, and Action names
     * with no case here, such as scheduleReminder, return false.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        context = callbackContext;
        actionEnum = Action.valueOf(action);
        switch (actionEnum) {
            case isApplicationRetired:

                boolean isConnected = ContentManager.isNetworkAvailable(cordova.getActivity());
                if (isConnected) {
                    // The first argument is a JSON string whose url and contentUrl fields feed the
                    // asset map.
                    JSONObject argsObject = new JSONObject(args.getString(0));
                    String contentURL = argsObject.getString("url");
                    String assetURL = argsObject.getString("contentUrl");
                    assetMap = ContentManager.getAllRelatedFiles(contentURL, assetURL);
                    // Keys are file names; a missing app_settings.json entry gives null.
                    final String appSettUrl = assetMap.get("app_settings.json");

                    // The thread is joined at once, so execute still blocks until the check
                    // finishes; the result is sent from the thread itself.
                    Thread myThread = new Thread(new Runnable() {
                        public void run() {
                            isRetired = ContentManager.isApplicationRetired(appSettUrl);
                            PluginResult result = new PluginResult(PluginResult.Status.OK, isRetired);
                            callbackContext.sendPluginResult(result);
                        }
                    });
                    myThread.start();
                    try {
                        myThread.join();
                        // Returns the flag, so execute returns false whenever the app is not
                        // retired, even though an OK result was sent.
                        return isRetired();
                    } catch (InterruptedException e) {
                        e.getMessage();
                        // Same numeric error as the offline case.
                        callbackContext.error(2107);
                        return false;
                    }

                } else {
                    callbackContext.error(2107);
                    return false;
                }

            case isUpdateAvailable:

                if (ContentManager.isNetworkAvailable(cordova.getActivity())) {
                    // The first argument also carries version, which is passed to the update
                    // check.
                    String contentURL=args.getString(0);
                    JSONObject contentObject=new JSONObject(contentURL);
                    String version=contentObject.getString("version");
                    // Built only when no earlier action filled it, so a map from a previous call
                    // is reused even if the URLs now differ.
                    if (assetMap == null) {
                        this.contentURL=contentObject.getString("url");
                    this.assetURL=contentObject.getString("contentUrl");
                    assetMap = ContentManager.getAllRelatedFiles(this.contentURL, this.assetURL);
                    }
                    final String manifestUrl = assetMap.get("manifest.json");
                    // version is captured by the runnable, so it must stay effectively final.
                    Thread myThread = new Thread(new Runnable() {
                        public void run() {
                            isUpdate = ContentManager.isUpdateAvailable(manifestUrl,version);
                            PluginResult result = new PluginResult(PluginResult.Status.OK, isUpdate);
                            callbackContext.sendPluginResult(result);
                        }
                    });
                    myThread.start();
                    try {

                        myThread.join();
                        // As above, execute returns the update flag itself.
                        return isUpdate();
                    } catch (InterruptedException e) {
                        e.getMessage();
                        String message = "false";
                        callbackContext.error(message);
                        return false;
                    }
                } else {
                    String message = "false";
                    callbackContext.error(message);
                    return false;
                }

            case downloadVideo:
                isConnected = ContentManager.isNetworkAvailable(cordova.getActivity());
                // Set before the permission check, so a later grant replays the video-only
                // download.
                shouldOnlyVideo = true;
                if (isConnected) {


                    JSONObject argsObject = new JSONObject(args.getString(0));

                    if (assetMap == null) {
                        contentURL = argsObject.getString("url");
                        assetURL = argsObject.getString("contentUrl");
                        assetMap = ContentManager.getAllRelatedFiles(contentURL, assetURL);
                    }
                    message = argsObject.getString("msg");
                    // Below Android M the storage permission comes with installation. Otherwise
                    // hasPermisssion has already requested it, and returning true leaves the
                    // callback open for onRequestPermissionResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtility.hasPermisssion(this, permission)) {
                        return true;
                    }
                    // The key matches Constant.VIDEO_NAME.
                    final String videoURL = assetMap.get("Video.mp4");
                    final String manifestUrl = assetMap.get("manifest.json");
                    Intent videoDownloadIntent = new Intent(cordova.getActivity(), ProgressBarActivity.class);
                    videoDownloadIntent.putExtra("VideoURL", videoURL);
                    videoDownloadIntent.putExtra("ContentURL", manifestUrl);
                    videoDownloadIntent.putExtra("OnlyVideo", true);
                    videoDownloadIntent.putExtra("DownloadMessage", message);
                    // This code makes onActivityResult answer "success" or "Problem".
                    cordova.startActivityForResult(this, videoDownloadIntent, Constant.VIDEO_DOWNLOAD_REQUEST_CODE);
                    return true;
                } else {
                    callbackContext.error("false");
                    return false;
                }
            case startDownloading:

                isConnected = ContentManager.isNetworkAvailable(cordova.getActivity());
                // Cleared so a grant after an earlier downloadVideo starts the full download.
                shouldOnlyVideo = false;
                if (isConnected) {

                    JSONObject argsObject = new JSONObject(args.getString(0));
                    // Stored before the permission check so the replayed download can use it, as
                    // with message.
                    messageForUpdate = argsObject.getString("msg");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtility.hasPermisssion(this, permission)) {
                        return true;
                    }
                    Intent fileDownloadingIntent = new Intent(cordova.getActivity(), ProgressBarActivity.class);
                    // Requires assetMap from an earlier isApplicationRetired, isUpdateAvailable or
                    // downloadVideo call, since this case never builds it.
                    String manifestUrl = assetMap.get("manifest.json");
                    fileDownloadingIntent.putExtra("ContentURL", manifestUrl);
                    fileDownloadingIntent.putExtra("OnlyVideo", false);
                    fileDownloadingIntent.putExtra("DownloadMessage", messageForUpdate);
                    // The HashMap travels as a Serializable extra.
                    fileDownloadingIntent.putExtra("AssetMap", assetMap);
                    // This code makes onActivityResult return the manifest version.
                    cordova.startActivityForResult(this, fileDownloadingIntent, Constant.FILE_DOWNLOAD_REQUEST_CODE);
                    return true;

                } else {
                    String message = "false";

                    callbackContext.error(message);
                    return false;
                }
            default:
                return false;
        }

    }


    /**
     * Read by execute right after join to form its return value.
     */
    public boolean isRetired() {
        return isRetired;
    }

    public void setRetired(boolean isRetired) {
        this.isRetired = isRetired;
    }

    /**
     * Written on the isUpdateAvailable worker thread and read after join.
     */
    boolean isUpdate;


    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    /**
     * Any denial, or no result at all, sends ILLEGAL_ACCESS_EXCEPTION. A grant rebuilds the same
     * intent execute would have sent, chosen by shouldOnlyVideo, using the stored messages.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {

        // Null only before the first execute, in which case the result is dropped.
        if (context != null) {
            // An interrupted request delivers no results, which counts as a denial.
            if (grantResults.length == 0) {
                context.sendPluginResult(new PluginResult(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION));
            }
            // A grant starts one download per granted entry; only one permission is requested, so
            // one download starts.
            for (int resultValue : grantResults) {
                if (resultValue == PackageManager.PERMISSION_DENIED) {
                    PluginResult result = new PluginResult(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION);
                    context.sendPluginResult(result);
                    return;
                } else {
                    if (shouldOnlyVideo) {
                        final String videoURL = assetMap.get("Video.mp4");
                        final String manifestUrl = assetMap.get("manifest.json");
                        Intent videoDownloadIntent = new Intent(cordova.getActivity(), ProgressBarActivity.class);
                        videoDownloadIntent.putExtra("VideoURL", videoURL);
                        videoDownloadIntent.putExtra("ContentURL", manifestUrl);
                        videoDownloadIntent.putExtra("OnlyVideo", true);
                        videoDownloadIntent.putExtra("DownloadMessage", message);
                        cordova.startActivityForResult(this, videoDownloadIntent, Constant.VIDEO_DOWNLOAD_REQUEST_CODE);
                    } else {
                        Intent fileDownloadingIntent = new Intent(cordova.getActivity(), ProgressBarActivity.class);
                        String manifestUrl = assetMap.get("manifest.json");
                        fileDownloadingIntent.putExtra("ContentURL", manifestUrl);
                        fileDownloadingIntent.putExtra("OnlyVideo", false);
                        fileDownloadingIntent.putExtra("DownloadMessage", messageForUpdate);
                        fileDownloadingIntent.putExtra("AssetMap", assetMap);
                        cordova.startActivityForResult(this, fileDownloadingIntent, Constant.FILE_DOWNLOAD_REQUEST_CODE);
                    }
                }
            }
        }
    }

    /**
     * A non-OK result sends "Problem". Other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case Constant.VIDEO_DOWNLOAD_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    context.success("success");
                } else {
                    context.error("Problem");
                }
                break;
            case Constant.FILE_DOWNLOAD_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    String version = ContentManager.getManifestVersion(cordova.getActivity());
                    context.success(version);
                } else {
                    context.error("Problem");
                }
                break;
        }
    }
}
