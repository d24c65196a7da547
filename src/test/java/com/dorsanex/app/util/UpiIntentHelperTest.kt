package com.dorsanex.app.util

import android.content.pm.PackageInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpiIntentHelperTest {

    @Test
    fun buildsTheUpiUriWithTheNoteCleanedAndAtKept() {
        // The UPI id and payee name are trimmed, and 99.5 is written with two decimals as 99.50.
        // In the note, '&' becomes a space, leaving three spaces between the words, and the
        // trailing '!' leaves nothing.
        val uri = UpiIntentHelper.buildUpiIntent(" shop@okicici ", " Tea Shop ", "ORD-1", 99.5, "Tea & cake!").getOrThrow().data!!

        assertTrue(uri.toString().startsWith("upi://pay?pa=shop@okicici&"))
        assertEquals("Tea Shop", uri.getQueryParameter("pn"))
        assertEquals("ORD-1", uri.getQueryParameter("tr"))
        assertEquals("99.50", uri.getQueryParameter("am"))
        assertEquals("INR", uri.getQueryParameter("cu"))
        assertEquals("Tea   cake", uri.getQueryParameter("tn"))
        // A note that is empty after cleaning falls back to "Payment for goods".
        assertEquals("Payment for goods", UpiIntentHelper.buildUpiIntent("a@b", "A", "T1", 1.0, "!!!").getOrThrow().data!!.getQueryParameter("tn"))
    }

    @Test
    fun buildRefusesBadValues() {
        // A UPI id of one space counts as empty, so it is trimmed before the check.
        assertEquals("UPI ID cannot be empty", UpiIntentHelper.buildUpiIntent(" ", "A", "T1", 1.0).exceptionOrNull()!!.message)
        assertEquals("Payee name cannot be empty", UpiIntentHelper.buildUpiIntent("a@b", "", "T1", 1.0).exceptionOrNull()!!.message)
        assertEquals("Amount must be positive", UpiIntentHelper.buildUpiIntent("a@b", "A", "T1", 0.0).exceptionOrNull()!!.message)
        // Exactly 100000 is accepted, so the limit is inclusive. An underscore in the txnId fails
        // the build.
        assertTrue(UpiIntentHelper.buildUpiIntent("a@b", "A", "T1", 100000.0).isSuccess)
        assertTrue(UpiIntentHelper.buildUpiIntent("a@b", "A", "T_1", 1.0).isFailure)
    }

    @Test
    fun validateTxnIdRefusesLongOrBadIds() {
        // 35 characters is accepted and 36 is too long. A space is an invalid character, and null
        // is refused.
        assertEquals(Pair(true, null), UpiIntentHelper.validateTxnId("A".repeat(35)))
        val (longValid, longError) = UpiIntentHelper.validateTxnId("A".repeat(36))
        assertFalse(longValid)
        assertTrue(longError!!.startsWith("Transaction ID too long"))
        val (badValid, badError) = UpiIntentHelper.validateTxnId("ORD 1")
        assertFalse(badValid)
        assertTrue(badError!!.contains("invalid characters"))
        assertFalse(UpiIntentHelper.validateTxnId(null).first)
    }

    @Test
    fun sanitizeStripsAndFallsBackToAGeneratedId() {
        // Underscore, '#' and space are stripped here. 40 characters are cut to 35, and input with
        // nothing left yields a generated TXN- id.
        assertEquals("ORD-12", UpiIntentHelper.sanitizeTxnId("ORD_#-1 2"))
        assertEquals(35, UpiIntentHelper.sanitizeTxnId("B".repeat(40)).length)
        assertTrue(UpiIntentHelper.sanitizeTxnId("@#!").matches(Regex("TXN-\\d+-[0-9A-F]{8}")))
    }

    @Test
    fun generateTxnIdHasItsForm() {
        // The prefix u-pay yields UP-, followed by digits and eight uppercase hex characters.
        val id = UpiIntentHelper.generateTxnId("u-pay")
        assertTrue(id, id.matches(Regex("UP-\\d+-[0-9A-F]{8}")))
        assertTrue(UpiIntentHelper.validateTxnId(id).first)
    }

    @Test
    fun targetedIntentNeedsTheAppInstalled() {
        val context = RuntimeEnvironment.getApplication()
        val phonePe = UpiIntentHelper.SupportedApps.PHONEPE
        // Without the package installed, the build fails with the app's display name. Installing
        // it through the shadow package manager lets the build succeed with the package set.
        assertEquals(
            "PhonePe is not installed",
            UpiIntentHelper.buildTargetedUpiIntent(context, "a@b", "A", "T1", 5.0, targetPackage = phonePe).exceptionOrNull()!!.message
        )

        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = phonePe })
        val intent = UpiIntentHelper.buildTargetedUpiIntent(context, "a@b", "A", "T1", 5.0, targetPackage = phonePe).getOrThrow()
        assertEquals(phonePe, intent.`package`)
    }
}
