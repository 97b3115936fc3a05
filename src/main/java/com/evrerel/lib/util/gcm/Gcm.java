/*
 * Wraps GoogleCloudMessaging registration for an Activity. Each public call first makes sure a
 * messaging instance exists, creating it only after the Play Services check passes, and does
 * nothing when the check fails. Registration and unregistration run as AsyncTasks, so their
 * blocking calls happen off the UI thread. Their outcomes reach the optional listener through
 * onPostExecute, or through the Handler for registration I/O errors. The gcm field is shared by
 * all calls; close() releases it and sets it to null, so the next call builds it again.
 */
package com.evrerel.lib.util.gcm;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.evrerel.lib.util.GooglePlayServices;

import java.io.IOException;

public class Gcm {

    /**
     * Created lazily by the public methods; null before first use and after close().
     */
    protected GoogleCloudMessaging gcm;
    protected GcmEventListener listener;
    protected String senderId;
    protected Activity activity;
    /**
     * The no-argument Handler binds to the Looper of the thread running the constructor, so that
     * thread must have one, such as the main thread.
     */
    protected Handler handler;

    public Gcm(Activity activity, String senderId) {
        this(activity, senderId, null);
    }

    public Gcm(Activity activity, String senderId, GcmEventListener listener) {
        this.senderId = senderId;
        this.activity = activity;
        this.listener = listener;
        this.handler = new Handler();
    }

    public void setListener(GcmEventListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a background register call with senderId and returns at once; the ID arrives later
     * through onGcmRegistered. Returns false without starting a task when Play Services is not
     * available.
     */
    @SuppressWarnings("unused")
    public boolean inquiryRegistrationId() {
        boolean ret = false;

        if (gcm == null) {
            if (GooglePlayServices.STATE_AVAILABLE !=
                    GooglePlayServices.checkGooglePlayServices(activity)) {
                return ret;
            }
            this.gcm = GoogleCloudMessaging.getInstance(activity);
        }

        inquiryRegistrationIdTask task =
                new inquiryRegistrationIdTask(this);
        // The three nulls only fill the Void varargs; doInBackground ignores its arguments.
        task.execute(null, null, null);

        ret = this.gcm != null;

        return ret;
    }

    /**
     * Uses the same lazy setup as inquiryRegistrationId; success or failure is reported only to
     * the listener.
     */
    public void unregister() {
        if (gcm == null) {
            if (GooglePlayServices.STATE_AVAILABLE !=
                    GooglePlayServices.checkGooglePlayServices(activity)) {
                return;
            }
            this.gcm = GoogleCloudMessaging.getInstance(activity);
        }

        unregisterTask task = new unregisterTask(this);
        task.execute(null, null, null);
    }

    /**
     * If gcm is still null, an instance is created only to be closed at once.
     */
    @SuppressWarnings("unused")
    public void close() {
        if (gcm == null) {
            if (GooglePlayServices.STATE_AVAILABLE !=
                    GooglePlayServices.checkGooglePlayServices(activity)) {
                return;
            }
            this.gcm = GoogleCloudMessaging.getInstance(activity);
        }

        gcm.close();
        this.gcm = null;
    }

    /**
     * Runs the blocking unregister off the UI thread and turns an IOException message into an
     * error callback.
     */
    private class unregisterTask extends AsyncTask<Void, Void, String> {
        protected Gcm innerGcm;

        public unregisterTask(Gcm gcm) {
            innerGcm = gcm;
        }

        /** 非同期実行 */
        @Override
        protected String doInBackground(Void... args) {
            String errMsg = null;

            try {
                gcm.unregister();
            }
            catch (IOException e) {
                errMsg = e.getMessage();
            }

            return errMsg;
        }

        /** 非同期実行終了後 */
        @Override
        protected void onPostExecute(String errMsg) {
            // Runs on the UI thread; a null errMsg is taken as a successful unregister.
            if (Gcm.this.listener != null) {
                if (errMsg != null) {
                    Gcm.this.listener.onGcmError(innerGcm, errMsg);
                }
                else {
                    Gcm.this.listener.onGcmUnregistered(innerGcm);
                }
            }
        }
    }

    private class inquiryRegistrationIdTask
            extends AsyncTask<Void, Void, String> {

        protected Gcm innerGcm;
        /**
         * Written on the background thread and read in onPostExecute, which runs after
         * doInBackground has returned.
         */
        protected boolean errorPosted;

        public inquiryRegistrationIdTask(Gcm gcm) {
            innerGcm = gcm;
        }

        @Override
        protected String doInBackground(Void... args) {
            String registrationId = null;

            try {
                registrationId = gcm.register(Gcm.this.senderId);
            }
            catch (IOException e) {
                final String errMsg = e.getMessage();
                // The error is posted to the Handler's thread; onPostExecute then sees a null ID
                // and reports no second failure.
                errorPosted = true;
                Gcm.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Gcm.this.listener != null) {
                            Gcm.this.listener.onGcmError(innerGcm, errMsg);
                        }
                    }
                });
            }

            return registrationId;
        }

        @Override
        protected void onPostExecute(String regId) {
            // A null ID with no error posted means register returned null without throwing, which
            // is reported with a fixed message.
            if (Gcm.this.listener != null) {
                if (regId != null) {
                    Gcm.this.listener.onGcmRegistered(innerGcm, regId);
                }
                else if (!errorPosted) {
                    Gcm.this.listener.onGcmError(innerGcm,
                            "Registration ID acquisition failure");
                }
            }
        }
    }
}
