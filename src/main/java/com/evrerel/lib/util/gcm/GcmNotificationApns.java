/*
 * Turns a push payload shaped like an APNs message, a JSON object with an aps member, into an
 * Android status bar notification. parse reads alert, badge, sound and content-available from aps
 * and resolves localisation keys, launch images and sounds against the app's own resources. It
 * also keeps the first other top-level value as an option string. notification then builds and
 * posts the notification, putting the option and its ID into the Intent. getInstance keeps one
 * shared object and parses each message into it, so message fields are reset each time but the
 * running notification counter is not.
 */
package com.evrerel.lib.util.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;

public class GcmNotificationApns {

    /* Shared instance reused by getInstance */
    private static GcmNotificationApns notificationInstance;

    /**
     * Extra key under which notification() stores the ID it posted with.
     */
    public static final String INTENT_EXTRA_NOTIFICATION_ID
    = "com.evrerel.lib.util.gcm.GcmNotificationApns.ESB_GCM_NOTIFICATION_ID";
    public static final String INTENT_EXTRA_OPTION
    = "com.evrerel.lib.util.gcm.GcmNotificationApns.ESB_GCM_NOTIFICATION_OPTION";
    /**
     * Fixed ID for notifications that carry a badge, so each one replaces the previous one.
     */
    private static final int NOTIFICATION_ID = -1;

    /* Extra Data */
    private Context context;
    private String message;
    private String alert;
    private String option;
    private String originalAlert;
    /**
     * -1 means the payload had no badge; notification() treats any value from 0 up as present.
     */
    private int    badge;
    private String originalSound;
    private Uri    sound;
    private int    contentAvailable;
    private int    launchImage;
    /**
     * Counter for notifications without a badge; it starts at 0 and parse never resets it.
     */
    private int    notificationId;

    /**
     * Leaves context unset, so parse(Context, String) must run before any method that reads
     * resources.
     */
    public GcmNotificationApns() {
         alert = "";
         originalAlert = "";
         badge = -1;
         originalSound = "";
         sound = null;
         contentAvailable = 0;
         launchImage = 0;
         notificationId = 0;
    }

    public GcmNotificationApns(Context context, String message) throws Exception {
        parse(context, message);
    }

    public void parse(Context context, String message) throws Exception {
        this.context          = context;
        this.message          = message;
        this.alert            = "";
        this.originalAlert    = "";
        this.badge            = -1;
        this.originalSound    = "";
        this.sound            = null;
        this.contentAvailable = 0;
        // The default small icon is the app's ic_launcher mipmap; getIdentifier yields 0 when it
        // is missing.
        this.launchImage      = context.getResources().getIdentifier
                ("ic_launcher", "mipmap", context.getPackageName());
        this.option           = null;

        parse();
    }

    protected void parse() throws Exception {
        try {
            final JSONObject jsonObject = new JSONObject(message);
            // A payload without an aps object fails here and surfaces as the generic parse
            // Exception.
            final JSONObject jsonAps = jsonObject.getJSONObject("aps");

            if (!jsonAps.isNull("alert")) {
                // An object-valued alert comes back as its JSON text, which parseAlert then tries
                // to read as an object.
                setOriginalAlert(jsonAps.getString("alert"));
                parseAlert();
            }

            if (!jsonAps.isNull("badge")) {
                setBadge(jsonAps.getInt("badge"));
            }

            if (!jsonAps.isNull("sound")) {
                setSound(jsonAps.getString("sound"));
            }

            if (!jsonAps.isNull("content-available")) {
                setContentAvailable(jsonAps.getInt("content-available"));
            }

            JSONArray jsonNames = jsonObject.names();
            // Only the first non-aps key that names() lists is kept; for {"aps":{},"url":"x"} the
            // option becomes "x".
            for (int i = 0; i < jsonNames.length(); i++) {
                String jsonKey = jsonNames.getString(i);
                if (!jsonKey.equals("aps")) {
                    option = jsonObject.getString(jsonKey);
                    break;
                }
            }
        }
        catch (JSONException e) {
            throw new Exception("GcmNotificationApns parse error");
        }
    }

    protected void setBadge(int badge) {
        this.badge = badge;
    }
    public int getBadge() {
        return badge;
    }

