/*
 * Exposes a Capacitor method that reads UPI payment fields from the JavaScript call, asks
 * UpiIntentHelper for a payment Intent and launches it for a result. The result arrives in
 * upiResult, which passes it through UpiCallbackParser and resolves the same call with the parsed
 * fields. A missing required field or a failed Intent build rejects the call instead.
 */
package com.dorsanex.app;

import android.content.Intent;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.dorsanex.app.util.UpiCallbackParser;
import com.dorsanex.app.util.UpiCallbackResponse;
import com.dorsanex.app.util.UpiIntentHelper;

import kotlin.Result;

/**
 * Capacitor plugin that launches the UPI intent and resolves with the
 * parsed result (status, txnId, approvalRefNo, txnRef, responseCode).
 */
@CapacitorPlugin(name = "Upi")
public final class UpiPlugin extends Plugin {

    @PluginMethod
    public final void launchUpiApp(PluginCall call) {
        String upiId      = call.getString("upiId");
        String payeeName  = call.getString("payeeName");
        String txnId      = call.getString("txnId");
        Double amount     = call.getDouble("amount");
        String note       = call.getString("note");
        if (note == null) note = "Payment";
        String targetApp  = call.getString("packageName");

        // note and packageName are optional, so only these four are checked; amount is a boxed
        // Double and is null when absent.
        if (upiId == null || payeeName == null || txnId == null || amount == null) {
            call.reject("Must provide upiId, payeeName, txnId, and amount");
            return;
        }

        Object buildResult = UpiIntentHelper.INSTANCE.buildUpiIntent(
                upiId, payeeName, txnId, amount, note, targetApp);

        // A failed build comes back as a failure wrapper carrying the exception
        Throwable err = (buildResult instanceof Result.Failure) ? ((Result.Failure) buildResult).exception : null;
        if (err == null) {
            Intent upiIntent = (Intent) buildResult;
            // The callback name must match the @ActivityCallback method below; Capacitor uses it
            // to hand the activity result back together with this same call.
            startActivityForResult(call, upiIntent, "upiResult");
        } else {
            String errMsg = err.getMessage();
            call.reject(errMsg != null ? errMsg : "Failed to build UPI intent");
        }
    }

    @ActivityCallback
    public final void upiResult(PluginCall call, ActivityResult result) {
        // A cancelled result or a null result Intent still parses, to a CANCELLED response, so
        // this path resolves rather than rejects.
        UpiCallbackResponse parsed = UpiCallbackParser.INSTANCE.parse(result.getResultCode(), result.getData());

        JSObject out = new JSObject();
        out.put("status",          parsed.getStatus().name());
        out.put("txnId",           parsed.getTxnId());
        out.put("approvalRefNo",   parsed.getApprovalRefNo());
        out.put("txnRef",          parsed.getTxnRef());
        out.put("responseCode",    parsed.getResponseCode());
        // Raw activity result code, for example 0 when the UPI app returned RESULT_CANCELED, kept
        // alongside the normalized status.
        out.put("resultCode",      parsed.getResultCode());
        call.resolve(out);
    }
}
