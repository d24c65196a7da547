package com.dorsanex.app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;

import kotlin.collections.SetsKt;

import kotlin.text.StringsKt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Parses the result Intent returned by UPI apps into a structured UpiCallbackResponse.
 *
 * Handles:
 * - Case-insensitive extra keys (e.g., Status, STATUS, status)
 * - Multiple txnId variants (txnId, txnid, TXNID, TxnId)
 * - Fields joined in a single "response" extra (txnId=...&Status=...)
 * - Query params from a redirect URI
 * - "User cancelled" when RESULT_CANCELED (resultCode 0)
 * - Valid txnId extraction from success responses
 */
public final class UpiCallbackParser {

    private static final String TAG = "UpiCallbackParser";

    /**
     * Stateless singleton; the constructor is private.
     */
    public static final UpiCallbackParser INSTANCE = new UpiCallbackParser();

    // Known success status values (case-insensitive)
    private static final Set<String> SUCCESS_VALUES = SetsKt.setOf(new String[]{"success", "s", "completed", "approved"});

    // Known failure status values (case-insensitive)
    private static final Set<String> FAILURE_VALUES = SetsKt.setOf(new String[]{"failure", "failed", "f"});

    // Known cancellation status values (case-insensitive)
    private static final Set<String> CANCELLED_VALUES = SetsKt.setOf(new String[]{"cancelled", "cancel", "user_cancelled", "user cancelled"});

    // Known submitted/pending values (case-insensitive)
    private static final Set<String> SUBMITTED_VALUES = SetsKt.setOf(new String[]{"submitted", "pending"});

    // Known success response codes
    private static final Set<String> SUCCESS_RESPONSE_CODES = SetsKt.setOf(new String[]{"0", "00", "000", "0000"});

    private UpiCallbackParser() {}

    /**
     * Parse the result Intent into a structured response.
     *
     * @param resultCode    Activity result code (Activity.RESULT_OK or Activity.RESULT_CANCELED)
     * @param data          The result Intent containing UPI app extras and/or redirect URI
     * @return              Parsed UpiCallbackResponse with normalized status
     */
    public final UpiCallbackResponse parse(int resultCode, Intent data) {
        Map<String, String> allExtras = extractAllExtras(data);
        android.util.Log.d(TAG, "Raw UPI callback extras: " + allExtras);
        android.util.Log.d(TAG, "Result code: " + resultCode);

        // Handle cancellation: no result data or empty extras
        if (resultCode == Activity.RESULT_CANCELED || data == null || allExtras.isEmpty()) {
            android.util.Log.d(TAG, "UPI Intent cancelled or empty extras returned -> status CANCELLED");
            // A cancel code wins even if the extras report success; the raw extras are still
            // returned, and responseCode holds a fixed marker rather than a code from the app.
            return new UpiCallbackResponse(
                UpiPaymentStatus.CANCELLED,
                null,
                null,
                null,
                "USER_CANCELLED",
                allExtras,
                resultCode
            );
        }

        // Extract known fields with case-insensitive fallback
        String statusText = extractField(allExtras, "status", "Status", "STATUS");
        String txnId = extractField(allExtras, "txnId", "txnid", "TXNID", "TxnId");
        String approvalRefNo = extractField(allExtras, "ApprovalRefNo", "approvalrefno", "APPROVALREFNO", "approvalRefNo");
        // "tr" is also accepted as the transaction reference key.
        String txnRef = extractField(allExtras, "txnRef", "txnref", "TXNREF", "tr");
        String responseCode = extractField(allExtras, "responseCode", "responsecode", "RESPONSECODE", "ResponseCode");

        // Query params from the redirect URI
        String uriStatus = null;
        String uriTxnId = null;

        if (data != null) {
            Uri redirectUri = data.getData();
            if (redirectUri != null) {
                // Query params are stored in allExtras under "uri_" keys, so the lookups above
                // never see them; they are read here directly as a fallback.
                uriStatus = redirectUri.getQueryParameter("Status");
                if (uriStatus == null) {
                    uriStatus = redirectUri.getQueryParameter("status");
                }
                uriTxnId = redirectUri.getQueryParameter("txnId");
                if (uriTxnId == null) {
                    uriTxnId = redirectUri.getQueryParameter("txnid");
                }
            }
        }

        // Prefer extras values, fall back to query param values
        String finalStatus = statusText != null ? statusText : uriStatus;
        String finalTxnId = txnId != null ? txnId : uriTxnId;

        // Normalize status to UpiPaymentStatus enum
        UpiPaymentStatus normalizedStatus = normalizeStatus(finalStatus, responseCode, resultCode);

        android.util.Log.d(TAG, "Parsed - Status: " + normalizedStatus + ", TxnId: " + finalTxnId + ", ApprovalRef: " + approvalRefNo);

        return new UpiCallbackResponse(
            normalizedStatus,
            finalTxnId,
            approvalRefNo,
            txnRef,
            responseCode,
            allExtras,
            resultCode
        );
    }

