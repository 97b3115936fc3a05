package com.evrerel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM's broadcast and hands it to PushIntentService, holding a wake lock until it is done.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        ComponentName service = new ComponentName(context.getPackageName(), PushIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
    }
}
