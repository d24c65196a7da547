// Stand-in for Capacitor's Plugin base class (Capacitor's Android library is not served here).
package com.getcapacitor;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.annotation.ActivityCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base of a plugin: starts activities for a result from the host's Activity and hands the
 * result to the plugin's @ActivityCallback method.
 */
public class Plugin {

    private static final int REQUEST_CODE = 1;

    private Activity activity;
    private PluginCall pendingCall;
    private String pendingCallback;

    /** The host gives the plugin the Activity it runs in. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Starts the intent for a result; the result goes to the @ActivityCallback method named callbackName. */
    protected void startActivityForResult(PluginCall call, Intent intent, String callbackName) {
        pendingCall = call;
        pendingCallback = callbackName;
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** The host hands back the result of the activity that the plugin started. */
    public void handleActivityResult(int resultCode, Intent data) {
        if (pendingCall == null) {
            return;
        }
        PluginCall call = pendingCall;
        pendingCall = null;
        try {
            Method callback = getClass().getMethod(pendingCallback, PluginCall.class, ActivityResult.class);
            if (!callback.isAnnotationPresent(ActivityCallback.class)) {
                throw new IllegalStateException(pendingCallback + " is not an @ActivityCallback");
            }
            callback.invoke(this, call, new ActivityResult(resultCode, data));
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }
}
