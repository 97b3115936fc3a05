/*
 * Tests ESBWebView as JS uses it. Setup creates the view through the package's view manager, gives
 * it view tag 7, sets its url prop and adds it to MainActivity. The tests check the user agent and
 * the navigation events sent to JS. They also check which links stay inside the view and which
 * open in another app, how reload and errors are handled, and saving a long-pressed image with and
 * without the storage permission.
 */
package com.evrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.evrerel.standin.ShadowArguments;
import com.evrerel.standin.StandInBridge;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.touch.JSResponderHandler;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    private static final String HOME = "https://app.studio.example/";

    private MainActivity main;
    private StandInBridge bridge;
    private ESBWebView webView;

    /** Creates the view through the package's view manager and sets its url prop, as React Native does. */
    @Before
    public void createViewForJs() throws Exception {
        main = AppHost.startRegisteredApp();
        ReactApplicationContext context = AppHost.reactContext(main, ESBCrosswalkWebViewPackage.class);
        bridge = StandInBridge.of(context);
        ViewManager manager = bridge.viewManagers.get(0);
        webView = (ESBWebView) manager.createView(new ThemedReactContext(context, main), new JSResponderHandler());
        // The id becomes the view tag that every navigation event carries, checked as 7 below.
        webView.setId(7);
        Map<String, Object> props = new HashMap<>();
        props.put("url", HOME);
        // updateProperties routes the url prop to ESBWebViewManager.setUrl, which calls loadPage.
        manager.updateProperties(webView, new ReactStylesDiffMap(ShadowArguments.plainMap(props)));
        main.addContentView(webView, new ViewGroup.LayoutParams(100, 100));
    }

    @Test
    public void loadsThePageWithTheDeviceTokenAndReportsNavigationToJs() throws Exception {
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        String gcmId = main.getSharedPreferences("Haifuri", Context.MODE_PRIVATE).getString("gcmId", null);
        // The leading space separates the token from the user agent text before it.
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" deviceToken/" + gcmId + " ANXAPP/1"));

        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, HOME, null);
        // waitFor runs the main looper until each event has reached the bridge.
        AppHost.waitFor(() -> bridge.sentToJs.size() == 1);
        client.onPageFinished(webView, HOME);
        AppHost.waitFor(() -> bridge.sentToJs.size() == 2);
        for (int i = 0; i < 2; i++) {
            Object[] call = bridge.sentToJs.get(i);
            assertEquals("receiveEvent", call[0]);
            assertEquals(7, call[1]);
            assertEquals(ESBNavigationStateChangeEvent.EVENT_NAME, call[2]);
            ReadableMap data = (ReadableMap) call[3];
            assertEquals(HOME, data.getString("url"));
            // Call 0 comes from onPageStarted with loading true, and call 1 comes from
            // onPageFinished with loading false.
            assertEquals(i == 0, data.getBoolean("loading"));
            assertFalse(data.getBoolean("canGoBack"));
        }
    }

    @Test
    public void whiteListedLinksStayInsideAndOthersOpenOutside() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Links to another host, and PDF or ZIP files even on the app's own host, are handed to
        // ACTION_VIEW and return true.
        for (String outside : new String[] {"https://elsewhere.example/", HOME + "guide.pdf", HOME + "pack.zip"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, outside));
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(outside, view.getDataString());
        }
        // The embed URL, a bundled asset and a page on the app's host return false, so the web
        // view loads them itself and no activity starts.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.youtube.com/embed/abc"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/error2.html"));
        assertFalse(client.shouldOverrideUrlLoading(webView, HOME + "news/2"));
        assertNull(shadowOf(main).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(webView, "native://reload"));
        // Reload goes to the last URL that was let through, news/2, not to the url prop.
        assertEquals(HOME + "news/2", shadowOf(webView).getLastLoadedUrl());

        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", HOME);
        // The error page here is error2.html, not the frame picker's error/error.html.
        assertEquals("file:///android_asset/error2.html", shadowOf(webView).getLastLoadedUrl());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Even when no app handles the scheme, the link is still reported as handled and nothing
        // throws.
        assertTrue(client.shouldOverrideUrlLoading(webView, "unknown-scheme://open"));
    }

    @Test
    public void longPressOnAnImageSavesItUnderDcim() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Haifuri/pic.png");

        String cookie = AppHost.longPressAndSaveImage(webView, "pic.png", saved::exists);

        assertEquals("session=abc", cookie);
        assertTrue(saved.length() > 0);
        // Exactly one path went to the media scanner: the saved file.
        assertEquals(Collections.singleton(saved.getPath()), ShadowMediaScannerConnection.getSavedPaths());
        // The completion dialog can appear after the file exists, so the test waits for it
        // separately.
        AppHost.waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().equals("保存が完了しました"));
    }

    @Test
    public void withoutTheStoragePermissionItAsksAndSavesNothing() throws Exception {
        // Without the permission, the done condition is the permission request itself.
        AppHost.longPressAndSaveImage(webView, "pic.png", () -> shadowOf(main).getLastRequestedPermission() != null);

        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Nothing is written while the permission request is pending.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Haifuri/pic.png").exists());
    }
}
