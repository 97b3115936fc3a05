/*
 * Stand-in for the JS side of React Native's bridge. React Native 0.20.1 is real, but its JS
 * engine is native code that cannot load on the JVM. This CatalystInstance holds the native
 * modules and view managers that the app's packages create, UIManagerModule among them, runs every
 * queue on the main looper, and keeps what is sent to JS (JS module calls such as events, and
 * callbacks) so that a run can read it.
 */
package com.evrerel.standin;

import android.app.Activity;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.MemoryPressure;
import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NotThreadSafeBridgeIdleDebugListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.MessageQueueThreadImpl;
import com.facebook.react.bridge.queue.MessageQueueThreadSpec;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.uimanager.DisplayMetricsHolder;
import com.facebook.react.uimanager.ReactChoreographer;
import com.facebook.react.uimanager.UIImplementation;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInBridge implements CatalystInstance {

    /** Each call that reached JS: its name first ("receiveEvent", "callback", ...), then its arguments. */
    public final List<Object[]> sentToJs = new ArrayList<>();
    public final List<ViewManager> viewManagers = new ArrayList<>();

    private final Map<Class<?>, NativeModule> modules = new LinkedHashMap<>();
    private final MessageQueueThread mainQueue = MessageQueueThreadImpl.create(
            MessageQueueThreadSpec.mainThreadSpec(), e -> { throw new RuntimeException(e); });
    private final ReactQueueConfiguration queues = new ReactQueueConfiguration() {
        public MessageQueueThread getUIQueueThread() { return mainQueue; }
        public MessageQueueThread getNativeModulesQueueThread() { return mainQueue; }
        public MessageQueueThread getJSQueueThread() { return mainQueue; }
    };

    /** Builds a resumed React context on this bridge for the activity, with the packages' modules. */
    public static ReactApplicationContext start(Activity activity, List<ReactPackage> packages) throws Exception {
        Field choreographer = ReactChoreographer.class.getDeclaredField("sInstance");
        choreographer.setAccessible(true);
        choreographer.set(null, null);
        // React Native posts a frame callback on every frame: frames come only as the clock moves.
        ShadowChoreographer.setPaused(true);
        DisplayMetricsHolder.setWindowDisplayMetrics(activity.getResources().getDisplayMetrics());
        DisplayMetricsHolder.setScreenDisplayMetrics(activity.getResources().getDisplayMetrics());

        StandInBridge bridge = new StandInBridge();
        ReactApplicationContext context = new ReactApplicationContext(activity.getApplicationContext());
        context.initializeWithInstance(bridge);
        for (ReactPackage reactPackage : packages) {
            bridge.viewManagers.addAll(reactPackage.createViewManagers(context));
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                bridge.modules.put(module.getClass(), module);
            }
        }
        bridge.modules.put(UIManagerModule.class, new UIManagerModule(context, bridge.viewManagers,
                new UIImplementation(context, bridge.viewManagers)));
        context.onResume(activity);
        return context;
    }

    public static StandInBridge of(ReactApplicationContext context) {
        return (StandInBridge) context.getCatalystInstance();
    }

    /** A callback from JS, as the bridge hands one to a native method. */
    public Callback callback() {
        return args -> record("callback", args);
    }

    private Object record(String name, Object[] args) {
        List<Object> call = new ArrayList<>();
        call.add(name);
        if (args != null) {
            call.addAll(Arrays.asList(args));
        }
        sentToJs.add(call.toArray());
        return null;
    }

    @Override
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsModule) {
        return jsModule.cast(Proxy.newProxyInstance(jsModule.getClassLoader(), new Class<?>[] {jsModule},
                (proxy, call, callArgs) -> record(call.getName(), callArgs)));
    }

    @Override
    public <T extends NativeModule> T getNativeModule(Class<T> nativeModule) {
        return nativeModule.cast(modules.get(nativeModule));
    }

    @Override
    public Collection<NativeModule> getNativeModules() {
        return modules.values();
    }

    @Override
    public ReactQueueConfiguration getReactQueueConfiguration() {
        return queues;
    }

    @Override
    public void invokeCallback(int callbackID, NativeArray arguments) {
        record("callback", new Object[] {callbackID, arguments});
    }

    // Without JS there is nothing to load, initialize, destroy or profile.
    @Override public void runJSBundle() { }
    @Override public void initialize() { }
    @Override public void destroy() { }
    @Override public boolean isDestroyed() { return false; }
    @Override public void handleMemoryPressure(MemoryPressure level) { }
    @Override public void addBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) { }
    @Override public void removeBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) { }
    @Override public boolean supportsProfiling() { return false; }
    @Override public void startProfiler(String title) { }
    @Override public void stopProfiler(String title, String filename) { }
    @Override public void setGlobalVariable(String propName, String jsonValue) { }
}
