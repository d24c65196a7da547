/*
 * Pins down how UpiCallbackParser reads a UPI app's result intent into a UpiCallbackResponse.
 * Fields are looked for in the extras with key case ignored, then in the returned URI's query,
 * then in a combined "response" string of key=value pairs. Status text is trimmed and matched
 * regardless of case, and the result code can override it.
 */
package com.dorsanex.app.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpiCallbackParserTest {

    private static UpiCallbackResponse parseOk(Intent data) {
        return UpiCallbackParser.INSTANCE.parse(Activity.RESULT_OK, data);
    }

    @Test
    public void statusAndTxnIdAreFoundUnderOtherCasesOfTheirKeys() {
        // Odd key casing and " Success " with spaces still read as SUCCESS, so both the key and
        // the value are normalized.
        UpiCallbackResponse parsed = parseOk(new Intent()
                .putExtra("StAtUs", " Success ")
                .putExtra("TXNid", "AB12")
                .putExtra("approvalrefno", "UTR7"));

        assertEquals(UpiPaymentStatus.SUCCESS, parsed.getStatus());
        assertEquals("AB12", parsed.getTxnId());
        assertEquals("UTR7", parsed.getApprovalRefNo());
    }

    @Test
    public void statusAndTxnIdComeFromTheReturnedUrisQueryWhenExtrasLackThem() {
        UpiCallbackResponse parsed = parseOk(new Intent()
                .setData(Uri.parse("upi://pay?Status=FAILURE&txnId=Q9"))
                .putExtra("responseCode", "ZD"));

        assertEquals(UpiPaymentStatus.FAILURE, parsed.getStatus());
        assertEquals("Q9", parsed.getTxnId());
        // Values taken from the URI are also kept in the raw extras under a uri_ prefix.
        assertEquals("Q9", parsed.getRawExtras().get("uri_txnId"));
    }

    @Test
    public void fieldsComeFromTheCombinedResponseString() {
        // The string is split on '&' and '=' like a URI query, so txnRef ORD-1 is read from it as
        // well.
        UpiCallbackResponse parsed = parseOk(new Intent().putExtra("response",
                "txnId=AB12&responseCode=00&Status=SUCCESS&txnRef=ORD-1"));

        assertEquals(UpiPaymentStatus.SUCCESS, parsed.getStatus());
        assertEquals("AB12", parsed.getTxnId());
        assertEquals("ORD-1", parsed.getTxnRef());
    }

    @Test
    public void responseCodeAndStatusTextNormalize() {
        // A lone responseCode 00 with no Status counts as SUCCESS. The text "pending" maps to
        // SUBMITTED rather than PENDING, and unrecognized text falls to CANCELLED.
        assertEquals(UpiPaymentStatus.SUCCESS, parseOk(new Intent().putExtra("responseCode", "00")).getStatus());
        assertEquals(UpiPaymentStatus.SUBMITTED, parseOk(new Intent().putExtra("Status", "pending")).getStatus());
        assertEquals(UpiPaymentStatus.CANCELLED, parseOk(new Intent().putExtra("Status", "odd")).getStatus());
    }

    @Test
    public void canceledResultOrNoExtrasIsCancelled() {
        // RESULT_CANCELED wins over a SUCCESS extra and sets responseCode to USER_CANCELLED.
        UpiCallbackResponse canceled = UpiCallbackParser.INSTANCE.parse(Activity.RESULT_CANCELED,
                new Intent().putExtra("Status", "SUCCESS").putExtra("txnId", "AB12"));
        assertEquals(UpiPaymentStatus.CANCELLED, canceled.getStatus());
        assertEquals("USER_CANCELLED", canceled.getResponseCode());

        // An empty intent and a null one both count as CANCELLED, even with RESULT_OK.
        assertEquals(UpiPaymentStatus.CANCELLED, parseOk(new Intent()).getStatus());
        assertEquals(UpiPaymentStatus.CANCELLED, parseOk(null).getStatus());
    }
}
