/*
 * Pins UpiVerificationRules.verify, which weighs a parsed callback against the expected txnRef and
 * returns Credit, Pending or Reject. It also pins the status flags on UpiCallbackResponse. Here a
 * SUCCESS with txnId, approval ref and matching txnRef earns Credit, while dropping the approval
 * ref or mismatching the ref gives Pending.
 */
package com.dorsanex.app.util

import com.dorsanex.app.util.UpiVerificationRules.VerificationResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UpiVerificationRulesTest {

    /**
     * responseCode is left null and the raw extras empty. The default resultCode -1 is the value
     * of Activity.RESULT_OK.
     */
    private fun response(
        status: UpiPaymentStatus,
        txnId: String? = null,
        approvalRefNo: String? = null,
        txnRef: String? = null,
        resultCode: Int = -1
    ) = UpiCallbackResponse(status, txnId, approvalRefNo, txnRef, null, emptyMap(), resultCode)

    @Test
    fun txnRefMismatchIsPending() {
        // Even a full SUCCESS is held as Pending when the returned ref ORD-2 differs from the
        // expected ORD-1.
        val result = UpiVerificationRules.verify(response(UpiPaymentStatus.SUCCESS, "T9", "UTR1", "ORD-2"), "ORD-1")
        assertTrue(result is VerificationResult.Pending)
    }

    @Test
    fun failureAndCancelledAreRejected() {
        assertTrue(UpiVerificationRules.verify(response(UpiPaymentStatus.FAILURE), null) is VerificationResult.Reject)
        assertTrue(UpiVerificationRules.verify(response(UpiPaymentStatus.CANCELLED), "ORD-1") is VerificationResult.Reject)
        // resultCode 0 is the value of Activity.RESULT_CANCELED, and with it an UNKNOWN status is
        // rejected.
        assertTrue(UpiVerificationRules.verify(response(UpiPaymentStatus.UNKNOWN, resultCode = 0), null) is VerificationResult.Reject)
    }

    @Test
    fun successNeedsTxnIdAndApprovalRefNoForCredit() {
        assertEquals(
            VerificationResult.Credit("T9", "Payment successful. UTR: UTR1"),
            UpiVerificationRules.verify(response(UpiPaymentStatus.SUCCESS, "T9", "UTR1", "ORD-1"), "ORD-1")
        )
        assertTrue(UpiVerificationRules.verify(response(UpiPaymentStatus.SUCCESS, "T9"), "ORD-1") is VerificationResult.Pending)
        assertTrue(UpiVerificationRules.verify(response(UpiPaymentStatus.SUBMITTED), null) is VerificationResult.Pending)
    }

    @Test
    fun responseClassifiesItsStatus() {
        assertTrue(response(UpiPaymentStatus.SUCCESS, "T9").isDefiniteSuccess)
        // A blank txnId keeps SUCCESS from being definite and makes it ambiguous instead.
        assertFalse(response(UpiPaymentStatus.SUCCESS, " ").isDefiniteSuccess)
        assertTrue(response(UpiPaymentStatus.SUCCESS, " ").isAmbiguous)
        assertTrue(response(UpiPaymentStatus.PENDING).isAmbiguous)
        assertTrue(response(UpiPaymentStatus.CANCELLED).isDefiniteFailure)
        assertFalse(response(UpiPaymentStatus.CANCELLED).isAmbiguous)
    }
}
