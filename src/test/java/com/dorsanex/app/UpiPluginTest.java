/*
 * Checks UpiPlugin's two halves under Robolectric. launchUpiApp checks the options and then either
 * starts a targeted UPI view intent or rejects. handleActivityResult turns the app's answer into
 * the resolved object. setUp gives each test a fresh activity and plugin. The tests read what was
 * started through the activity's shadow and what the plugin answered through the PluginCall.
 */
package com.dorsanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpiPluginTest {

    private Activity activity;
    private UpiPlugin plugin;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new UpiPlugin();
        plugin.setActivity(activity);
    }

    /**
     * Builds a call from JSON option text and launches it, so the test can then read getResolved
     * or getRejected on the returned call.
     */
    private PluginCall launch(String options) throws Exception {
        PluginCall call = new PluginCall(new JSONObject(options));
        plugin.launchUpiApp(call);
        return call;
    }

    @Test
    public void launchStartsTheUpiIntentAimedAtThePackage() throws Exception {
        PluginCall call = launch("{\"upiId\": \"shop@okicici\", \"payeeName\": \"Shop\", \"txnId\": \"T-1\","
                + " \"amount\": 10, \"packageName\": \"com.phonepe.app\"}");

        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // Worked example: amount 10 becomes am=10.00 and cu is fixed to INR. With no note given,
        // tn reads Payment, and the '@' in pa stays unencoded.
        assertEquals("upi://pay?pa=shop@okicici&pn=Shop&tr=T-1&am=10.00&cu=INR&tn=Payment", started.getData().toString());
        assertEquals("com.phonepe.app", started.getPackage());
        assertNull(call.getRejected());
    }

    @Test
    public void missingFieldRejectsWithThePluginsMessage() throws Exception {
        PluginCall call = launch("{\"upiId\": \"shop@okicici\", \"payeeName\": \"Shop\", \"amount\": 10}");

        // The plugin's own presence check catches the missing txnId, names all four required
        // fields and stops before any intent is started.
        assertEquals("Must provide upiId, payeeName, txnId, and amount", call.getRejected());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void refusedValueRejectsWithTheHelpersMessageAndStartsNothing() throws Exception {
        // 150000 passes the plugin's presence check but is refused by the intent helper, and the
        // plugin passes that message on unchanged.
        PluginCall call = launch("{\"upiId\": \"shop@okicici\", \"payeeName\": \"Shop\", \"txnId\": \"T-1\", \"amount\": 150000}");

        assertEquals("Amount exceeds UPI limit (₹1,00,000)", call.getRejected());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void resultOkResolvesWithTheParsedFields() throws Exception {
        PluginCall call = launch("{\"upiId\": \"shop@okicici\", \"payeeName\": \"Shop\", \"txnId\": \"T-1\", \"amount\": 10}");
        // The extras use the UPI app's keys, such as Status and ApprovalRefNo, while the resolved
        // object reports them as status and approvalRefNo.
        plugin.handleActivityResult(Activity.RESULT_OK, new Intent()
                .putExtra("Status", "SUCCESS")
                .putExtra("txnId", "GPAY-9")
                .putExtra("ApprovalRefNo", "UTR42")
                .putExtra("txnRef", "T-1")
                .putExtra("responseCode", "00"));

        JSObject out = call.getResolved();
        assertEquals("SUCCESS", out.getString("status"));
        assertEquals("GPAY-9", out.getString("txnId"));
        assertEquals("UTR42", out.getString("approvalRefNo"));
        assertEquals("T-1", out.getString("txnRef"));
        assertEquals("00", out.getString("responseCode"));
        assertEquals(Activity.RESULT_OK, out.getInt("resultCode"));
    }

    @Test
    public void resultCanceledResolvesAsCancelled() throws Exception {
        PluginCall call = launch("{\"upiId\": \"shop@okicici\", \"payeeName\": \"Shop\", \"txnId\": \"T-1\", \"amount\": 10}");
        // A null data intent with RESULT_CANCELED still resolves rather than rejects, so the web
        // side gets CANCELLED as an ordinary outcome.
        plugin.handleActivityResult(Activity.RESULT_CANCELED, null);

        assertEquals("CANCELLED", call.getResolved().getString("status"));
        assertEquals(Activity.RESULT_CANCELED, call.getResolved().getInt("resultCode"));
    }
}
