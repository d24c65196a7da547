package com.dorsanex.app.util;

import v2.a_2;
import v2.b_2;

/**
 * Enumeration of UPI payment callback statuses.
 * Normalizes all status variants from different UPI apps.
 */
public enum UpiPaymentStatus {
    SUCCESS,
    FAILURE,
    CANCELLED,
    SUBMITTED,
    PENDING,
    UNKNOWN;

    private static final a_2 entries = new b_2(values());

    public static a_2 getEntries() {
        return entries;
    }
}
