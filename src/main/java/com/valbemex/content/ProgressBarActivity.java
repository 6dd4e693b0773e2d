/*
 * Shows a full-screen progress wheel while content files listed in a JSON manifest are downloaded,
 * then finishes with RESULT_OK or RESULT_CANCELED. onCreate reads the intent extras and starts one
 * of two AsyncTasks. FileDownloadTask compares the remote manifest with the stored manifest.json
 * and fetches only new or changed files. VideoDownloadTask fetches Video.mp4 and then the
 * manifest. Both tasks share the activity's fields: progress kept as 0–360 degrees and shown as a
 * percentage, an interrupted flag set on any exception, and the "VideoCompletionState" preference,
 * which is cleared before work starts and set true only on success.
 */
package com.valbemex.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.priveren.tcs.trulicityde.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressBarActivity extends Activity {

    /**
     * Only one of the two tasks is created per activity, chosen by the "OnlyVideo" extra; the
     * other field stays null.
     */
    FileDownloadTask fileDownloadTask = null;
    VideoDownloadTask videoDownloadTask = null;
    ProgressWheel progressWheel;
    boolean isOnlyDownloadVideo = false;
    /**
     * The last percentage shown. FileDownloadTask's onPostExecute reads it to decide success, and
     * it stays 0 when no bytes were written.
     */
    int progressInPercentage = 0;
    /**
     * Denominator for progress. It holds the manifest sizes of queued non-.mp4 files plus the
     * server-reported lengths of queued .mp4 files. Zero means nothing was queued. It is never
     * reset, which works because each activity runs only one task.
     */
    long totalContentLength = 0;
    /**
     * Written on the background thread when an exception is caught and read on the UI thread in
     * onPostExecute. onPreExecute resets it before each run.
     */
    boolean isDownloadInterrupted = false;
    /**
     * Shown in the text view while downloading and as a toast when back is pressed.
     */
    String downloadMessage = null;

    /**
     * Maps manifest file names to their download URLs. A name missing from the map gives a null
     * URL string, and the URL constructor then throws, which ends the run as interrupted.
     */
    HashMap<String, String> assetMap = null;

    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.progress_bar_activity_view);
        progressWheel = findViewById(R.id.progressBarDownload);
        textView=findViewById(R.id.textView1);

        Intent intent = getIntent();
        assetMap = Content.assetMap;

        String contentURL = intent.getStringExtra("ContentURL");
        isOnlyDownloadVideo = intent.getBooleanExtra("OnlyVideo", false);
        downloadMessage=intent.getStringExtra("DownloadMessage");

        // Without the "OnlyVideo" extra, the manifest-driven sync runs; with it, only the video
        // and manifest are fetched.
        if (!isOnlyDownloadVideo) {
            fileDownloadTask = new FileDownloadTask();
            fileDownloadTask.execute(contentURL);
        } else {
            String videoURL = intent.getStringExtra("VideoURL");
            videoDownloadTask = new VideoDownloadTask();
            // VideoDownloadTask expects the manifest URL first and the video URL second.
            videoDownloadTask.execute(contentURL, videoURL);
        }
    }

    /**
     * super is not called, so the back key cannot close the screen mid-download; it only repeats
     * the message.
     */
    @Override public void onBackPressed() {
        Toast.makeText(ProgressBarActivity.this, downloadMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Syncs local files with a remote manifest. The manifest is parsed, each entry is checked
     * against disk and the stored manifest, the sizes of what must be fetched are summed, the
     * files are written, and the new manifest is saved last.
     */
    class FileDownloadTask extends AsyncTask<String, Integer, Void> {
        /**
         * Set only after the new manifest is saved, so it stays null on an interrupted run; it is
         * stored in preferences only on success.
         */
        String manifestVersion;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //reset isDownloadInterrupted on every start
            isDownloadInterrupted = false;

            // store the video completion state
            SharedPreferences sharedPreferences = getSharedPreferences("ValbeMexSharedPreference",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor= sharedPreferences.edit();
            editor.putBoolean("VideoCompletionState",false);
            editor.apply();

            //setText
            textView.setText(downloadMessage);

            progressWheel.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            URL contentUrl = null;
            URL fileUrl = null;

            HttpURLConnection lengthConnection = null;
            HttpURLConnection fileConnection = null;
            HttpURLConnection urlConnection = null;

            try {
                // updatedFileNames holds the queued files whose checksum changed, so the write
                // loop may overwrite them even though they exist on disk.
                boolean updateFile = false;
                ArrayList<String> fileNamesNeedToDownload = new ArrayList<>();
                ArrayList<String> updatedFileNames = new ArrayList<>();

                //READ Manifest file
                contentUrl = new URL(params[0]);

                // Open a connection on the URL we want to download
                urlConnection = (HttpURLConnection) contentUrl.openConnection();
                // Only the connect phase is bounded at 10 seconds; reads have no timeout set here.
                urlConnection.setConnectTimeout(10000);

                //Reading total content file
                InputStream instr = (InputStream) urlConnection.getContent();
                // UTF-8, as the asset records are read, so names match the asset map's keys.
                BufferedReader reader = new BufferedReader(new InputStreamReader(instr, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                instr.close();
                reader.close();
                String jsonString = sb.toString();

                // A malformed manifest throws a JSONException, which the outer catch turns into an
                // interrupted run.
                JSONObject jsonManifest = new JSONObject(jsonString);


                //creating storage directory
                String storagePath = getExternalFilesDir(null).toString();
                // getExternalFilesDir returns null when shared storage is unavailable; toString
                // then throws, and the run ends as interrupted.
                File storageDir = new File(storagePath + "/." + getResources().getString(R.string.app_name));
                if (!storageDir.exists()) {
                    storageDir.mkdir();
                }
                // Create .nomedia file to stop content from appearing in Gallery
                File noMediaFile = new File(storageDir, ".nomedia");
                if (!noMediaFile.exists()) {
                    noMediaFile.createNewFile();
                }

                //Let's create directory in internal storage
                File downloadDir = new File(getFilesDir().getPath());
                if (!downloadDir.exists()) {
                    downloadDir.mkdir();
                }

                File manifestFile = new File(downloadDir, "manifest.json");
                // The expected shape is {"manifest": {"version": ..., "files": [{"name",
                // "checksum", "size"}, ...]}}.
                JSONArray files = jsonManifest.getJSONObject("manifest").getJSONArray("files");
                String manifestUrl = params[0];
                // Captured before any writes. If there is no stored manifest, every entry is
                // queued whatever is already on disk.
                boolean manifestExists = manifestFile.exists();

                JSONObject oldManifest = null;
                try {
                    // The stored file holds the whole downloaded document, so asking for
                    // "manifest" yields the inner object that has "files" directly. If that member
                    // were an array, the cast throws and oldManifest stays null.
                    oldManifest = (JSONObject) getJSONObjectFromFile(getFilesDir().getPath(), "manifest.json", "manifest");
                } catch (Exception e) {
                    e.getMessage();
                }
                JSONArray oldFiles = null;
                if (oldManifest != null) {
                    oldFiles = oldManifest.getJSONArray("files");
                }

                //Checking new files and files that need to update
                for (int i = 0; i < files.length(); i++) {
                    updateFile = false;

                    String fileName = files.getJSONObject(i).getString("name");
                    String checksum = files.getJSONObject(i).getString("checksum");

                    // .mp4 files are looked for where they are stored, in the external folder.
                    File currentFile = new File(fileName.endsWith(".mp4") ? storageDir : downloadDir, fileName);

                    // For example, with a stored manifest, a missing "a.json" of size 2048 is
                    // queued and adds 2048 to the total, while a missing "b.mp4" is queued and
                    // adds nothing yet.
                    if (!currentFile.exists() || !manifestExists) {
                        fileNamesNeedToDownload.add(fileName);

                        // .mp4 sizes are not taken from the manifest; their length is asked of the
                        // server in the next loop.
                        if (!fileName.endsWith(".mp4"))
                            totalContentLength = totalContentLength + files.getJSONObject(i).getLong("size");
                    } else {

                        // A partial video is fetched again. For example, 40 MB on disk against 120
                        // MB in the manifest queues Video.mp4 regardless of checksums.
                        if(fileName.equals("Video.mp4")){
                            long videoFileSizeOnDevice = currentFile.length();
                            long videoFileSizeOnManifest = files.getJSONObject(i).getLong("size");

                            if(videoFileSizeOnDevice < videoFileSizeOnManifest){
                                fileNamesNeedToDownload.add(fileName);
                            }

                        }

                        // The stored entry at the same index is tried first. If the names differ
                        // there, or the stored list has no entry there, the file is looked up by
                        // name instead.
                        if (oldManifest != null) {
                            JSONObject oldFile = oldFiles.optJSONObject(i);
                            String oldFilename = oldFile == null ? "" : oldFile.getString("name");
                            if (oldFilename.equals(fileName)) {
                                String oldChecksum = oldFile.getString("checksum");
                                if (!oldChecksum.equals(checksum)) {
                                    updateFile = true;
                                    fileNamesNeedToDownload.add(fileName);
                                    if (!fileName.endsWith(".mp4"))
                                        totalContentLength = totalContentLength + files.getJSONObject(i).getLong("size");
                                }
                            } else {
                                // The lookup returns false when the name is absent from the stored
                                // list, so a file present on disk but new to the stored manifest
                                // is kept as is.
                                updateFile = compareChecksumByFileName(oldFiles, fileName, checksum);
                                if (updateFile) {
                                    fileNamesNeedToDownload.add(fileName);
                                    if (!fileName.endsWith(".mp4"))
                                        totalContentLength = totalContentLength + files.getJSONObject(i).getLong("size");
                                }
                            }
                        }
                    }
                    if (updateFile)
                        updatedFileNames.add(fileName);
                }

                //Getting total content length
                for (int i = 0; i < fileNamesNeedToDownload.size(); i++) {
                    String fileName = fileNamesNeedToDownload.get(i);
                    String fileURL = assetMap.get(fileName);
                    fileUrl = new URL(fileURL);
                    lengthConnection = (HttpURLConnection) fileUrl.openConnection();
                    if (fileName.endsWith(".mp4"))
                        totalContentLength += lengthConnection.getContentLength();
                    lengthConnection.disconnect();
                }


                // Counts bytes across every queued file, so the wheel shows overall progress
                // rather than per-file progress.
                long totaDownloadedContent = 0;
                for (int i = 0; i < fileNamesNeedToDownload.size(); i++) {
                    String fileName = fileNamesNeedToDownload.get(i);
                    String fileURL = assetMap.get(fileName);
                    fileUrl = new URL(fileURL);
                    fileConnection = (HttpURLConnection) fileUrl.openConnection();

                    // fileConnection is replaced on each pass, so the finally block disconnects
                    // only the last one.
                    instr = (InputStream) fileConnection.getContent();
                    File currentFile;
                    if (fileName.endsWith(".mp4")) {
                        currentFile = new File(storageDir, fileName);
                        // A name that resolves outside the target folder, for example one
                        // containing "..", throws. That ends the whole run as interrupted and
                        // leaves the earlier manifest on disk.
                        if (!isInsideDirectory(storageDir, currentFile)) {
                            throw new IOException("Invalid file name: " + fileName);
                        }
                    } else {
                        currentFile = new File(downloadDir, fileName);
                        if (!isInsideDirectory(downloadDir, currentFile)) {
                            throw new IOException("Invalid file name: " + fileName);
                        }
                    }

                    // A file already on disk is rewritten only if its checksum changed, if no stored
                    // manifest was read, or if it is Video.mp4.
                    if (instr != null &&
                            (!currentFile.exists() ||
                                    updatedFileNames.contains(fileName) ||
                                    oldManifest == null ||
                                    currentFile.getName().equals("Video.mp4"))) {

                        // FileOutputStream truncates an existing file, so a changed file is
                        // replaced entirely rather than appended to.
                        OutputStream fos = new FileOutputStream(currentFile);
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = instr.read(buffer)) != -1) {
                            fos.write(buffer, 0, read);

                            //Publish progress to the UI thread
                            totaDownloadedContent = totaDownloadedContent + read;
                            // For example, with 2,000,000 bytes in total and 500,000 written, this
                            // gives 0.25 × 360 = 90 degrees, shown as 25%.
                            int downloadProgress = (int) (((float) totaDownloadedContent / totalContentLength) * 360.0);
                            publishProgress(downloadProgress);
                        }

                        //Close the 'instr'
                        instr.close();
                        fos.close();
                    }
                }

                // The manifest is saved only after every file was written, so an interrupted run
                // leaves the old manifest for the next comparison. On later runs, files dropped
                // from the new manifest are removed before it is overwritten.
                if (!manifestFile.exists()) {
                    downloadDir.mkdir();
                    manifestFile.createNewFile();
                } else {
                    deleteUnusedFiles(oldManifest, jsonManifest);
                }
                FileOutputStream fos = new FileOutputStream(manifestFile);
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                fos.write(jsonManifest.toString().getBytes());
                fos.close();
                manifestVersion = jsonManifest.getJSONObject("manifest").getString("version");
            } catch (Exception e) {
                // The exception detail is discarded; callers see only the interrupted flag and
                // RESULT_CANCELED.
                String ex = e.getMessage();
                isDownloadInterrupted = true;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (lengthConnection != null) {
                    lengthConnection.disconnect();
                }
                if (fileConnection != null) {
                    fileConnection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressWheel.setProgress(values[0]);

            int progress = values[0];
            progressInPercentage = (int) (((double) progress / 360) * 100);
            progressWheel.setText((progressInPercentage)+"%");
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // download is completed (progress = 100%)
            // or file download is not executed because file is already exists locally (totalContentLength == 0)

            if (!isDownloadInterrupted && (progressInPercentage >= 100 || totalContentLength == 0)) {
                textView.setText("");
                progressWheel.setText("100%");
                progressWheel.setVisibility(View.GONE);

                // store manifest version in shared preferences
                SharedPreferences sharedPreferences = getSharedPreferences("ValbeMexSharedPreference",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor= sharedPreferences.edit();
                editor.putString("ManifestVersion",manifestVersion);
                editor.putBoolean("VideoCompletionState",true);
                editor.apply();

                // The result reaches the activity that started this one for a result once finish
                // runs below.
                setResult(RESULT_OK);
            }

            // download is interrupted
            else {
                // store the video completion state
                SharedPreferences sharedPreferences = getSharedPreferences("ValbeMexSharedPreference",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor= sharedPreferences.edit();
                editor.putBoolean("VideoCompletionState",false);
                editor.apply();

                //setText
                textView.setText("");
                // The text is set just before the wheel is hidden, so it is not visible on this
                // path.
                progressWheel.setText("100%");
                progressWheel.setVisibility(View.GONE);

                setResult(RESULT_CANCELED);
            }
            // Both branches end the activity; nothing is retried here.
            finish();
        }
    }

    /**
     * Removes files in internal storage whose names appear in the stored manifest but not in the
     * new one. oldManifest is the inner object holding "files", while newManifest is the whole
     * downloaded document, hence the extra "manifest" step. Only the internal folder is searched,
     * so .mp4 files in the external folder are never removed by this method. A JSON error stops
     * the scan silently, and files not yet checked are kept.
     */
    private void deleteUnusedFiles(JSONObject oldManifest, JSONObject newManifest) {
        try {
            File storageDir = new File(getFilesDir().getPath());
            if (storageDir.exists()) {
                if (oldManifest != null && newManifest != null) {
                    JSONArray oldFiles = oldManifest.getJSONArray("files");
                    JSONArray newFiles = newManifest.getJSONObject("manifest").getJSONArray("files");
                    for (int i = 0; i < oldFiles.length(); i++) {
                        File currentFile = new File(storageDir, ((JSONObject) oldFiles.get(i)).getString("name"));
                        boolean fileFound = false;
                        for (int j = 0; j < newFiles.length(); j++) {
                            if (((JSONObject) newFiles.get(j)).getString("name").equals(((JSONObject) oldFiles.get(i)).getString("name"))) {
                                fileFound = true;
                                break;
                            }
                        }
                        // Names that resolve outside the folder are skipped instead of deleted.
                        if (!fileFound && isInsideDirectory(storageDir, currentFile)) {
                            currentFile.delete();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
     * keeps a sibling such as "/data/files2" from matching "/data/files". The folder itself does
     * not count as inside it, and an IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns true only when an entry with this name exists and its checksum differs. The first
     * matching entry decides. An absent name gives false, and malformed entries are skipped.
     */
    private boolean compareChecksumByFileName(JSONArray oldFiles, String fileName, String checksum) {
        for (int i = 0; i < oldFiles.length(); i++) {
            try {
                JSONObject tmp = oldFiles.getJSONObject(i);
                if (tmp.getString("name").equals(fileName)) {
                    String oldChecksum = tmp.getString("checksum");
                    return !oldChecksum.equals(checksum);
                }
            } catch (JSONException e) {
                e.getMessage();
            }
        }
        return false;
    }

    /**
     * Reads a JSON file and returns null if it is missing. The lines are joined without separators
     * and decoded in the default charset. For an object with objName given, it returns that member
     * as a JSONArray or a JSONObject; if the member is absent, getJSONObject throws and the whole
     * object is returned instead. Text that is not an object is tried as an array, and null is
     * returned if that also fails.
     */
    public Object getJSONObjectFromFile(String filePath, String fileName, String objName) {
        BufferedReader reader = null;
        InputStream is = null;
        JSONObject jObjects = null, jObjNeeded = null;
        JSONArray jsonArray = null;
        try {
            File storageDir = new File(filePath, fileName);
            if (!storageDir.exists())
                return null;
            else {
                is = new FileInputStream(storageDir);
                reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                String json = sb.toString();
                try {
                    jObjects = new JSONObject(json);
                } catch (Exception e) {
                    String ex = e.getMessage();
                }
                if (jObjects != null) {
                    if (objName != null) {
                        try {
                            // optJSONArray returns null for a missing member or one that is not an
                            // array, so the object branch is tried next.
                            return jObjects.optJSONArray(objName) != null ? jObjects.getJSONArray(objName) : jObjects.getJSONObject(objName);
                        } catch (JSONException e) {
                            String s = e.getMessage();
                        }
                    }
                    return jObjects;
                } else {
                    try {
                        jsonArray = new JSONArray(json);
                        return jsonArray;
                    } catch (JSONException e) {
                        String s = e.getMessage();
                        return jObjNeeded;
                    }

                }
            }
        } catch (Exception e) {
            String exp = e.getMessage();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                String s = e.getMessage();
            }
        }

        return null;
    }

    /**
     * Fetches Video.mp4 into the external folder and then copies the manifest to internal storage
     * unparsed, with no checksum comparison. Progress counts both downloads against the video's
     * length alone, so manifest bytes keep adding to it.
     */
    class VideoDownloadTask extends AsyncTask<String, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //reset isDownloadInterrupted on every start
            isDownloadInterrupted = false;

            // store the video completion state
            SharedPreferences sharedPreferences = getSharedPreferences("ValbeMexSharedPreference",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor= sharedPreferences.edit();
            editor.putBoolean("VideoCompletionState",false);
            editor.apply();

            progressWheel.setVisibility(View.VISIBLE);
            textView.setText(downloadMessage);
        }

        @Override
        protected Void doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            HttpURLConnection manifestConnection = null;
            try {
                // get storage directory like sd card or device
                String storagePath = getExternalFilesDir(null).toString();
                File storageDir = new File(storagePath + "/." + getResources().getString(R.string.app_name));
                if (!storageDir.exists()) {
                    storageDir.mkdir();
                }
                // Create .nomedia file to stop content from appearing in Gallery
                File noMediaFile = new File(storageDir, ".nomedia");
                if (!noMediaFile.exists()) {
                    noMediaFile.createNewFile();
                }

                File downloadDir = new File(getFilesDir().getPath());
                if (!downloadDir.exists()) {
                    downloadDir.mkdir();
                }

                File videoFile = new File(storageDir, "Video.mp4");
                File manifestFile = new File(downloadDir, "manifest.json");

                URL url = new URL(params[1]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(10000);
                // getContentLength sends the request. It returns -1 when the server gives no
                // length or the length exceeds the int range.
                int totalSize = urlConnection.getContentLength();
                int totaDownloadedContent = 0;

                // For an HTTP error status, getInputStream throws, which ends the run as
                // interrupted before anything is written.
                InputStream instr = urlConnection.getInputStream();
                if (instr != null) {
                    // The video is rewritten from its first byte each time; a partial file is not
                    // resumed.
                    OutputStream fos = new FileOutputStream(videoFile);
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = instr.read(buffer)) != -1) {
                        fos.write(buffer, 0, read);

                        // Publish progress to the UI thread
                        totaDownloadedContent += read;
                        // For example, with 10,000,000 bytes in total and 2,500,000 read, this
                        // gives 90 degrees, shown as 25%.
                        int downloadProgress = (int) (((float) totaDownloadedContent / totalSize) * 360.0);

                        publishProgress(downloadProgress);
                    }

                    fos.close();
                }

                // The manifest is written as received, and FileDownloadTask later parses this copy
                // as its stored manifest.
                URL manifestFileUrl = new URL(params[0]); //manifest.json file url
                manifestConnection = (HttpURLConnection) manifestFileUrl.openConnection();
                instr = (InputStream) manifestConnection.getContent();

                if (instr != null) {
                    OutputStream fos = new FileOutputStream(manifestFile);
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = instr.read(buffer)) != -1) {
                        fos.write(buffer, 0, read);
                        // Publish progress to the UI thread
                        totaDownloadedContent += read;
                        int downloadProgress = (int) (((float) totaDownloadedContent / totalSize) * 360.0);

                        publishProgress(downloadProgress);
                    }

                    //Close the 'instr'
                    instr.close();
                    fos.close();
                }

            } catch (Exception e) {
                String ex = e.getLocalizedMessage();
                isDownloadInterrupted = true;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (manifestConnection != null) {
                    manifestConnection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Update the progress bar!
            progressWheel.setProgress(values[0]);
            int progress = values[0];
            progressInPercentage = (int) (((double) progress / 360) * 100);
            progressWheel.setText((progressInPercentage)+"%");
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Success depends only on whether an exception occurred, not on the percentage
            // reached, and no "ManifestVersion" is stored on this path.
            if (!isDownloadInterrupted) {
                // store the video completion state
                SharedPreferences sharedPreferences = getSharedPreferences("ValbeMexSharedPreference",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor= sharedPreferences.edit();
                editor.putBoolean("VideoCompletionState",true);
                editor.apply();

                progressWheel.setText("100%");
                textView.setText("");
                progressWheel.setVisibility(View.GONE);

                setResult(RESULT_OK);
            }
            else {
                // store the video completion state
                SharedPreferences sharedPreferences = getSharedPreferences("ValbeMexSharedPreference",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor= sharedPreferences.edit();
                editor.putBoolean("VideoCompletionState",false);
                editor.apply();

                //setText
                textView.setText("");
                progressWheel.setVisibility(View.GONE);

                setResult(RESULT_CANCELED);
            }

            finish();
        }
    }
}
