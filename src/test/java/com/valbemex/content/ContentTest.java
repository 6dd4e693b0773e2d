/*
 * Runs the Content and Video plugins against a local ContentServer that serves a temporary copy of
 * the sample folder, so each test can change, add or delete what is served. Each test gets a new
 * copy, server and Device; call sends one action with the JSON arguments built by args and returns
 * the first answer. isApplicationRetired is called before syncing whenever entries.json changes,
 * since the sync relies on the asset map that this call loads. Files stored by the sync are read
 * from the app's files folder, and the video from the hidden folder under the external files
 * folder.
 */
package com.valbemex.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.VideoView;

import com.priveren.tcs.trulicityde.Device;
import com.priveren.tcs.trulicityde.R;
import com.valbemex.video.VideoPlayActivity;

import contentservice.ContentServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    private Path folder;
    private ContentServer server;
    private Device device;

    @Before
    public void serveTheSample() throws Exception {
        // Tests edit the copy, so the sample folder stays as it is.
        folder = Files.createTempDirectory("content");
        for (File file : new File("stubs/content-service/sample").listFiles()) {
            Files.copy(file.toPath(), folder.resolve(file.getName()));
        }
        server = new ContentServer(0, folder, Paths.get("target/stub-keystore.p12"));
        // A new process starts without the asset map.
        Content.assetMap = null;
        device = Device.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String args(String version) throws Exception {
        // The plugin gets a JSON array holding one string, the object's own JSON text, e.g.
        // ["{\"url\":\"…/entries\",…}"].
        JSONObject args = new JSONObject().put("url", server.base() + "/entries")
                .put("contentUrl", server.base() + "/assets/").put("version", version).put("msg", "Downloading content");
        return new JSONArray().put(args.toString()).toString();
    }

    private Device.Answer call(String action, String version) throws Exception {
        List<Device.Answer> answers = device.answersTo(device.exec("Content", action, args(version)));
        // Takes the first answer; a call that sends none throws IndexOutOfBoundsException here.
        return answers.get(0);
    }

    private void disconnect() {
        ConnectivityManager connectivity = (ConnectivityManager) device.application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the calls that follow take their offline path.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    private void serve(String name, String text) throws Exception {
        Files.write(folder.resolve(name), text.getBytes(StandardCharsets.UTF_8));
    }

    private String stored(String name) throws Exception {
        return new String(Files.readAllBytes(new File(device.activity.getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void isApplicationRetiredReadsTheServedSettings() throws Exception {
        // The sample settings do not retire the app.
        assertEquals("false", call("isApplicationRetired", "3").message);
        serve("app_settings.json", "{\"settings\":{\"retire\":{\"retire\":\"1\"}}}");
        assertEquals("true", call("isApplicationRetired", "3").message);

        // An asset record that can't be read leaves no asset map, and the check fails.
        Files.delete(folder.resolve("faq.html"));
        assertEquals(PluginResult.Status.ERROR, call("isApplicationRetired", "3").status);

        disconnect();
        Device.Answer offline = call("isApplicationRetired", "3");
        assertEquals(PluginResult.Status.ERROR, offline.status);
        assertEquals("2107", offline.message);
    }

    @Test
    public void isUpdateAvailableComparesTheServedManifestVersion() throws Exception {
        // The served manifest is version 3: version 2 is told an update is there, version 3 is
        // not.
        assertEquals("true", call("isUpdateAvailable", "2").message);
        assertEquals("false", call("isUpdateAvailable", "3").message);

        disconnect();
        Device.Answer offline = call("isUpdateAvailable", "2");
        assertEquals(PluginResult.Status.ERROR, offline.status);
        // Offline, the answer is ERROR with "false".
        assertEquals("false", offline.message);
    }

    @Test
    public void downloadVideoAsksForStorageAndDownloadsTheVideoWithTheWheelShowing() throws Exception {
        assertEquals("success", call("downloadVideo", "3").message);
        // The request comes from the first downloadVideo call, which the user grants.
        assertTrue(device.log.contains("app asks for android.permission.WRITE_EXTERNAL_STORAGE; user grants"));
        // The screen that was started shows the wheel and the msg from args.
        assertTrue(device.log.contains("it shows ProgressWheel, \"Downloading content\""));
        File video = new File(device.activity.getExternalFilesDir(null), ".Valbemex/Video.mp4");
        assertEquals(new String(Files.readAllBytes(folder.resolve("Video.mp4"))), new String(Files.readAllBytes(video.toPath())));
        // The served manifest is stored along with the video.
        assertEquals(stored("manifest.json"), new String(Files.readAllBytes(folder.resolve("manifest.json"))));
    }

    @Test
    public void downloadVideoRefusesWithoutPermissionAndAnswersProblemWhenTheVideoIsNotServed() throws Exception {
        device.grantPermissions = false;
        assertEquals(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION, call("downloadVideo", "3").status);

        device.grantPermissions = true;
        // With the video no longer served, the download answers ERROR "Problem" and leaves no
        // video on the device.
        Files.delete(folder.resolve("Video.mp4"));
        Device.Answer failed = call("downloadVideo", "3");
        assertEquals(PluginResult.Status.ERROR, failed.status);
        assertEquals("Problem", failed.message);
        assertFalse(ContentManager.isVideoAvailableOnDevice(device.activity));
    }

    @Test
    public void startDownloadingSyncsTheManifestsFilesFetchingOnlyChangedOnesAndPruning() throws Exception {
        assertEquals("true", call("isUpdateAvailable", "2").message);
        // startDownloading answers the manifest version it synced and stores it under
        // ManifestVersion.
        assertEquals("3", call("startDownloading", "3").message);
        assertEquals(new String(Files.readAllBytes(folder.resolve("faq.html"))), stored("faq.html"));
        assertEquals("3", device.activity.getSharedPreferences("ValbeMexSharedPreference", 0).getString("ManifestVersion", null));

        // Unchanged: nothing is fetched again.
        new File(device.activity.getFilesDir(), "faq.html").setLastModified(1000);
        assertEquals("3", call("startDownloading", "3").message);
        assertEquals(1000, new File(device.activity.getFilesDir(), "faq.html").lastModified());

        // The first file changes, faq.html is dropped and news.html is new.
        serve("dosing-guide.html", "New guide");
        serve("news.html", "News");
        serve("manifest.json", "{\"manifest\":{\"version\":\"4\",\"files\":["
                + "{\"name\":\"dosing-guide.html\",\"checksum\":\"changed\",\"size\":9},"
                + "{\"name\":\"news.html\",\"checksum\":\"n1\",\"size\":4}]}}");
        // entries.json now names news.html where it named faq.html.
        serve("entries.json", new String(Files.readAllBytes(folder.resolve("entries.json")), StandardCharsets.UTF_8)
                .replace("{\"sys\":{\"id\":\"faq.html\"}}", "{\"sys\":{\"id\":\"news.html\"}}"));
        // Reloads the asset map from the changed entries before the sync.
        assertEquals("false", call("isApplicationRetired", "3").message);
        assertEquals("4", call("startDownloading", "3").message);
        assertEquals("New guide", stored("dosing-guide.html"));
        assertEquals("News", stored("news.html"));
        // A file missing from the new manifest is deleted.
        assertFalse(new File(device.activity.getFilesDir(), "faq.html").exists());
    }

    @Test
    public void startDownloadingFetchesAVideoOnceAndTakesFilesAddedInFront() throws Exception {
        call("isApplicationRetired", "3");
        assertEquals("3", call("startDownloading", "3").message);

        serve("news.html", "News");
        // Video.mp4 and news.html are placed ahead of the two files of the sample.
        serve("manifest.json", "{\"manifest\":{\"version\":\"4\",\"files\":["
                + "{\"name\":\"Video.mp4\",\"checksum\":\"v1\",\"size\":" + Files.size(folder.resolve("Video.mp4")) + "},"
                + "{\"name\":\"news.html\",\"checksum\":\"n1\",\"size\":4},"
                + "{\"name\":\"dosing-guide.html\",\"checksum\":\"e069a2e35943c606c4b50d3a83b58385\",\"size\":76},"
                + "{\"name\":\"faq.html\",\"checksum\":\"8bef7570005ddc02418f01fff1fab7a8\",\"size\":62}]}}");
        serve("entries.json", new String(Files.readAllBytes(folder.resolve("entries.json")), StandardCharsets.UTF_8)
                .replace("{\"sys\":{\"id\":\"faq.html\"}}", "{\"sys\":{\"id\":\"faq.html\"}},{\"sys\":{\"id\":\"news.html\"}}"));
        call("isApplicationRetired", "3");
        assertEquals("4", call("startDownloading", "3").message);
        assertEquals("News", stored("news.html"));

        // The video is stored outside the files folder, and found there.
        File video = new File(device.activity.getExternalFilesDir(null), ".Valbemex/Video.mp4");
        // The video lies outside the files folder; an unchanged time after the next sync shows it
        // was found there and not fetched again.
        video.setLastModified(1000);
        assertEquals("4", call("startDownloading", "3").message);
        assertEquals(1000, video.lastModified());
    }

    @Test
    public void startDownloadingAfterADeniedVideoDownloadSyncsTheManifestOnceGranted() throws Exception {
        device.grantPermissions = false;
        call("downloadVideo", "3");
        device.grantPermissions = true;
        // A sync after a refused video download still stores the served version 3.
        assertEquals("3", call("startDownloading", "3").message);
    }

    @Test
    public void startDownloadingKeepsTheOldManifestWhenAFileFails() throws Exception {
        call("isApplicationRetired", "3");
        assertEquals("3", call("startDownloading", "3").message);
        Files.delete(folder.resolve("faq.html"));
        // Version 5 needs faq.html, which is no longer served.
        serve("manifest.json", "{\"manifest\":{\"version\":\"5\",\"files\":[{\"name\":\"faq.html\",\"checksum\":\"x\",\"size\":3}]}}");

        Device.Answer failed = call("startDownloading", "3");
        assertEquals("Problem", failed.message);
        // The stored manifest stays at version 3 when a file fails.
        assertTrue(stored("manifest.json").contains("\"version\":\"3\""));
    }

    @Test
    public void showVideoforFilePlaysTheDownloadedVideoOnlyOnceThereIsOne() throws Exception {
        List<Device.Answer> before = device.answersTo(device.exec("Video", "showVideoforFile", "[]"));
        // Before any download there is no video to play, and the call answers ERROR.
        assertEquals(PluginResult.Status.ERROR, before.get(0).status);

        call("downloadVideo", "3");
        assertEquals(PluginResult.Status.OK, device.answersTo(device.exec("Video", "showVideoforFile", "[]")).get(0).status);
        assertEquals(VideoPlayActivity.class.getName(), device.started.get(device.started.size() - 1).getComponent().getClassName());
        // Built on its own to check the path it plays and that it finishes when the video ends.
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
        VideoView view = player.findViewById(R.id.videoView);
        assertEquals(new File(player.getExternalFilesDir(null), ".Valbemex/Video.mp4").getPath(), shadowOf(view).getVideoPath());
        // Called with null, as Device.endVideo does.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }
}
