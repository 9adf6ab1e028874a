/*
 * Tracks material-list requests on the client. beginRequest issues an id and a pending slot,
 * accept assembles chunked response payloads into that slot, and take returns the finished Result
 * once and then removes it. Every method synchronizes on the class because the map and the id
 * counter are static and shared. At most eight requests are kept. Beyond that the oldest by
 * insertion is evicted, and later responses for it are ignored.
 */
package it.crist.portablebuildingcannon.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SchematicMaterialsClientState {
    private static final int MAX_PENDING_REQUESTS = 8;
    private static final Map<Integer, Pending> PENDING = new LinkedHashMap<>();
    private static int nextRequestId = 1;

    private SchematicMaterialsClientState() {}

    public static synchronized int beginRequest() {
        int requestId = nextRequestId++;
        // After Integer.MAX_VALUE the increment wraps to a negative value, so the counter restarts
        // at 1 and issued ids stay positive.
        if (nextRequestId <= 0) nextRequestId = 1;
        PENDING.put(requestId, new Pending());
        // Drop the oldest requests once too many are outstanding.
        while (PENDING.size() > MAX_PENDING_REQUESTS) {
            PENDING.remove(PENDING.keySet().iterator().next());
        }
        return requestId;
    }

    public static synchronized void discard(int requestId) {
        if (requestId >= 0) PENDING.remove(requestId);
    }

    public static synchronized Result take(int requestId) {
        Pending pending = PENDING.get(requestId);
        // Null means either an unknown or evicted id or a request still waiting on chunks; the
        // entry is removed only once a result exists.
        if (pending == null || pending.result == null) return null;
        PENDING.remove(requestId);
        return pending.result;
    }

    public static synchronized void accept(SchematicMaterialsResponsePayload payload) {
        Pending pending = PENDING.get(payload.requestId());
        // A result that is already set, whether success or failure, is final, and later chunks for
        // that id are dropped.
        if (pending == null || pending.result != null) return;
        if (!payload.success()) {
            pending.result = new Result(false, List.of());
            return;
        }
        // A chunk whose chunkCount disagrees with the first chunk received marks the whole request
        // as failed.
        if (!pending.accept(payload)) {
            pending.result = new Result(false, List.of());
        }
    }

    public record Result(boolean success, List<SchematicMaterialEntry> entries) {
        public Result {
            entries = List.copyOf(entries);
        }
    }

    private static final class Pending {
        private List<List<SchematicMaterialEntry>> chunks;
        private int received;
        private Result result;

        private boolean accept(SchematicMaterialsResponsePayload payload) {
            if (chunks == null) {
                // The first chunk fixes the expected count and fills null placeholders, so chunks
                // may arrive in any order.
                chunks = new ArrayList<>(payload.chunkCount());
                for (int index = 0; index < payload.chunkCount(); index++) chunks.add(null);
            } else if (chunks.size() != payload.chunkCount()) {
                return false;
            }
            // A repeated chunk index is ignored and not counted again.
            if (chunks.get(payload.chunkIndex()) != null) return true;
            chunks.set(payload.chunkIndex(), List.copyOf(payload.entries()));
            received++;
            // For example, with chunkCount 3 and chunks arriving as indexes 2, 0, 1, received
            // reaches 3 on the last one, and the entries are concatenated in index order 0, 1, 2.
            if (received == chunks.size()) {
                List<SchematicMaterialEntry> combined = new ArrayList<>();
                chunks.forEach(combined::addAll);
                result = new Result(true, combined);
            }
            return true;
        }
    }
}
