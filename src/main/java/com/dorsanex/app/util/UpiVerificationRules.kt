/*
 * Turns a parsed UPI callback into one of three outcomes: credit, pending or reject. verify runs
 * its checks in a fixed order, so a reference mismatch overrides any status, and failure or
 * cancellation is settled before success is examined. A success is credited only with both a
 * transaction ID and an approval reference; anything less, or any other status, stays pending.
 */
package com.dorsanex.app.util

import android.app.Activity

object UpiVerificationRules {

    sealed class VerificationResult {
        data class Credit(val txnId: String, val reason: String) : VerificationResult()
        data class Pending(val reason: String) : VerificationResult()
        data class Reject(val reason: String) : VerificationResult()
    }

    fun verify(
        response: UpiCallbackResponse,
        expectedTxnRef: String?
    ): VerificationResult {
        // The mismatch check applies only when both references are non-blank, so a callback
        // without tr goes on to the status checks; a mismatch gives Pending, not Reject, even when
        // status is SUCCESS.
        if (!expectedTxnRef.isNullOrBlank() && !response.txnRef.isNullOrBlank()) {
            if (response.txnRef != expectedTxnRef) {
                return VerificationResult.Pending(
                    "Transaction reference mismatch. Expected: $expectedTxnRef, Got: ${response.txnRef}"
                )
            }
        }

        if (response.status == UpiPaymentStatus.FAILURE) {
            return VerificationResult.Reject(
                "Payment failed. Response code: ${response.responseCode ?: "N/A"}"
            )
        }

        if (response.status == UpiPaymentStatus.CANCELLED) {
            return VerificationResult.Reject("Payment was cancelled by user")
        }

        // RESULT_CANCELED alone does not reject: with status SUBMITTED, PENDING or SUCCESS the
        // later branches still decide.
        if (response.resultCode == Activity.RESULT_CANCELED && response.status == UpiPaymentStatus.UNKNOWN) {
            return VerificationResult.Reject("Payment was cancelled")
        }

        if (response.status == UpiPaymentStatus.SUBMITTED || response.status == UpiPaymentStatus.PENDING) {
            return VerificationResult.Pending(
                "Payment submitted but not yet confirmed. Please wait for confirmation."
            )
        }

        if (response.status == UpiPaymentStatus.SUCCESS) {
            return when {
                // Example: SUCCESS with txnId "T1" and a blank approvalRefNo falls to the next
                // branch and returns Pending, not Credit.
                !response.txnId.isNullOrBlank() && !response.approvalRefNo.isNullOrBlank() -> {
                    VerificationResult.Credit(
                        txnId = response.txnId,
                        reason = "Payment successful. UTR: ${response.approvalRefNo}"
                    )
                }
                !response.txnId.isNullOrBlank() -> {
                    VerificationResult.Pending(
                        "Payment appears successful but requires verification. Ref: ${response.txnId}"
                    )
                }
                else -> {
                    VerificationResult.Pending(
                        "Payment may have succeeded but transaction ID is missing. Manual verification required."
                    )
                }
            }
        }

        return VerificationResult.Pending(
            "Payment status could not be determined. Please check your UPI app for confirmation."
        )
    }
}
