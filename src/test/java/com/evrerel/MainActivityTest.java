/*
 * Starts MainActivity under Robolectric and checks two start-up paths. With Play Services
 * installed, the activity goes immersive full screen and stores a GCM id; without them, it shows a
 * dialog and stores none.
 */
package com.evrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsFullScreenAndStoresTheGcmId() throws Exception {
        Activity activity = AppHost.startRegisteredApp();

        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        int wanted = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Masking with wanted checks that all three flags are set and ignores any other bits the
        // activity adds.
        assertEquals(wanted, flags & wanted);
        String gcmId = activity.getSharedPreferences("Haifuri", Context.MODE_PRIVATE).getString("gcmId", "");
        assertFalse(gcmId.isEmpty());
    }

    @Test
    public void withoutPlayServicesShowsItsDialogAndRegistersNothing() throws Exception {
        Activity activity = AppHost.startMainActivity(new Intent()).get();

        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The pause and the idle give background work time to finish, so a missing id is not just
        // a registration still under way.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getSharedPreferences("Haifuri", Context.MODE_PRIVATE).contains("gcmId"));
    }
}
