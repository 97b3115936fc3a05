/*
 * Handles incoming GCM intents through the GcmIntentService base class. Each received message
 * becomes a notification that, when tapped, starts MainActivity in a new task. After the base
 * handling, it calls GcmBroadcastReceiver.completeWakefulIntent, and it ignores send errors and
 * deletion notices.
 */
package com.evrerel;

import android.content.Intent;

import com.evrerel.lib.util.gcm.GcmIntentService;
import com.evrerel.lib.util.gcm.GcmNotificationApns;

/**
 * GCM Intent Service
 */
public class PushIntentService extends GcmIntentService
{
    //////////////////////////////////////////////////////////////////////////////////////////////////
    //下記はシステム用
    @Override
    protected void onHandleIntent(Intent intent)
    {
        super.onHandleIntent(intent);
        // Called after super returns, so completion is signaled only once the base class has
        // finished with the intent.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    @Override
    protected void onSendError(Intent intent)
    {

    }

    @Override
    protected void onDeleted(Intent intent)
    {

    }

    @Override
    protected void onReceivedMessage(Intent intent, String message)
    {
        // Builds the notification helper from the raw message payload.
        GcmNotificationApns gcmNotificationApns = GcmNotificationApns.getInstance(this, message);
        Intent clickIntent = new Intent(this, MainActivity.class);
        // NEW_TASK is needed because the activity is started from a service context rather than
        // from an activity.
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        gcmNotificationApns.notification(clickIntent);
    }
}
