package com.evrerel.lib.util;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Google Play Services utility.
 */
public class GooglePlayServices {

    /** Request code to use when launching the resolution activity */
    private static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /** Check result */
    public static int STATE_AVAILABLE       = 0;
    public static int STATE_UPDATE          = -1;
    public static int STATE_NOT_AVAILABLE   = -2;
    public static int STATE_UNKNOWN_ERROR   = -999;

    /**
     * Check the device to make sure it has the Google Play Services APK. If it
     * has not, display a dialog that allows users to download the APK from the
     * Google Play Store or enable it in the device's system settings.
     * 
     * @param activity Activity used for the check and the error dialog
     * @return one of the STATE_* values
     */
    public static int checkGooglePlayServices(Activity activity) {
        int ret;

        try {
            int resultCode = GooglePlayServicesUtil.
                    isGooglePlayServicesAvailable(activity);
            // Any non-success code is sorted by whether the user can fix it: a fixable code shows
            // the Play Services dialog and gives STATE_UPDATE, any other gives
            // STATE_NOT_AVAILABLE.
            if (resultCode != ConnectionResult.SUCCESS) {
                if (GooglePlayServicesUtil.isUserRecoverableError(
                        resultCode)) {
                    // The dialog's result returns to the activity's onActivityResult under
                    // PLAY_SERVICES_RESOLUTION_REQUEST.
                    GooglePlayServicesUtil.getErrorDialog(resultCode,
                            activity,
                            PLAY_SERVICES_RESOLUTION_REQUEST).show();
                    ret = STATE_UPDATE;
                }
                else {
                    ret = STATE_NOT_AVAILABLE;
                }
            }
            else {
                ret = STATE_AVAILABLE;
            }
        }
        catch (Exception e) {
            // Exceptions from the check or from showing the dialog are not passed on.
            ret = STATE_UNKNOWN_ERROR;
        }

        return ret;
    }
}
