package com.dorsanex.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import e3.g_2;
import e3.i_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import r2.m_2;
import r2.q_2;

/**
 * Prevents double-processing of the same transaction.
 * Tracks recently processed transaction refs using SharedPreferences.
 *
 * Storage format per entry: "txnRef|status|timestamp_epoch_ms"
 */
public final class UpiIdempotencyManager {

    private static final String PREFS_NAME = "upi_idempotency";
    private static final String KEY_PROCESSED_TXNS = "processed_txns";
    private static final int EXPIRY_HOURS = 24;
    private static final int MAX_STORED_TXNS = 100;

    public static final UpiIdempotencyManager INSTANCE = new UpiIdempotencyManager();

    private UpiIdempotencyManager() {}

    /**
     * Check if this transaction ref was already processed.
     */
    public final boolean isAlreadyProcessed(Context context, String txnRef) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Set emptySet = q_2.a;
        Set<String> processed = prefs.getStringSet(KEY_PROCESSED_TXNS, emptySet);
        if (processed == null) {
            processed = emptySet;
        }

        boolean result = false;
        Iterator<String> it = processed.iterator();
        while (it.hasNext()) {
            String entry = it.next();
            if (entry.startsWith(txnRef + "|")) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Mark a transaction ref as processed with its status and timestamp.
     */
    public final void markAsProcessed(Context context, String txnRef, String status) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> existingSet = prefs.getStringSet(KEY_PROCESSED_TXNS, new LinkedHashSet<String>());
        Set<String> existing = existingSet != null ? m_2.y(existingSet) : new LinkedHashSet<String>();

        // Build entry: txnRef|status|timestamp
        String entry = txnRef + "|" + status + "|" + System.currentTimeMillis();
        existing.add(entry);

        // Purge entries older than EXPIRY_HOURS
        long cutoffMs = System.currentTimeMillis() - (EXPIRY_HOURS * 60L * 60L * 1000L);
        List<String> fresh = new ArrayList<String>();
        Iterator<String> it = existing.iterator();
        while (it.hasNext()) {
            String s = it.next();
            List<String> parts = i_2.J(s, new String[]{"|"});
            if (parts.size() >= 3) {
                Long entryTimeMs = g_2.D(parts.get(2));
                if (entryTimeMs != null && entryTimeMs > cutoffMs) {
                    fresh.add(s);
                }
            }
        }

        // Keep only the last MAX_STORED_TXNS entries
        List<String> trimmed = m_2.x(fresh);
        while (trimmed.size() > MAX_STORED_TXNS - 1) {
            trimmed.remove(0);
        }
        trimmed.add(entry);

        prefs.edit().putStringSet(KEY_PROCESSED_TXNS, m_2.z(trimmed)).apply();
    }

    /**
     * Get the status of a previously processed transaction.
     * Returns null if not found.
     */
    public final String getPreviousStatus(Context context, String txnRef) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Set emptySet = q_2.a;
        Set<String> processed = prefs.getStringSet(KEY_PROCESSED_TXNS, emptySet);
        if (processed == null) {
            processed = emptySet;
        }

        List<String> matchingEntries = new ArrayList<String>();
        Iterator<String> it = processed.iterator();
        while (it.hasNext()) {
            String entry = it.next();
            if (entry.startsWith(txnRef + "|")) {
                matchingEntries.add(entry);
            }
        }

        // Pick the matching entry with the newest timestamp
        String bestEntry = null;
        if (!matchingEntries.isEmpty()) {
            Iterator<String> bestIt = matchingEntries.iterator();
            bestEntry = bestIt.next();
            if (bestIt.hasNext()) {
                String bestText = bestEntry;
                List<String> bestParts = i_2.J(bestText, new String[]{"|"});
                String bestTimestampStr = m_2.v(bestParts, 2);
                long bestTimestamp = 0L;
                if (bestTimestampStr != null) {
                    Long bestTimestampLong = g_2.D(bestTimestampStr);
                    if (bestTimestampLong != null) {
                        bestTimestamp = bestTimestampLong;
                    }
                }

                while (bestIt.hasNext()) {
                    String candidate = bestIt.next();
                    List<String> parts = i_2.J(candidate, new String[]{"|"});
                    String candidateTimestampStr = m_2.v(parts, 2);
                    long candidateTimestamp = 0L;
                    if (candidateTimestampStr != null) {
                        Long candidateTimestampLong = g_2.D(candidateTimestampStr);
                        if (candidateTimestampLong != null) {
                            candidateTimestamp = candidateTimestampLong;
                        }
                    }

                    if (bestTimestamp < candidateTimestamp) {
                        bestEntry = candidate;
                        bestTimestamp = candidateTimestamp;
                    }
                }
            }
        }

        String result = null;
        if (bestEntry != null) {
            List<String> parts = i_2.J(bestEntry, new String[]{"|"});
            String statusString = m_2.v(parts, 1);
            result = statusString;
        }

        return result;
    }

    /**
     * Clear all idempotency data.
     */
    public final void clear(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
    }
}
