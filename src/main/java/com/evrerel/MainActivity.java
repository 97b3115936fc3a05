/*
 * Runs the React Native "EvreRel" component full screen in immersive mode. When Google Play
 * services is available, it registers for GCM push and stores the registration id under "gcmId",
 * which ESBWebView reads into its user agent. When opened from a push notification, it posts the
 * notification's option string as a NewsEvent and cancels that notification.
 */
package com.evrerel;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.evrerel.lib.util.GooglePlayServices;
import com.evrerel.lib.util.gcm.Gcm;
import com.evrerel.lib.util.gcm.GcmEventListener;
import com.evrerel.lib.util.gcm.GcmNotificationApns;
import com.lwansbrough.RCTCamera.RCTCameraPackage;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends ReactActivity implements GcmEventListener
{
    /**
     * Stays null when Google Play services is not available, because registration is skipped in
     * that case.
     */
    private Gcm gcm;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //FullScreen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // Hides the navigation and status bars with sticky immersive mode. onResume applies
            // the same flags again so full screen is restored when the activity returns to the
            // foreground.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        //Gcm
        int playServicesState = GooglePlayServices.checkGooglePlayServices(this);
        if(GooglePlayServices.STATE_AVAILABLE == playServicesState)
        {
            this.gcm = new Gcm(this, "YOUR_GCM_SENDER_ID", this);
            // The result arrives later through onGcmRegistered or onGcmError.
            gcm.inquiryRegistrationId();
        }

        // 各種プッシュ通知に向けた通知ブロック設定
        if(getIntent().hasExtra(GcmNotificationApns.INTENT_EXTRA_NOTIFICATION_ID))
        {
            // Defaults to 0 if the extra cannot be read as an int.
            int gcmNotificationId = getIntent().getIntExtra(GcmNotificationApns.INTENT_EXTRA_NOTIFICATION_ID, 0);
            if(getIntent().hasExtra(GcmNotificationApns.INTENT_EXTRA_OPTION))
            {
                String gcmNotificationOption = getIntent().getStringExtra(GcmNotificationApns.INTENT_EXTRA_OPTION);
                // A non-sticky EventBus post reaches only subscribers registered right now. An
                // ESBWebView that attaches later in startup will not receive it.
                EventBus.getDefault().post(new NewsEvent(gcmNotificationOption));
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes the notification that launched the activity, found by its id.
            notificationManager.cancel(gcmNotificationId);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        //FullScreen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected String getMainComponentName() {
        return "EvreRel";
    }

    /**
     * Returns whether dev mode should be enabled.
     * This enables e.g. the dev menu.
     */
    @Override
    protected boolean getUseDeveloperSupport() {
        // Returning false disables React Native developer support.
        return false;
    }

    /**
     * A list of packages used by the app. If the app uses additional views
     * or modules besides the default ones, add more packages here.
     */
    @Override
    protected List<ReactPackage> getPackages() {
        // These packages supply the native modules and views available to the JS bundle.
        return Arrays.<ReactPackage>asList(
            new MainReactPackage(),
            new RCTCameraPackage(),
            new HaifuriReactPackage(),
            new ESBCrosswalkWebViewPackage(this)
        );
    }


    @Override
    public void onGcmRegistered(Gcm gcm, String regId)
    {
        // Uses the same preferences file and key that the ESBWebView constructor reads. apply
        // writes in the background, so only views constructed afterward pick up the token.
        SharedPreferences data = getSharedPreferences("Haifuri", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putString("gcmId", regId);
        editor.apply();
    }

    /**
     * Registration errors are ignored, so any "gcmId" stored earlier stays in place.
     */
    @Override
    public void onGcmError(Gcm gcm, String errorId)
    {

    }

    @Override
    public void onGcmUnregistered(Gcm gcm)
    {

    }
}
