package com.dorsanex.app.util

/**
 * Structured UPI callback response model.
 * 
 * Represents the parsed result from a UPI payment app callback.
 * Used by verification rules to determine payment outcome.
 */
data class UpiCallbackResponse(
    /** Payment status determined from callback */
    val status: UpiPaymentStatus,
    
    /** UPI transaction reference ID (txnId) */
    val txnId: String?,
    
    /** Approval reference number (UTR) from PSP */
    val approvalRefNo: String?,
    
    /** Transaction reference from merchant (tr) */
    val txnRef: String?,
    
    /** Response code from UPI app */
    val responseCode: String?,
    
    /** All extras from callback intent */
    val rawExtras: Map<String, String?>,
    
    /** Activity result code (RESULT_OK, RESULT_CANCELED, etc.) */
    val resultCode: Int
) {
    /**
     * True if callback indicates payment succeeded.
     */
    val isDefiniteSuccess: Boolean
        get() = status == UpiPaymentStatus.SUCCESS && !txnId.isNullOrBlank()
    
    /**
     * True if callback indicates payment failed or was cancelled.
     */
    val isDefiniteFailure: Boolean
        get() = status == UpiPaymentStatus.FAILURE || status == UpiPaymentStatus.CANCELLED
    
    /**
     * True if status is ambiguous and requires additional verification.
     */
    val isAmbiguous: Boolean
        get() = status == UpiPaymentStatus.SUBMITTED || 
                status == UpiPaymentStatus.PENDING ||
                status == UpiPaymentStatus.UNKNOWN ||
                (status == UpiPaymentStatus.SUCCESS && txnId.isNullOrBlank())
}
