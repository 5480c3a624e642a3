/*
 * Tests AgoraHelper's local message store end to end. Rows inserted as JSON arrays are echoed back
 * as one payload per row. Queries by peer, unread counts, updates and deletes are each read
 * through the script callback they answer. Every query goes through ask, which clears the captured
 * log first so that await sees only the newest answer to that callback name.
 */
package com.test.sdk;

import static com.test.sdk.AgoraTestSupport.await;
import static com.test.sdk.AgoraTestSupport.payloads;
import static com.test.sdk.AgoraTestSupport.start;
import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AgoraStoreTest {
    /**
     * The script-callback kind the store answers through; it differs from the registerCallback
     * kind used for live chat.
     */
    private static final String C = "callback";

    /**
     * Builds one row as JSON with every value written as a string. For example, message(1000,
     * 2002, 1001, "hi", 1) gives timestamp "1000" and source "2002", yet the answers carry
     * numbers, as the Map assertion below shows.
     */
    private static String message(long timestamp, int source, int destination, String text, int status) {
        return "{\"timestamp\":\"" + timestamp + "\",\"source\":\"" + source + "\",\"destination\":\"" + destination
                + "\",\"message\":\"" + text + "\",\"status\":\"" + status + "\",\"msg_type\":\"text\",\"extra\":\"e\"}";
    }

    /** Asks the store through query (which answers cb) and gives the answer. */
    private static String ask(Runnable query, String cb) throws InterruptedException {
        // Clearing the log is what lets a callback name such as exist or barrier be reused;
        // without it, await would return an earlier answer.
        ShadowLog.clear();
        query.run();
        return await(C, cb, p -> true);
    }

    /**
     * Turns a JSON array of rows into "timestamp:message:status" strings. Gson reads untyped
     * numbers as Double, hence the Number casts.
     */
    private static List<String> texts(String json) {
        List<String> texts = new ArrayList<>();
        for (Map<String, Object> row : new Gson().<List<Map<String, Object>>>fromJson(json, new TypeToken<List<Map<String, Object>>>() {}.getType())) {
            texts.add(((Number) row.get("timestamp")).longValue() + ":" + row.get("message") + ":" + ((Number) row.get("status")).intValue());
        }
        return texts;
    }

    @After
    public void tearDown() {
        AgoraHelper.getInstance().onDestroy();
    }

    @Test
    public void storedMessagesAreAnsweredQueriedUpdatedAndDeleted() throws Exception {
        start();
        // Two inserts with different callbacks. Each answers once per row, so ins and ins2 are
        // each awaited until they hold two payloads.
        AgoraHelper.insertMessageToDatabase("[" + message(1000, 2002, 1001, "hi", 1) + "," + message(2000, 1001, 2002, "yo", 3) + "]", "ins");
        AgoraHelper.insertMessageToDatabase("[" + message(3000, 2002, 1001, "gg", 1) + "," + message(2500, 3003, 1001, "other", 1) + "]", "ins2");
        await(C, "ins", p -> payloads(C, "ins").size() == 2);
        assertEquals("[1000:hi:1, 2000:yo:3]", texts("[" + String.join(",", payloads(C, "ins")) + "]").toString());
        assertEquals(Map.of("timestamp", 1000.0, "source", 2002.0, "destination", 1001.0, "message", "hi", "status", 1.0,
                "msg_type", "text", "extra", "e"), new Gson().fromJson(payloads(C, "ins").get(0), Map.class));
        await(C, "ins2", p -> payloads(C, "ins2").size() == 2);

        // For peer 2002 the rows are those it sent or received: 1000, 2000 and 3000, but not 2500
        // from 3003. Asking for the last 2 gives 2000 and 3000, in ascending order.
        assertEquals("[2000:yo:3, 3000:gg:1]", texts(ask(() -> AgoraHelper.querySpecifyMessageFromDatabase("2002", 2, "last"), "last")).toString());
        assertEquals("[3000:gg:1]", texts(ask(() -> AgoraHelper.queryNewestMessageFromDatabase("2002", "newest"), "newest")).toString());
        // The exist query answers an empty string when history exists for the uid, and the uid
        // itself when it does not, as 4004 shows.
        assertEquals("", ask(() -> AgoraHelper.queryExistHistoryMessageFromDatabase("2002", "exist"), "exist"));
        assertEquals("4004", ask(() -> AgoraHelper.queryExistHistoryMessageFromDatabase("4004", "exist"), "exist"));
        // An unread count of 2 for 2002 matches its two rows with status 1; row 2000 has status 3
        // and is not counted.
        assertEquals(Map.of("uid", "2002", "unread", "2"), AgoraTestSupport.map(ask(() -> AgoraHelper.queryUnreadNumFromDatabase("2002", "unread"), "unread")));

        AgoraHelper.updateAllUnreadMessageToDatabase("2002");
        // Updates answer no callback, so an unrelated query with its own callback acts as a
        // barrier: once it answers, the update issued before it has been applied.
        ask(() -> AgoraHelper.queryNewestMessageFromDatabase("3003", "barrier"), "barrier");
        AgoraHelper.updateMessageContentToDatabase("3000", "good game");
        ask(() -> AgoraHelper.queryNewestMessageFromDatabase("3003", "barrier"), "barrier");
        assertEquals(Map.of("uid", "2002", "unread", "0"), AgoraTestSupport.map(ask(() -> AgoraHelper.queryUnreadNumFromDatabase("2002", "unread"), "unread")));
        assertEquals(Map.of("uid", "3003", "unread", "1"), AgoraTestSupport.map(ask(() -> AgoraHelper.queryUnreadNumFromDatabase("3003", "unread"), "unread")));
        // After the updates, 2002's status-1 rows read 2 and the row at 3000 has its new text,
        // while row 2000 keeps status 3.
        assertEquals("[1000:hi:2, 2000:yo:3, 3000:good game:2]", texts(ask(() -> AgoraHelper.querySpecifyMessageFromDatabase("2002", 10, "last"), "last")).toString());

        // Deleting 2002 removes only its rows, so 3003's row at 2500 is still 3003's newest until
        // deleteAllMessageFromDatabase clears everything.
        AgoraHelper.deleteSpecifyPerson("2002");
        assertEquals("2002", ask(() -> AgoraHelper.queryExistHistoryMessageFromDatabase("2002", "exist"), "exist"));
        assertEquals("[2500:other:1]", texts(ask(() -> AgoraHelper.queryNewestMessageFromDatabase("3003", "newest"), "newest")).toString());
        AgoraHelper.deleteAllMessageFromDatabase();
        assertEquals("3003", ask(() -> AgoraHelper.queryExistHistoryMessageFromDatabase("3003", "exist"), "exist"));
    }
}
