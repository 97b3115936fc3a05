/*
 * Registers one native view with React Native: createViewManagers returns a manager that builds an
 * ESBWebView for each instance of the JS component named by REACT_CLASS, and the two module lists
 * stay empty. The Activity given to the package constructor passes to the manager and from there
 * into every view it creates. The url prop calls loadPage with a null second argument. Page events
 * sent under ESBNavigationStateChangeEvent.EVENT_NAME reach JS as the onNavigationStateChange prop
 * through the manager's exported constants.
 */
package com.evrerel;

import android.app.Activity;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/* JSからESBWebViewを使うためのパッケージ */
public class ESBCrosswalkWebViewPackage implements ReactPackage
{
    /**
     * Kept only to hand on: createViewManagers builds a new manager with it on every call.
     */
    private final Activity activity;

    public ESBCrosswalkWebViewPackage(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext)
    {
        return Collections.emptyList();
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules()
    {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext)
    {
        return Arrays.<ViewManager>asList(new ESBWebViewManager(activity));
    }

    public static class ESBWebViewManager extends SimpleViewManager<ESBWebView>
    {
        /**
         * JS must name the native component with exactly this string, because getName reports it
         * to React Native.
         */
        public static final String REACT_CLASS = "ESBCrosswalkWebView";

        private final Activity activity;

        public ESBWebViewManager(Activity activity)
        {
            this.activity = activity;
        }

        @Override
        public String getName()
        {
            return REACT_CLASS;
        }

        @Override
        protected ESBWebView createViewInstance(ThemedReactContext reactContext)
        {
            return new ESBWebView(reactContext, activity);
        }

        @ReactProp(name = "url")
        public void setUrl(ESBWebView view, String url)
        {
            view.loadPage(url, null);
        }

        @Override
        public Map<String, Object> getExportedCustomDirectEventTypeConstants()
        {
            // Without this entry the native event name would have no JS prop to go to, and
            // onNavigationStateChange handlers would never run.
            return MapBuilder.<String, Object>of(ESBNavigationStateChangeEvent.EVENT_NAME,
                    MapBuilder.of("registrationName", "onNavigationStateChange"));
        }
    }
}
