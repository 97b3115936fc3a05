/*
 * Callbacks through which Gcm reports registration, unregistration and failures to its owner.
 */
package com.evrerel.lib.util.gcm;

import java.util.EventListener;

public interface GcmEventListener extends EventListener {
    public void onGcmRegistered(Gcm gcm, String regId);
    public void onGcmUnregistered(Gcm gcm);
    public void onGcmError(Gcm gcm, String errMsg);
}