    protected void parseAlert() {
        // A plain-text alert is not valid JSON, so the constructor below throws, the empty catch
        // ends the method, and this raw text stays as the alert.
        this.alert = this.originalAlert;

        try {
            JSONObject jsonAlert = new JSONObject(this.originalAlert);
            if (!jsonAlert.isNull("loc-key")) {
                String locKey = jsonAlert.getString("loc-key");

                int resId = context.getResources().getIdentifier(locKey,
                        "string",
                        context.getPackageName());
                // When loc-key names no string resource, alert keeps the raw JSON text, and any
                // loc-args are applied to that text.
                if (resId > 0) {
                    this.alert = context.getString(resId);
                }

                if (!jsonAlert.isNull("loc-args")) {
                    JSONArray jsonLocArgs = jsonAlert.getJSONArray("loc-args");
                    for (int i = 0; i < jsonLocArgs.length(); i++) {
                        // Replaces positional placeholders: with the resource "%1$s sent %2$d" and
                        // loc-args ["A","3"], the result is "A sent 3". quoteReplacement keeps $
                        // and backslashes inside arguments literal.
                        this.alert =
                                this.alert.replaceAll
                                ("%" + (i + 1) + "\\$[scd]",
                                        Matcher.quoteReplacement(jsonLocArgs.getString(i)));
                    }
                }
            }
            else if (!jsonAlert.isNull("body")) {
                this.alert =
                        jsonAlert.getString("body");
            }

            // Only a drawable that exists replaces the ic_launcher default.
            if (!jsonAlert.isNull("launch-image")) {
                String launchImage = jsonAlert.getString("launch-image");
                int resId = context.getResources().getIdentifier
                        (launchImage, "drawable", context.getPackageName());
                if (resId > 0) {
                    this.launchImage = resId;
                }
            }
        }
        catch (JSONException e) {
        }
    }

    public String getMessage() {
        return message;
    }

    public String getAlert() {
        return alert;
    }

    protected void setOriginalAlert(String message) {
        this.originalAlert = message;
    }

    public String getOriginalAlert() {
        return originalAlert;
    }

    protected void setSound(String soundName) {
        this.originalSound = soundName;
        this.sound = null;

        // An empty name or "default" leaves sound null; notification() still uses the default
        // sound for "default", because originalSound is not empty.
        if (soundName.equals("") || soundName.equals("default")) {
        }
        else {
            int resId = context.getResources().getIdentifier(soundName,
                    "raw",
                    context.getPackageName());
            // An unknown raw name also leaves sound null, so it too falls back to the default
            // sound.
            if (resId > 0) {
                this.sound = Uri.parse
                        ("android.resource://" + context.getPackageName() +
                                "/" + resId);
            }
        }
    }

    public Uri getSound() {
        return sound;
    }

    public String getOriginalSound() {
        return originalSound;
    }

    public void setContentAvailable(int contentAvailable) {
        this.contentAvailable = contentAvailable;
    }

    public int getContentAvailable() {
        return contentAvailable;
    }

    public int getLaunchImage() {
        return launchImage;
    }

    /**
     * The value is always a String or null, despite the Object return type.
     */
    public Object getOptions() {
        return option;
    }

    public void notification(Intent intent){
        notification(intent,false);
    }

    public void notification(Intent intent,boolean flag) {
        // Nothing is posted for a payload with no badge, alert or sound, such as a message
        // carrying only content-available.
        if (this.badge >= 0 ||
                !this.originalAlert.equals("") ||
                !this.originalSound.equals("")) {
            int appNameResId =
                    context.getResources().getIdentifier
                    ("app_name",
                            "string",
                            context.getPackageName());

            if (option != null) {
                intent.putExtra(INTENT_EXTRA_OPTION, option);
            }

            int notifId;
            // Badged notifications share one ID and replace each other; the others get 0, 1, 2 and
            // so on and stack up.
            if (this.badge >= 0) {
                notifId = NOTIFICATION_ID;
                intent.putExtra(INTENT_EXTRA_NOTIFICATION_ID,
                        NOTIFICATION_ID);
            }
            else {
                notifId = notificationId;

                intent.putExtra(INTENT_EXTRA_NOTIFICATION_ID,
                        notificationId);
                notificationId++;
            }

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(context.getApplicationContext());

            notificationBuilder.setSmallIcon(launchImage);
            notificationBuilder.setTicker(context.getString(appNameResId));
            notificationBuilder.setNumber(this.badge);
            notificationBuilder.setContentTitle(context.getString(appNameResId));
            notificationBuilder.setContentText(this.alert);

            // When flag is true, a tap sends the intent as a broadcast; otherwise it starts an
            // activity. Using notifId as the request code keeps PendingIntents with different IDs
            // apart, and FLAG_UPDATE_CURRENT refreshes the extras of one with the same ID.
            if(flag){
                notificationBuilder.setContentIntent(
                        PendingIntent.getBroadcast(context,notifId, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT));
            }else{
                notificationBuilder.setContentIntent(
                        PendingIntent.getActivity(context,notifId, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT));
            }

            notificationBuilder.setWhen(System.currentTimeMillis());

            if (sound == null) {
                if (!originalSound.equals("")) {
                    notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
                }
            }
            else {
                notificationBuilder.setSound(sound);
            }

            NotificationManager nm = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A badge of 0 clears all of the app's notifications before this one is posted.
            if (this.badge == 0) {
                nm.cancelAll();
            }
            nm.notify(notifId, notificationBuilder.build());
        }
    }

    /**
     * Returns null when the message cannot be parsed; the shared instance stays stored and is
     * reused by later calls.
     */
    public static GcmNotificationApns getInstance(Context context, String message) {
        try {
        	if (notificationInstance == null) {
        		notificationInstance = new GcmNotificationApns(context, message);
        	}
        	else {
        		notificationInstance.parse(context, message);
        	}
            return notificationInstance;
        }
        catch (Exception e) {
            return null;
        }
    }
}
