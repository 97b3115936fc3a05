package com.evrerel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.evrerel.standin.StandInBridge;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import javax.imageio.ImageIO;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app's parts on the Robolectric host as Android would. */
final class AppHost {

    private AppHost() {
    }

    static void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Starts MainActivity as Android starts a launcher, with the native library and DCIM folders a device has. */
    static ActivityController<MainActivity> startMainActivity(Intent intent) {
        File libs = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lib");
        libs.mkdirs();
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = libs.getPath();
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Starts the app with Play Services there, and waits until it has stored its GCM id. */
    static MainActivity startRegisteredApp() throws InterruptedException {
        installPlayServices();
        MainActivity main = startMainActivity(new Intent()).get();
        waitFor(() -> main.getSharedPreferences("Haifuri", Context.MODE_PRIVATE).contains("gcmId"));
        return main;
    }

    /** A React context on the stand-in bridge with MainActivity's packages that the test names. */
    static ReactApplicationContext reactContext(MainActivity activity, Class<?>... wanted) throws Exception {
        List<ReactPackage> packages = new ArrayList<>();
        for (ReactPackage reactPackage : activity.getPackages()) {
            for (Class<?> type : wanted) {
                if (type.isInstance(reactPackage)) {
                    packages.add(reactPackage);
                }
            }
        }
        return StandInBridge.start(activity, packages);
    }

    /**
     * Long-presses an image that a local server serves, says yes to saving it and waits until
     * done holds; gives the cookie that the download sent.
     */
    static String longPressAndSaveImage(WebView view, String name, BooleanSupplier done) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        String[] cookie = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            cookie[0] = exchange.getRequestHeaders().getFirst("Cookie");
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            CookieManager.getInstance().setCookie("http://127.0.0.1", "session=abc");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/images/" + name;
            shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
            shadowOf(view).getOnLongClickListener().onLongClick(view);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(done);
            return cookie[0];
        } finally {
            server.stop(0);
        }
    }

    /** Runs the main looper, letting background tasks finish, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
