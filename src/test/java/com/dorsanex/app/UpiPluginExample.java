/*
 * Runs one UpiPlugin payment the way the host would and prints each stage. A bare Robolectric
 * Activity hosts the plugin, and launchUpiApp starts the pay intent for a result, which the
 * activity's shadow records. handleActivityResult then routes a made-up app answer through the
 * Plugin base to the call left pending. The activity must be set before launchUpiApp, and an
 * answer reaches a call only after a launch has left one pending.
 */
package com.dorsanex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.getcapacitor.PluginCall;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The plugin's start: does Capacitor's part for one payment, as the web side's
 * Upi.launchUpiApp({...}) would, and prints what happens. Run: mvn test -Dtest=UpiPluginExample
 */
@RunWith(RobolectricTestRunner.class)
public class UpiPluginExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpiPlugin plugin = new UpiPlugin();
        plugin.setActivity(activity);

        PluginCall call = new PluginCall(new JSONObject("{\"upiId\": \"dorsanex@okicici\", \"payeeName\": \"Dorsanex Store\","
                + " \"txnId\": \"ORD-1001\", \"amount\": 249.5, \"note\": \"Order #1001\", \"packageName\": \"com.phonepe.app\"}"));
        plugin.launchUpiApp(call);
        // Takes the recorded start off the shadow's queue, so a later read will not return it
        // again.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        System.out.println("Started: " + started.getData() + " in " + started.getPackage());

        // The UPI app answers
        Intent answer = new Intent()
                .putExtra("Status", "SUCCESS")
                .putExtra("txnId", "PHP0123456789")
                .putExtra("ApprovalRefNo", "432198765012")
                .putExtra("txnRef", "ORD-1001")
                .putExtra("responseCode", "00");
        plugin.handleActivityResult(Activity.RESULT_OK, answer);
        System.out.println("Resolved: " + call.getResolved());

        // The amount is left out, so the plugin rejects this call without starting anything.
        PluginCall noAmount = new PluginCall(new JSONObject(
                "{\"upiId\": \"dorsanex@okicici\", \"payeeName\": \"Dorsanex Store\", \"txnId\": \"ORD-1002\"}"));
        plugin.launchUpiApp(noAmount);
        System.out.println("Rejected: " + noAmount.getRejected());
    }
}
