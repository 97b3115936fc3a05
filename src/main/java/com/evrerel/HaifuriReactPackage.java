/*
 * Makes HaifuriModule available to JS. Every call of createNativeModules builds a new module bound
 * to the given context, and that module registers itself for the context's activity results. The
 * package adds no JS modules and no view managers, so both other lists are empty.
 */
package com.evrerel;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/* フレーム選択画面と撮影結果画面をJSから開くためのパッケージ */
public class HaifuriReactPackage implements ReactPackage
{
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext)
    {
        return Arrays.<NativeModule>asList(new HaifuriModule(reactContext));
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules()
    {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext)
    {
        return Collections.emptyList();
    }
}
