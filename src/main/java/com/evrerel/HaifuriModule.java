/*
 * Backs the JS module named "Haifuri". openSelectFrame saves the JS callback and starts
 * SelectFrameActivity for a result. The module gets that result in onActivityResult because its
 * constructor registers it as an activity event listener; there it answers the callback with the
 * chosen frame URL and orientation and then forgets the callback. openCameraResult decodes a
 * base64 image into a private app file and opens CameraResultActivity with the file's name and
 * byte count. Both entry points return without acting when no activity is current.
 */
package com.evrerel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.FileOutputStream;
import java.io.IOException;

/* JSから呼ばれるネイティブモジュール */
public class HaifuriModule extends ReactContextBaseJavaModule implements ActivityEventListener
{
    public static final int REQUEST_SELECT_FRAME = 1;

    /* CameraResultActivityへ渡す画像のアプリ内ファイル名 */
    public static final String CAMERA_RESULT_FILE = "camera_result.jpg";

    /**
     * Holds at most one pending request. A second openSelectFrame before a result replaces it, and
     * the earlier callback is never called.
     */
    private Callback selectFrameCallback;

    public HaifuriModule(ReactApplicationContext reactContext)
    {
        super(reactContext);
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName()
    {
        return "Haifuri";
    }

    /* フレーム選択画面を開き、選ばれたフレームのURLと向きをcallbackへ返す */
    @ReactMethod
    public void openSelectFrame(String url, Callback callback)
    {
        Activity activity = getCurrentActivity();
        if (activity == null)
        {
            return;
        }
        selectFrameCallback = callback;
        Intent intent = new Intent(activity, SelectFrameActivity.class);
        intent.putExtra("frameSelectUrl", url);
        activity.startActivityForResult(intent, REQUEST_SELECT_FRAME);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results for other request codes belong to other listeners on the same context, so they
        // are left alone.
        if (requestCode != REQUEST_SELECT_FRAME || selectFrameCallback == null)
        {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null)
        {
            selectFrameCallback.invoke(data.getStringExtra("frameUrl"), data.getStringExtra("orientation"));
        }
        // Cleared even on a cancel, so the callback runs at most once and a late result finds
        // nothing to call.
        selectFrameCallback = null;
    }

    /* RCTCameraの撮影結果(base64のJPEG)をアプリ内ファイルに書き、撮影結果画面を開く */
    @ReactMethod
    public void openCameraResult(String base64Image) throws IOException
    {
        Activity activity = getCurrentActivity();
        if (activity == null)
        {
            return;
        }
        byte[] image = Base64.decode(base64Image, Base64.DEFAULT);
        // MODE_PRIVATE replaces any earlier image with the same name, so only the latest photo is
        // kept.
        FileOutputStream fos = activity.openFileOutput(CAMERA_RESULT_FILE, Context.MODE_PRIVATE);
        try
        {
            fos.write(image);
        }
        finally
        {
            fos.close();
        }

        Intent intent = new Intent(activity, CameraResultActivity.class);
        intent.putExtra("imageName", CAMERA_RESULT_FILE);
        // The byte count lets the result screen know how much data to expect without reading the
        // file first.
        intent.putExtra("imageSize", image.length);
        activity.startActivity(intent);
    }
}
