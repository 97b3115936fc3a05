/*
 * Sorts each incoming GCM intent by its message type on the IntentService worker thread and calls
 * at most one of three abstract hooks that a subclass supplies; an intent of any other type
 * reaches none of them. For a regular message, the hook also gets the "message" extra, which is
 * null when the sender put none.
 */
package com.evrerel.lib.util.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Sorts a GCM message by its type and hands it to onSendError, onDeleted or onReceivedMessage.
 */
public abstract class GcmIntentService extends IntentService {

    /** The intent extra that holds the message's payload. */
    public static final String EXTRA_MESSAGE = "message";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent);

        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            onSendError(intent);
        }
        else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            onDeleted(intent);
        }
        else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            onReceivedMessage(intent, intent.getStringExtra(EXTRA_MESSAGE));
        }
    }

    protected abstract void onSendError(Intent intent);

    protected abstract void onDeleted(Intent intent);

    protected abstract void onReceivedMessage(Intent intent, String message);
}
