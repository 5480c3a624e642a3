/*
 * Checks that DbAdapter works as an event queue: events come out in insert order in batches of the
 * given size as a key and a JSON array, cleanupEvents removes only the rows up to the key it is
 * given, and an empty queue gives null.
 */
package com.calrivik.log.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbAdapterTest {

    @Test
    public void queueGivesBatchesInOrderAndCleanupDropsOnlyTheSentOnes() throws Exception {
        DbAdapter db = DbAdapter.getInstance(RuntimeEnvironment.getApplication());
        assertNull(db.generateDataString("events", 10));
        for (int i = 1; i <= 3; i++) {
            // addJSON answers 1, 2 and 3 in turn, one more for each event queued.
            assertEquals(i, db.addJSON(new JSONObject().put("n", i)));
        }
        // With a limit of 2, batch[1] holds the two oldest events as a JSON array, and batch[0] is
        // the key that cleanupEvents takes.
        String[] batch = db.generateDataString("events", 2);
        JSONArray sent = new JSONArray(batch[1]);
        assertEquals(2, sent.length());
        assertEquals(1, sent.getJSONObject(0).getInt("n"));
        assertEquals(2, sent.getJSONObject(1).getInt("n"));

        // Deletes the two sent events and reports 1, the number still queued. The next batch then
        // starts at event 3.
        assertEquals(1, db.cleanupEvents(batch[0]));
        batch = db.generateDataString("events", 2);
        assertEquals(3, new JSONArray(batch[1]).getJSONObject(0).getInt("n"));
        assertEquals(0, db.cleanupEvents(batch[0]));
        assertNull(db.generateDataString("events", 2));
    }
}
