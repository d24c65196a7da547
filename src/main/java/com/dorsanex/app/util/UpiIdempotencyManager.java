/*
 * Remembers which payment references have been handled by storing them in a private
 * SharedPreferences string set, one "txnRef|status|epochMillis" string per entry. markAsProcessed
 * appends an entry, drops entries older than 24 hours and caps the set at 100. isAlreadyProcessed
 * and getPreviousStatus scan the same set by the prefix txnRef plus "|". Lookups do not check age,
 * so an expired entry still counts until the next markAsProcessed purges it. clear wipes the whole
 * preferences file.
 */
package com.dorsanex.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Prevents double-processing of the same transaction.
 * Tracks recently processed transaction refs using SharedPreferences.
 *
 * Storage format per entry: "txnRef|status|timestamp_epoch_ms"
 */
public final class UpiIdempotencyManager {

    private static final String PREFS_NAME = "upi_idempotency";
    private static final String KEY_PROCESSED_TXNS = "processed_txns";
    /**
     * Entries whose timestamp is 24 hours or more old are purged on the next write; 24 h is
     * 86,400,000 ms.
     */
    private static final int EXPIRY_HOURS = 24;
    /**
     * The cap includes the entry just written, so 99 older entries are kept plus the new one.
     */
    private static final int MAX_STORED_TXNS = 100;

    public static final UpiIdempotencyManager INSTANCE = new UpiIdempotencyManager();

    private UpiIdempotencyManager() {}

    /**
     * Check if this transaction ref was already processed.
     */
    public final boolean isAlreadyProcessed(Context context, String txnRef) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Used as the default so a missing key reads as an empty set and the loop finds nothing.
        Set emptySet = EmptySet.INSTANCE;
        Set<String> processed = prefs.getStringSet(KEY_PROCESSED_TXNS, emptySet);
        if (processed == null) {
            processed = emptySet;
        }

        boolean result = false;
        Iterator<String> it = processed.iterator();
        while (it.hasNext()) {
            String entry = it.next();
            // The trailing separator keeps a ref from matching a longer one, e.g. "T1" does not
            // match "T12|SUCCESS|...".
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
        // Copied into a new mutable set because the set returned by getStringSet must not be
        // modified.
        Set<String> existing = existingSet != null ? CollectionsKt.toMutableSet(existingSet) : new LinkedHashSet<String>();

        // Build entry: txnRef|status|timestamp
        String entry = txnRef + "|" + status + "|" + System.currentTimeMillis();
        existing.add(entry);

        // Purge entries older than EXPIRY_HOURS
        long cutoffMs = System.currentTimeMillis() - (EXPIRY_HOURS * 60L * 60L * 1000L);
        List<String> fresh = new ArrayList<String>();
        Iterator<String> it = existing.iterator();
        while (it.hasNext()) {
            String s = it.next();
            // An entry without three separator fields or with a non-numeric timestamp fails these
            // checks and is dropped; a timestamp equal to the cutoff is dropped too.
            List<String> parts = StringsKt.split(s, new String[]{"|"}, false, 0);
            if (parts.size() >= 3) {
                Long entryTimeMs = StringsKt.toLongOrNull(parts.get(2));
                if (entryTimeMs != null && entryTimeMs > cutoffMs) {
                    fresh.add(s);
                }
            }
        }

        // Keep only the last MAX_STORED_TXNS entries
        List<String> trimmed = CollectionsKt.toMutableList(fresh);
        // Removes from the front until 99 remain, e.g. 120 fresh entries lose 21; the new entry,
        // possibly already in the list from the purge, is then appended, and toSet below keeps one
        // copy.
        while (trimmed.size() > MAX_STORED_TXNS - 1) {
            trimmed.remove(0);
        }
        trimmed.add(entry);

        // apply writes to disk in the background, while later reads through SharedPreferences see
        // the new set at once.
        prefs.edit().putStringSet(KEY_PROCESSED_TXNS, CollectionsKt.toSet(trimmed)).apply();
    }

    /**
     * Get the status of a previously processed transaction.
     * Returns null if not found.
     */
    public final String getPreviousStatus(Context context, String txnRef) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Set emptySet = EmptySet.INSTANCE;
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
        // Among several matches the largest timestamp wins; an unparsable timestamp counts as 0,
        // and on a tie the entry met first is kept.
        if (!matchingEntries.isEmpty()) {
            Iterator<String> bestIt = matchingEntries.iterator();
            bestEntry = bestIt.next();
            if (bestIt.hasNext()) {
                List<String> bestParts = StringsKt.split(bestEntry, new String[]{"|"}, false, 0);
                String bestTimestampStr = CollectionsKt.getOrNull(bestParts, 2);
                long bestTimestamp = 0L;
                if (bestTimestampStr != null) {
                    Long bestTimestampLong = StringsKt.toLongOrNull(bestTimestampStr);
                    if (bestTimestampLong != null) {
                        bestTimestamp = bestTimestampLong;
                    }
                }

                while (bestIt.hasNext()) {
                    String candidate = bestIt.next();
                    List<String> parts = StringsKt.split(candidate, new String[]{"|"}, false, 0);
                    String candidateTimestampStr = CollectionsKt.getOrNull(parts, 2);
                    long candidateTimestamp = 0L;
                    if (candidateTimestampStr != null) {
                        Long candidateTimestampLong = StringsKt.toLongOrNull(candidateTimestampStr);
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
            List<String> parts = StringsKt.split(bestEntry, new String[]{"|"}, false, 0);
            // The second field is the status; with no match bestEntry stays null and the method
            // returns null.
            result = CollectionsKt.getOrNull(parts, 1);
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
