package com.dorsanex.app.util

import android.content.Intent
import android.net.Uri
import android.util.Log

import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern

/**
 * UPI Intent Builder for Android.
 *
 * Features:
 * - Builds UPI Intent URIs with strict validation
 * - Supports app targeting (Google Pay, PhonePe, Paytm)
 * - Generates clean transaction IDs (alphanumeric and hyphens only)
 * - Validates parameters before building
 *
 * UPI URI Format:
 * upi://pay?pa=<upiId>&pn=<payeeName>&tr=<txnId>&am=<amount>&cu=<currency>&tn=<note>
 */
object UpiIntentHelper {

    private const val TAG = "UpiIntentHelper"
    private const val TXN_ID_MIN_LENGTH = 1
    private const val TXN_ID_MAX_LENGTH = 35
    private val TXN_ID_ALLOWED_REGEX = "[A-Za-z0-9-]+".toRegex()

    /**
     * Supported UPI payment apps.
     */
    object SupportedApps {
        const val GOOGLE_PAY = "com.google.android.apps.nbu.paisa.user"
        const val PHONEPE = "com.phonepe.app"
        const val PAYTM = "net.one97.paytm"

        val ALL = listOf(GOOGLE_PAY, PHONEPE, PAYTM)

        fun getDisplayName(packageName: String?): String = when (packageName) {
            GOOGLE_PAY -> "Google Pay"
            PHONEPE -> "PhonePe"
            PAYTM -> "Paytm"
            else -> "UPI App"
        }
    }

    /**
     * Build UPI Intent for specific app.
     *
     * @param context Application context for PackageManager checks
     * @param upiId Receiver's UPI ID (e.g., "merchant@okicici")
     * @param payeeName Receiver's display name
     * @param txnId Unique transaction reference (clean, no special chars)
     * @param amount Transaction amount in INR
     * @param note Transaction note/remarks
     * @param targetPackage Package name of target app
     * @return Result containing Intent or error
     */
    fun buildTargetedUpiIntent(
        context: android.content.Context,
        upiId: String,
        payeeName: String,
        txnId: String,
        amount: Double,
        note: String = "Payment",
        targetPackage: String
    ): Result<Intent> {
        // Check if app is installed
        if (!isAppInstalled(context, targetPackage)) {
            // The install check comes before any parameter validation, so a missing app is
            // reported even when the arguments are also invalid.
            return Result.failure(IllegalStateException("${SupportedApps.getDisplayName(targetPackage)} is not installed"))
        }

        return buildUpiIntent(upiId, payeeName, txnId, amount, note, targetPackage)
    }

    /**
     * Build UPI Intent with parameter validation.
     *
     * @param upiId Receiver's UPI ID
     * @param payeeName Receiver's name
     * @param txnId Clean transaction reference
     * @param amount Transaction amount (> 0)
     * @param note Remark/description
     * @param packageName Optional target package
     * @return Result containing Intent or validation error
     */
    @JvmName("buildUpiIntent")
    fun buildUpiIntent(
        upiId: String,
        payeeName: String,
        txnId: String,
        amount: Double,
        note: String = "Payment",
        packageName: String? = null
    ): Result<Intent> {
        // Validation
        if (upiId.isBlank()) {
            return Result.failure(IllegalArgumentException("UPI ID cannot be empty"))
        }
        if (payeeName.isBlank()) {
            return Result.failure(IllegalArgumentException("Payee name cannot be empty"))
        }
        if (amount <= 0) {
            return Result.failure(IllegalArgumentException("Amount must be positive"))
        }
        // The limit is inclusive: 100000.00 passes and 100000.01 is rejected.
        if (amount > 100000) { // UPI limit check
            return Result.failure(IllegalArgumentException("Amount exceeds UPI limit (₹1,00,000)"))
        }

        // The txnId is validated untrimmed. Any surrounding whitespace fails the character check,
        // so the trim below never changes a value that got this far.
        val (txnIdValid, txnIdError) = validateTxnId(txnId)
        if (!txnIdValid) {
            return Result.failure(IllegalArgumentException(txnIdError))
        }

        // Build UPI URI
        val amountStr = String.format(Locale.US, "%.2f", amount)
        // Keeps the first 60 characters of the note and turns anything other than letters, digits,
        // space, '#', '_' or '-' into a space before trimming. For example, "Order #12 (gift)!"
        // becomes "Order #12  gift". If nothing is left, the fallback is "Payment for goods", not
        // the "Payment" default.
        val safeNote = Pattern.compile("[^A-Za-z0-9 #_-]")
            .matcher(note.take(60))
            .replaceAll(" ")
            .trim()
            .ifBlank { "Payment for goods" }

        val upiUri = Uri.parse("upi://pay")
            .buildUpon()
            .appendQueryParameter("pa", upiId.trim())
            .appendQueryParameter("pn", payeeName.trim())
            .appendQueryParameter("tr", txnId.trim())
            .appendQueryParameter("am", amountStr)
            .appendQueryParameter("cu", "INR")
            .appendQueryParameter("tn", safeNote)
            .build().toString()

        // Uri.Builder percent-encodes '@' in the UPI ID as %40; this turns it back into a literal
        // '@'. It runs on the whole URI string, so a %40 in any other parameter is decoded too.
        val finalUri = Uri.parse(upiUri.replace("%40", "@"))
        Log.d(TAG, "Built UPI URI: $finalUri")

        // Build Intent
        val intent = Intent(Intent.ACTION_VIEW, finalUri).apply {
            // With no package the intent is implicit, and the system decides which UPI app handles
            // it.
            if (!packageName.isNullOrBlank()) {
                setPackage(packageName)
            }
        }

        return Result.success(intent)
    }

