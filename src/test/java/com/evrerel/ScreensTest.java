/*
 * Tests the two native screens that HaifuriModule opens; setup starts the registered app and takes
 * the module from a React context. The frame picker's web view follows link rules. A haifuri
 * camera link returns the frame URL and orientation to the JS callback, an error page offers
 * reload, and other links open in another app. A long-pressed image is saved under DCIM/Haifuri.
 * The photo screen shows the decoded image and saves it to the same folder only when the storage
 * permission is granted.
 */
package com.evrerel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.evrerel.standin.StandInBridge;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static final String FRAMES = "https://app.studio.example/frames/";
    private static final String FRAME = "https://app.studio.example/frames/a.png";

    /**
     * The folder that both screens save into; the tests read it directly to see what was written.
     */
    private final File haifuri = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Haifuri");
    private MainActivity main;
    private ReactApplicationContext context;
    private HaifuriModule module;

    @Before
    public void startAppWithItsModule() throws Exception {
        main = AppHost.startRegisteredApp();
        context = AppHost.reactContext(main, HaifuriReactPackage.class);
        module = context.getNativeModule(HaifuriModule.class);
    }

    private SelectFrameActivity openSelectFrame(StandInBridge bridge) {
        module.openSelectFrame(FRAMES, bridge.callback());
        // openSelectFrame must use startActivityForResult with REQUEST_SELECT_FRAME, or the result
        // would never be routed back to the module.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(HaifuriModule.REQUEST_SELECT_FRAME, started.requestCode);
        return Robolectric.buildActivity(SelectFrameActivity.class, started.intent).setup().get();
    }

    @Test
    public void chosenFrameReturnsToJs() {
        StandInBridge bridge = StandInBridge.of(context);
        SelectFrameActivity screen = openSelectFrame(bridge);
        WebView web = screen.findViewById(R.id.activity_select_frame_webView);
        assertEquals(FRAMES, shadowOf(web).getLastLoadedUrl());
        String gcmId = main.getSharedPreferences("Haifuri", Context.MODE_PRIVATE).getString("gcmId", null);
        // The user agent ends with the stored GCM id as deviceToken, followed by ANXAPP/1.
        assertTrue(web.getSettings().getUserAgentString().endsWith("deviceToken/" + gcmId + " ANXAPP/1"));

        // The orientation sits between camera/ and the parentheses, and the frame URL sits inside
        // them; here that gives portrait and FRAME.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "haifuri://camera/portrait/(" + FRAME + ")");
        assertTrue(screen.isFinishing());
        // ReactActivity hands activity results to the React context's listeners.
        context.onActivityResult(HaifuriModule.REQUEST_SELECT_FRAME,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        // The callback's arguments reach JS in the order the module passes them: the frame URL
        // first, then the orientation.
        assertArrayEquals(new Object[] {"callback", FRAME, "portrait"}, bridge.sentToJs.get(0));
    }

    @Test
    public void selectFrameLinkRules() {
        SelectFrameActivity screen = openSelectFrame(StandInBridge.of(context));
        WebView web = screen.findViewById(R.id.activity_select_frame_webView);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A host lookup failure swaps in the bundled error page, and the reload link then loads
        // the frames page again.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", FRAMES);
        assertEquals("file:///android_asset/error/error.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "native://reload"));
        assertEquals(FRAMES, shadowOf(web).getLastLoadedUrl());

        // A PDF under the frames path still leaves the app through an ACTION_VIEW intent.
        client.shouldOverrideUrlLoading(web, FRAMES + "guide.pdf");
        Intent outside = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(FRAMES + "guide.pdf", outside.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://elsewhere.example/"));
        // With checkActivities on, starting an activity that nothing can handle throws. The
        // unknown-scheme link therefore checks that such a failure neither crashes the screen nor
        // closes it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(web, "unknown-scheme://guide.pdf");
        assertFalse(screen.isFinishing());

        // The frame URL may be on any host, and landscape comes back in the orientation extra.
        client.shouldOverrideUrlLoading(web, "haifuri://camera/landscape/(https://cdn.example/f/b.png)");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("https://cdn.example/f/b.png", shadowOf(screen).getResultIntent().getStringExtra("frameUrl"));
        assertEquals("landscape", shadowOf(screen).getResultIntent().getStringExtra("orientation"));
    }

    @Test
    public void longPressOnAFrameImageSavesIt() throws Exception {
        // The permission is granted first, because without it a save only asks for the permission,
        // as the photo test below shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SelectFrameActivity screen = openSelectFrame(StandInBridge.of(context));
        File saved = new File(haifuri, "frame.png");

        String cookie = AppHost.longPressAndSaveImage(screen.findViewById(R.id.activity_select_frame_webView), "frame.png",
                () -> ShadowAlertDialog.getLatestAlertDialog() != null && "保存が完了しました".equals(
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        // The download sent the cookie that the web view's cookie store holds for the server.
        assertEquals("session=abc", cookie);
        assertTrue(saved.length() > 0);
        // The saved file is handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
    }

    private CameraResultActivity openCameraResult() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // Goes through the module as JS would: base64 goes in, the private file is written, and
        // CameraResultActivity is started.
        module.openCameraResult(Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT));
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(CameraResultActivity.class, started).setup().get();
    }

    @Test
    public void photoIsShownAndSavedUnderDcim() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraResultActivity screen = openCameraResult();
        ImageView image = screen.findViewById(R.id.activity_camera_result_imageView);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The 6x4 JPEG is shown at its own size.
        assertEquals(6, shown.getWidth());
        assertEquals(4, shown.getHeight());

        screen.findViewById(R.id.activity_camera_result_save_button).performClick();
        File[] saved = haifuri.listFiles();
        assertEquals(1, saved.length);
        // The name is haifuri_, eight digits, an underscore, six digits and .jpg; the assertion
        // message shows the actual name if it differs.
        assertTrue(saved[0].getName(), saved[0].getName().matches("haifuri_\\d{8}_\\d{6}\\.jpg"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
        assertEquals("保存が完了しました", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        screen.findViewById(R.id.activity_camera_result_back_button).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void savingAPhotoWithoutThePermissionAsksAndSavesNothing() throws Exception {
        CameraResultActivity screen = openCameraResult();

        screen.findViewById(R.id.activity_camera_result_save_button).performClick();

        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // listFiles gives null because the folder does not exist, so no file was written and no
        // Haifuri folder was made either.
        assertNull(haifuri.listFiles());
    }
}
