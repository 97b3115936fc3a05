/*
 * Drives GCM pushes end to end. deliver sends the broadcast that GcmBroadcastReceiver catches and
 * then runs the PushIntentService the receiver started; the tests then read the posted
 * notifications. They cover how an aps payload becomes notification text and how badged
 * notifications share one id. They also cover how a tap reopens MainActivity and loads the pushed
 * page in an ESBWebView, and how Gcm reports unregistering to its listener.
 */
package com.evrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evrerel.lib.util.gcm.Gcm;
import com.evrerel.lib.util.gcm.GcmEventListener;
import com.evrerel.lib.util.gcm.GcmNotificationApns;
import com.evrerel.standin.StandInBridge;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.touch.JSResponderHandler;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Alert text, badge 2 and a url field; the url comes back as the tap intent's option extra.
     */
    private static final String PAYLOAD =
            "{\"aps\":{\"alert\":\"New episode\",\"badge\":2,\"sound\":\"default\"},\"url\":\"https://app.studio.example/news/1\"}";

    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Delivers a GCM broadcast as Android does: the receiver, then the service it started. */
    private void deliver(String messageType, String message) {
        Intent broadcast = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        broadcast.putExtra("message", message);
        // A plain message carries no message_type extra, and GCM treats that as a regular message.
        // That is how the tests that pass null reach onReceivedMessage.
        if (messageType != null) {
            broadcast.putExtra("message_type", messageType);
        }
        app.sendBroadcast(broadcast);
        // Idling the main looper runs the receiver, which only starts the service. Robolectric
        // does not run started services, so the next two lines check the service's target and
        // handle its intent by hand.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PushIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(PushIntentService.class, started).create().handleIntent();
    }

    @Test
    public void pushMessageBecomesANotificationThatOpensMainActivity() {
        deliver(null, PAYLOAD);

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("EvreRel", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals("New episode", shadowOf(posted.get(0)).getContentText().toString());
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://app.studio.example/news/1", tap.getStringExtra(GcmNotificationApns.INTENT_EXTRA_OPTION));
        // Badge 2 puts this notification under the shared id -1, which the tap intent carries; the
        // tap test below sees the notification gone after the tap.
        assertEquals(-1, tap.getIntExtra(GcmNotificationApns.INTENT_EXTRA_NOTIFICATION_ID, 0));
    }

    @Test
    public void silentAndDeletedMessagesPostNothing() {
        // An aps with only content-available and no alert is silent. The deleted_messages and
        // send_error types never reach onReceivedMessage. So none of the three deliveries posts
        // anything.
        deliver(null, "{\"aps\":{\"content-available\":1}}");
        deliver("deleted_messages", PAYLOAD);
        deliver("send_error", PAYLOAD);

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void notificationTapLoadsThePageInTheWebViewAndCancelsIt() throws Exception {
        MainActivity main = AppHost.startRegisteredApp();
        ReactApplicationContext context = AppHost.reactContext(main, ESBCrosswalkWebViewPackage.class);
        ViewManager manager = StandInBridge.of(context).viewManagers.get(0);
        ESBWebView webView = (ESBWebView) manager.createView(new ThemedReactContext(context, main), new JSResponderHandler());
        deliver(null, PAYLOAD);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        main.addContentView(webView, new ViewGroup.LayoutParams(100, 100));

        // Starting a second MainActivity from the notification's saved intent is what a tap does.
        // The assertions then look at the web view that was created for the first activity.
        AppHost.startMainActivity(shadowOf(posted.contentIntent).getSavedIntent());

        assertEquals("https://app.studio.example/news/1", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // The first loadPage after the tap leaves the pushed page in place, and only the next call
        // loads normally.
        webView.loadPage("https://app.studio.example/", null);
        assertEquals("https://app.studio.example/news/1", shadowOf(webView).getLastLoadedUrl());
        webView.loadPage("https://app.studio.example/", null);
        assertEquals("https://app.studio.example/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void alertFormsBecomeTheNotificationText() {
        // Each pair is an alert JSON value and the text it should give. A plain string is used as
        // it is, and a body field supplies the text. A known loc-key resolves to its string, and
        // an unknown loc-key falls back to the raw alert JSON.
        String[][] cases = {
                {"\"Plain\"", "Plain"},
                {"{\"body\":\"From body\"}", "From body"},
                {"{\"loc-key\":\"app_name\"}", "EvreRel"},
                {"{\"loc-key\":\"no_such_key\"}", "{\"loc-key\":\"no_such_key\"}"},
        };
        for (String[] c : cases) {
            GcmNotificationApns apns = GcmNotificationApns.getInstance(app, "{\"aps\":{\"alert\":" + c[0] + "}}");
            assertEquals(c[1], apns.getAlert());
        }
        // A payload with no aps key gives no instance at all, not an empty alert.
        assertNull(GcmNotificationApns.getInstance(app, "{\"no-aps\":1}"));

        // loc-args go into the loc-key's string as they are, dollar signs too.
        Context framework = new ContextWrapper(app) {
            // Reporting the framework's package name lets the loc-key name a framework string,
            // fileSizeSuffix, so the loc-args formatting is checked with a string the app does not
            // define.
            @Override
            public String getPackageName() {
                return "android";
            }
        };
        assertEquals("$5 off", GcmNotificationApns.getInstance(framework,
                "{\"aps\":{\"alert\":{\"loc-key\":\"fileSizeSuffix\",\"loc-args\":[\"$5\",\"off\"]}}}").getAlert());
    }

    @Test
    public void badgedNotificationsShareOneIdAndBadgeZeroClearsTheOthers() {
        Intent tap = new Intent(app, MainActivity.class);
        GcmNotificationApns.getInstance(app, "{\"aps\":{\"alert\":\"a\"}}").notification(tap);
        GcmNotificationApns.getInstance(app, "{\"aps\":{\"alert\":\"b\"}}").notification(tap);
        // Without a badge, each notification gets its own id, so a and b both stay.
        assertEquals(2, shadowOf(notifications).size());

        GcmNotificationApns.getInstance(app, "{\"aps\":{\"alert\":\"c\",\"badge\":3}}").notification(tap);
        GcmNotificationApns.getInstance(app, "{\"aps\":{\"alert\":\"d\",\"badge\":4}}").notification(tap);
        // Badged notifications share id -1, so d replaces c and the count only rises from 2 to 3.
        assertEquals(3, shadowOf(notifications).size());
        assertEquals("d", shadowOf(shadowOf(notifications).getNotification(-1)).getContentText().toString());

        GcmNotificationApns.getInstance(app, "{\"aps\":{\"alert\":\"e\",\"badge\":0}}").notification(tap);
        // Badge 0 clears the two unbadged notifications and still posts e under id -1, which
        // leaves 1.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("e", shadowOf(shadowOf(notifications).getNotification(-1)).getContentText().toString());
    }

    @Test
    public void unregisterReportsToTheListener() throws Exception {
        AppHost.installPlayServices();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        GcmEventListener listener = new GcmEventListener() {
            public void onGcmRegistered(Gcm gcm, String regId) { heard.add("registered"); }
            public void onGcmUnregistered(Gcm gcm) { heard.add("unregistered"); }
            public void onGcmError(Gcm gcm, String errMsg) { heard.add("error " + errMsg); }
        };

        // Unregistering before any registration is reported as NOT_REGISTERED through onGcmError.
        new Gcm(activity, "sender", listener).unregister();
        AppHost.waitFor(() -> heard.size() == 1);
        assertEquals("error NOT_REGISTERED", heard.get(0));

        Gcm gcm = new Gcm(activity, "sender", listener);
        gcm.inquiryRegistrationId();
        AppHost.waitFor(() -> heard.size() == 2);
        // Calling close before unregister does not stop the listener from hearing the
        // unregistration, as the third entry shows.
        gcm.close();
        gcm.unregister();
        AppHost.waitFor(() -> heard.size() == 3);
        assertEquals("[error NOT_REGISTERED, registered, unregistered]", heard.toString());
    }
}