    /**
     * Generate a CLEAN transaction ID for UPI.
     *
     * Rules:
     * - Only alphanumeric characters and hyphens
     * - Max 35 characters
     * - Must be unique per transaction
     *
     * Format: {PREFIX}-{TIMESTAMP}-{RANDOM}
     *
     * @param prefix Short prefix (truncated to 3 chars)
     * @return Clean transaction ID
     */
    fun generateTxnId(prefix: String = "TXN"): String {
        // take(3) runs before filtering, so a prefix such as "a-b" gives "AB". A prefix with no
        // letters or digits leaves the ID starting with '-'.
        val safePrefix = prefix
            .take(3)
            .uppercase()
            .replace(Regex("[^A-Z0-9]"), "")

        val timestamp = System.currentTimeMillis() / 1000 // Seconds
        val randomPart = UUID.randomUUID().toString()
            .replace("-", "")
            .take(8)
            .uppercase()

        // Example: "TXN-1700000000-A1B2C3D4" is 23 characters. The timestamp is in seconds, so IDs
        // made in the same second differ only by the 8 random hex characters.
        val txnId = "$safePrefix-$timestamp-$randomPart"

        // Validate length
        require(txnId.length <= TXN_ID_MAX_LENGTH) {
            "Generated txnId exceeds max length: ${txnId.length}"
        }

        // Ensure only alphanumeric characters and hyphens
        require(txnId.matches(TXN_ID_ALLOWED_REGEX)) { "Generated txnId contains invalid characters: $txnId" }

        return txnId
    }

    /**
     * Check if an app is installed.
     *
     * @param context Application context
     * @param packageName Package name to check
     * @return true if installed
     */
    fun isAppInstalled(context: android.content.Context, packageName: String): Boolean {
        // Any exception, not just a missing package, is reported as not installed.
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Validate transaction ID for UPI compliance.
     *
     * TXN ID rules:
     * - Alphanumeric + hyphen ONLY
     * - Max length: 35 characters
     *
     * @param txnId The transaction ID to validate
     * @return Pair<isValid, errorMessage>
     */
    fun validateTxnId(txnId: String?): Pair<Boolean, String?> {
        if (txnId.isNullOrBlank()) {
            return Pair(false, "Transaction ID cannot be empty")
        }
        if (txnId.length < TXN_ID_MIN_LENGTH) {
            return Pair(false, "Transaction ID too short (min: $TXN_ID_MIN_LENGTH)")
        }
        if (txnId.length > TXN_ID_MAX_LENGTH) {
            return Pair(false, "Transaction ID too long (max: $TXN_ID_MAX_LENGTH, got: ${txnId.length}). Paytm will reject.")
        }
        if (!txnId.matches(TXN_ID_ALLOWED_REGEX)) {
            return Pair(false, "Transaction ID contains invalid characters. Only alphanumeric and hyphen allowed.")
        }
        return Pair(true, null)
    }

    /**
     * Sanitize a transaction ID to ensure Paytm compatibility.
     *
     * @param input Raw transaction ID
     * @return Sanitized transaction ID
     */
    fun sanitizeTxnId(input: String): String {
        val sanitized = input
            .replace(Regex("[^A-Za-z0-9-]"), "")
            .take(TXN_ID_MAX_LENGTH)

        // If nothing valid survives, a fresh ID is returned that has no relation to the input.
        return sanitized.ifBlank { generateTxnId() }
    }
}
