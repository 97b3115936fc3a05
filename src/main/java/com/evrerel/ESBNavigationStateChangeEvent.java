/*
 * Carries one snapshot of a web view's page state to JS. The constructor fixes the title, loading
 * flag, URL and back/forward availability, and dispatch copies them into a map that is sent to the
 * view whose tag was given as viewId.
 */
package com.evrerel;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/* ページの読み込み開始・終了をJSへ伝えるイベント */
public class ESBNavigationStateChangeEvent extends Event<ESBNavigationStateChangeEvent>
{
    /**
     * Must equal the key that the view manager exports, which maps it to the
     * onNavigationStateChange prop.
     */
    public static final String EVENT_NAME = "esbNavigationStateChange";

    private final String title;
    private final boolean loading;
    private final String url;
    private final boolean canGoBack;
    private final boolean canGoForward;

    public ESBNavigationStateChangeEvent(int viewId, long timestampMs, String title, boolean loading,
                                         String url, boolean canGoBack, boolean canGoForward)
    {
        super(viewId, timestampMs);
        this.title = title;
        this.loading = loading;
        this.url = url;
        this.canGoBack = canGoBack;
        this.canGoForward = canGoForward;
    }

    @Override
    public String getEventName()
    {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter)
    {
        WritableMap data = Arguments.createMap();
        data.putString("title", title);
        data.putBoolean("loading", loading);
        data.putString("url", url);
        data.putBoolean("canGoBack", canGoBack);
        data.putBoolean("canGoForward", canGoForward);
        // getViewTag returns the viewId passed to the constructor, so the event goes only to that
        // view's JS props.
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), data);
    }
}
