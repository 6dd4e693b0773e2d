/*
 * Checks connectivity, queries remote JSON endpoints to decide whether an update is due, whether
 * the app is retired and which content files to fetch, and reads local download state from shared
 * preferences. Each network method opens an HttpURLConnection with a 7-second connect timeout. It
 * then reads the whole body line by line into one string, parses it with org.json and disconnects
 * in a finally block. Every exception inside the try is caught, so those callers get false or null
 * rather than an exception. Both preference readers use the same preference file name.
 */
package com.valbemex.content;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.priveren.tcs.trulicityde.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentManager {

    /**
     * Returns true only when an active network exists and reports itself connected; a null active
     * network yields false.
     */
    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Downloads the manifest JSON at link and compares its manifest.version with the given
     * version, both parsed as long. Any difference, higher or lower, counts as an update: remote
     * "12" against local "11" gives true, while "12" against "12" gives false.
     */
    public static boolean isUpdateAvailable(String link, String version) {
        HttpURLConnection urlConnection = null;
        boolean updateFlag = false;
        String strCurrentLine;
        BufferedReader reader;
        String jsonString;

        // Any exception, such as a network error, a missing key or a non-numeric version, leaves
        // updateFlag false. For example, passing "NoVersionFound" from getManifestVersion makes
        // Long.valueOf throw, so no update is reported.
        try {
            //connect
            URL urlToRequest = new URL(link);
            urlConnection = (HttpURLConnection) urlToRequest.openConnection();
            // Only the connect phase is bounded here; reading the body uses the connection's
            // default read timeout.
            urlConnection.setConnectTimeout(7000);
            InputStream instr = urlConnection.getInputStream();
            // The body is decoded as ISO-8859-1 here, while getAllRelatedFiles decodes its
            // responses as UTF-8.
            reader = new BufferedReader(new InputStreamReader(instr,"iso-8859-1"),8);
            StringBuilder sb = new StringBuilder();
            while( (strCurrentLine = reader.readLine()) != null ){
                sb.append(strCurrentLine).append("\n");
            }
            instr.close();
            reader.close();
            jsonString = sb.toString();
            //JSON
            JSONObject jsonAppSettings = new JSONObject(jsonString);
            JSONObject mainManifest = jsonAppSettings.getJSONObject("manifest");
            long newManifestVersion = Long.valueOf(mainManifest.getString("version"));

            long oldManifestVersion = Long.valueOf(version);

            if( (newManifestVersion != oldManifestVersion) && (newManifestVersion != oldManifestVersion) ){
                updateFlag = true;
            }

        } catch (Exception e) { e.getMessage(); } finally {
            // urlConnection stays null only if building the URL or opening the connection failed,
            // so every opened connection is disconnected.
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        return updateFlag;

    }

    /**
     * Reads settings.retire.retire from the JSON at link as an integer string. Any non-zero value,
     * such as "1" or "-1", marks the app retired, while "0" does not. Any failure returns false,
     * so an unreachable server never reports retirement.
     */
    public static boolean isApplicationRetired(String link) {
        HttpURLConnection urlConnection = null;
        boolean retireFlag = false;
        String strCurrentLine;
        BufferedReader reader;
        String jsonString;

        try {
            //connect
            URL urlToRequest = new URL(link);
            urlConnection = (HttpURLConnection) urlToRequest.openConnection();
            urlConnection.setConnectTimeout(7000);
            InputStream instr = urlConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(instr,"iso-8859-1"),8);
            StringBuilder sb = new StringBuilder();
            while( (strCurrentLine = reader.readLine()) != null ){
                sb.append(strCurrentLine).append("\n");
            }
            instr.close();
            reader.close();
            jsonString = sb.toString();
            //JSON
            JSONObject mainJSONObject = new JSONObject(jsonString);
            JSONObject settingsObject = mainJSONObject.getJSONObject("settings");
            JSONObject settingsInfo = settingsObject.getJSONObject("retire");
            String appRetireValue = settingsInfo.getString("retire");
            int retireValue = Integer.parseInt(appRetireValue);
            if(retireValue != 0){
                retireFlag = true;
            }

        } catch (Exception e) { e.getMessage(); } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        return retireFlag;

    }

    /**
     * Reports the video as present only when both checks pass: a file named "." plus the app_name
     * string must exist under the app-specific external files directory, and the
     * VideoCompletionState preference must be true.
     */
    public static boolean isVideoAvailableOnDevice(Activity activity) {
        File videoFile;
        String storagePath = activity.getExternalFilesDir(null).toString();
        videoFile = new File(storagePath + "/." + activity.getResources().getString(R.string.app_name));

        boolean videoDownloaded;

        if(videoFile.exists()){
            SharedPreferences valbemexSharedPrefernce = activity.getSharedPreferences("ValbeMexSharedPreference", Context.MODE_PRIVATE);
            videoDownloaded = valbemexSharedPrefernce.getBoolean("VideoCompletionState", false);
        }
        else{
            videoDownloaded = false;
        }
        return videoDownloaded;
    }

    /**
     * Returns the stored ManifestVersion string, or the literal "NoVersionFound" when none has
     * been saved; the initial empty assignment is always overwritten.
     */
    public static String getManifestVersion(Context context) {

        String manifestVersion = "";
        SharedPreferences valbemexSharedPrefernce = context.getSharedPreferences("ValbeMexSharedPreference", Context.MODE_PRIVATE);
        manifestVersion = valbemexSharedPrefernce.getString("ManifestVersion", "NoVersionFound");
        return manifestVersion;

    }

    /**
     * Fetches the item list at link and uses the first item whose fields.countryName equals
     * "Germany". From it, the method builds a map from local file name to download URL. Each
     * countrySpecificFiles entry is a reference whose sys.id is appended to secondaryLink to fetch
     * the asset record.
     */
    public static HashMap<String, String> getAllRelatedFiles(String link, String secondaryLink) {

        // This stays null when no "Germany" item exists, and any failure returns null too, so a
        // map that lacks some assets is never returned.
        HashMap<String, String>  assetMap = null;
        HttpURLConnection urlConnection = null;
        HttpURLConnection assetUrlConnection = null;
        String strCurrentLine;
        BufferedReader reader;

        try {
            //connect
            URL urlToRequest = new URL(link);
            urlConnection = (HttpURLConnection) urlToRequest.openConnection();
            urlConnection.setConnectTimeout(7000);
            InputStream instr = urlConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(instr,"UTF-8"),8);
            StringBuilder sb = new StringBuilder();
            while( (strCurrentLine = reader.readLine()) != null ){
                sb.append(strCurrentLine).append("\n");
            }
            instr.close();
            reader.close();
            String jsonString = sb.toString();
            //JSON
            JSONObject mainJSONObject = new JSONObject(jsonString);
            JSONArray itemArray = mainJSONObject.getJSONArray("items");
            for (int i = 0; i < itemArray.length(); i++) {
                JSONObject itmObject = itemArray.getJSONObject(i);
                JSONObject fieldObject = itmObject.getJSONObject("fields");
                String countryNameValue = fieldObject.getString("countryName");
                if (countryNameValue.equals("Germany")) {
                    // The map is created only on a match, and the break after the asset loop stops
                    // the scan, so later matching items are ignored.
                    assetMap = new HashMap<String, String>();
                    String videolink = fieldObject.getString("kalturaVideoLink");
                    assetMap.put("Video.mp4", videolink);
                    JSONArray countryFieldArray = fieldObject.getJSONArray("countrySpecificFiles");
                    // Resolve each linked asset to its file name and download URL
                    for (int j=0; j < countryFieldArray.length(); j++){
                        // Asset records are requested one after another, one HTTP round trip per
                        // referenced file, and an error on any of them discards the whole map.
                        JSONObject intermedObject = countryFieldArray.getJSONObject(j);
                        JSONObject assetObject = intermedObject.getJSONObject("sys");
                        String assetID = assetObject.getString("id");
                        String intermedAssetURL = secondaryLink + assetID + "?access_token=ACCESS_TOKEN_PLACEHOLDER";
                        //connect
                        URL assetUrlToRequest = new URL(intermedAssetURL);
                        assetUrlConnection = (HttpURLConnection) assetUrlToRequest.openConnection();
                        assetUrlConnection.setConnectTimeout(7000);
                        // Each asset response is read fully and closed before the next request;
                        // assetUrlConnection holds only the most recent connection object for the
                        // finally block.
                        InputStream assetinstr = assetUrlConnection.getInputStream();
                        reader = new BufferedReader(new InputStreamReader(assetinstr,"UTF-8"),8);
                        StringBuilder assetSB = new StringBuilder();
                        while( (strCurrentLine = reader.readLine()) != null ){
                            assetSB.append(strCurrentLine).append("\n");
                        }
                        assetinstr.close();
                        reader.close();
                        String assetJSONString = assetSB.toString();
                        JSONObject assetJSONObject = new JSONObject(assetJSONString);
                        JSONObject assetFieldsObject = assetJSONObject.getJSONObject("fields");
                        JSONObject assetFileObject = assetFieldsObject.getJSONObject("file");
                        String assetTitle = assetFileObject.getString("fileName");
                        String finalAssetURL = "https:" + assetFileObject.getString("url");
                        // Duplicate fileName values overwrite earlier entries, and an asset named
                        // "Video.mp4" would replace the video link.
                        assetMap.put(assetTitle, finalAssetURL);
                    }

                    break;
                }
            }

        } catch (Exception e) { e.getMessage(); assetMap = null; } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
            if (assetUrlConnection != null)
                assetUrlConnection.disconnect();
        }

        // A non-null result always contains at least the "Video.mp4" key.
        return assetMap;

    }

}
