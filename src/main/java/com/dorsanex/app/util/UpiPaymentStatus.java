package com.dorsanex.app.util;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Enumeration of UPI payment callback statuses.
 * Normalizes all status variants from different UPI apps.
 */
public enum UpiPaymentStatus {
    SUCCESS,
    FAILURE,
    CANCELLED,
    SUBMITTED,
    /**
     * The parser maps the text "pending" to SUBMITTED; it never returns PENDING or UNKNOWN.
     */
    PENDING,
    UNKNOWN;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
