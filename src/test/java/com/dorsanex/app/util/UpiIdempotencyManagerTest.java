/*
 * Exercises UpiIdempotencyManager, which records handled transaction refs with their status in
 * SharedPreferences so that a repeated result can be recognized. The store helper writes entries
 * straight into the preferences file and key the manager reads. This lets tests plant entries with
 * chosen timestamps and then check lookups, pruning by age at the next mark, the size cap and
 * clearing.
 */
package com.dorsanex.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpiIdempotencyManagerTest {

    private static final long HOUR_MS = 60L * 60L * 1000L;

    private final Context context = RuntimeEnvironment.getApplication();
    private final UpiIdempotencyManager manager = UpiIdempotencyManager.INSTANCE;

    /** Entries as the manager stores them: "txnRef|status|timestamp_epoch_ms". */
    private SharedPreferences store(String... entries) {
        SharedPreferences prefs = context.getSharedPreferences("upi_idempotency", Context.MODE_PRIVATE);
        // commit writes synchronously, so the manager's next read sees the planted set.
        prefs.edit().putStringSet("processed_txns", new HashSet<>(Arrays.asList(entries))).commit();
        return prefs;
    }

    @Test
    public void markedRefIsProcessedAndARefSharingItsPrefixIsNot() {
        manager.markAsProcessed(context, "ORD-1", "SUCCESS");

        assertTrue(manager.isAlreadyProcessed(context, "ORD-1"));
        // ORD- is a prefix of ORD-1 yet does not count as processed, so matching compares the
        // whole ref.
        assertFalse(manager.isAlreadyProcessed(context, "ORD-"));
        assertEquals("SUCCESS", manager.getPreviousStatus(context, "ORD-1"));
        assertNull(manager.getPreviousStatus(context, "ORD-"));
    }

    @Test
    public void previousStatusIsTheNewestEntrys() {
        long now = System.currentTimeMillis();
        // A string set keeps no order, so the newest timestamp decides. SUCCESS at now-1000 beats
        // SUBMITTED at now-2000 and PENDING at now-3000.
        store("ORD-1|PENDING|" + (now - 3000), "ORD-1|SUCCESS|" + (now - 1000), "ORD-1|SUBMITTED|" + (now - 2000));

        assertEquals("SUCCESS", manager.getPreviousStatus(context, "ORD-1"));
    }

    @Test
    public void entriesOlderThanADayAreDroppedAtTheNextMarkAndAtMostAHundredKept() {
        long now = System.currentTimeMillis();
        // 25 hours falls outside the one-day window and 23 hours falls inside it.
        SharedPreferences prefs = store("OLD|SUCCESS|" + (now - 25 * HOUR_MS), "RECENT|SUCCESS|" + (now - 23 * HOUR_MS));
        manager.markAsProcessed(context, "NEW", "PENDING");

        assertFalse(manager.isAlreadyProcessed(context, "OLD"));
        assertTrue(manager.isAlreadyProcessed(context, "RECENT"));
        assertTrue(manager.isAlreadyProcessed(context, "NEW"));

        // With RECENT and NEW already stored, 105 more marks would make 107 entries. The cap keeps
        // at most 100, and the newest, ORD-104, survives.
        for (int i = 0; i < 105; i++) {
            manager.markAsProcessed(context, "ORD-" + i, "SUCCESS");
        }
        assertTrue(prefs.getStringSet("processed_txns", null).size() <= 100);
        assertTrue(manager.isAlreadyProcessed(context, "ORD-104"));
    }

    @Test
    public void clearForgetsAll() {
        manager.markAsProcessed(context, "ORD-1", "SUCCESS");
        manager.clear(context);

        assertFalse(manager.isAlreadyProcessed(context, "ORD-1"));
        assertNull(manager.getPreviousStatus(context, "ORD-1"));
    }
}
