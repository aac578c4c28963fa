/*
 * Exposes a React Native module registered as LockRotationModule; its one bridge method, unlock,
 * sets the current activity's requested orientation to unspecified, so the system chooses the
 * screen orientation again.
 */
package com.calvoto.ggdr;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class LockRotationModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;

    LockRotationModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "LockRotationModule";
    }

    @ReactMethod
    public void unlock() {
        Activity activity = getCurrentActivity();
        // With no current activity, unlock returns without effect and reports nothing back to
        // JavaScript.
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