    /**
     * Deterministically collect all extras as strings, including query params if URI present.
     */
    private Map<String, String> extractAllExtras(Intent data) {
        // Insertion order is kept so the case-insensitive scan sees bundle extras first, then
        // "response" pairs, then URI params.
        Map<String, String> extras = new LinkedHashMap<>();

        // Get extras from Bundle if present
        BaseBundle bundle = null;
        if (data != null) {
            bundle = data.getExtras();
        }
        if (bundle != null) {
            Iterable<String> keys = bundle.keySet();
            if (keys != null) {
                for (String key : keys) {
                    Object value = bundle.get(key);
                    // Null values become "" so extractField treats them as blank and skips them.
                    String valueStr = value != null ? value.toString() : "";
                    extras.put(key, valueStr);
                }
            }
        }

        // Many UPI apps return all fields in one "response" extra: key=value pairs joined by '&'
        String response = extractField(extras, "response");
        if (response != null) {
            for (String pair : response.split("&")) {
                // Limit 2 keeps '=' inside values: "a=b=c" gives key "a" and value "b=c".
                String[] keyValue = pair.split("=", 2);
                String key = keyValue[0].trim();
                // Pairs without '=' are dropped, and a bundle extra with the exact same key wins
                // over the pair.
                if (keyValue.length == 2 && !extras.containsKey(key)) {
                    extras.put(key, keyValue[1].trim());
                }
            }
        }

        // Also check if Intent data is a URI with query parameters
        if (data != null) {
            Uri dataUri = data.getData();
            if (dataUri != null) {
                java.util.Iterator<String> it = dataUri.getQueryParameterNames().iterator();
                while (it.hasNext()) {
                    String paramName = it.next();
                    // The "uri_" prefix keeps query params from overwriting bundle extras; they
                    // also make the map non-empty, so a URI-only result is not treated as
                    // cancelled.
                    String paramKey = "uri_" + paramName;
                    String paramValue = dataUri.getQueryParameter(paramName);
                    extras.put(paramKey, paramValue != null ? paramValue : "");
                }
            }
        }

        return extras;
    }

    /**
     * Extract a field with case-insensitive fallback.
     * Tries exact match first, then the first case-insensitive match.
     */
    private String extractField(Map<String, String> extras, String... possibleKeys) {
        // Keys are tried in the order given; for each, an exact match is tried first, then the
        // first key matching without regard to case.
        for (String key : possibleKeys) {
            // Exact match
            String value = extras.get(key);
            if (value != null && !StringsKt.isBlank(value)) {
                return value;
            }

            // First case-insensitive match
            for (java.util.Map.Entry<String, String> entry : extras.entrySet()) {
                String entryKey = entry.getKey();
                if (entryKey != null && entryKey.equalsIgnoreCase(key)) {
                    value = entry.getValue();
                    if (value != null && !StringsKt.isBlank(value)) {
                        return value;
                    }
                    // Only the first case-insensitive match is checked per key; if it is blank,
                    // the next candidate key is tried.
                    break;
                }
            }
        }
        // Null when no candidate key has a non-blank value.
        return null;
    }

    /**
     * Normalize status string and response code to UpiPaymentStatus enum.
     */
    private UpiPaymentStatus normalizeStatus(String statusText, String responseCode, int resultCode) {
        // RESULT_CANCELED is always CANCELLED
        if (resultCode == Activity.RESULT_CANCELED) {
            return UpiPaymentStatus.CANCELLED;
        }

        // Normalize status text if present
        if (statusText != null && !StringsKt.isBlank(statusText)) {
            // Locale.ROOT keeps lowercasing independent of the device locale. For example, "
            // SUCCESS " becomes "success".
            String normalized = StringsKt.trim(statusText.toLowerCase(java.util.Locale.ROOT)).toString();

            if (SUCCESS_VALUES.contains(normalized)) {
                return UpiPaymentStatus.SUCCESS;
            }
            if (FAILURE_VALUES.contains(normalized)) {
                return UpiPaymentStatus.FAILURE;
            }
            if (CANCELLED_VALUES.contains(normalized)) {
                return UpiPaymentStatus.CANCELLED;
            }
            if (SUBMITTED_VALUES.contains(normalized)) {
                return UpiPaymentStatus.SUBMITTED;
            }
        }

        // Fallback: check response code
        if (responseCode != null && !StringsKt.isBlank(responseCode)) {
            String trimmed = StringsKt.trim(responseCode).toString();
            if (SUCCESS_RESPONSE_CODES.contains(trimmed)) {
                return UpiPaymentStatus.SUCCESS;
            }
        }

        // Default to CANCELLED
        return UpiPaymentStatus.CANCELLED;
    }
}
