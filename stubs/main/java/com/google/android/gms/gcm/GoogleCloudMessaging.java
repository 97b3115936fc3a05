/*
 * Stand-in for Google Cloud Messaging's client, which no registry here serves. It keeps the
 * device's registration in the app's own preferences, as no GCM server can be reached.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String PREFERENCES = "com.google.android.gms.gcm";
    private static final String REGISTRATION_ID = "registration_id";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** Gives a registration id made from the sender ids and the app's package. */
    public String register(String... senderIds) throws IOException {
        String senders = senderIds == null ? "" : String.join(",", senderIds);
        if (senders.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        String id = Base64.encodeToString((context.getPackageName() + ":" + senders)
                .getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
        preferences().edit().putString(REGISTRATION_ID, id).commit();
        return id;
    }

    public void unregister() throws IOException {
        if (!preferences().contains(REGISTRATION_ID)) {
            throw new IOException("NOT_REGISTERED");
        }
        preferences().edit().remove(REGISTRATION_ID).commit();
    }

    public void close() {
    }

    /** The type of a message that GCM's RECEIVE broadcast delivered, or null for another intent. */
    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
