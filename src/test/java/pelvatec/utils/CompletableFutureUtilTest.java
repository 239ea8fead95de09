/*
 * Checks the future helpers with hand-completed and delayed futures, so that completion order
 * differs from list order and the assertions can tell the two apart.
 */
package pelvatec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.junit.Test;

/**
 * sequence keeps list order; orderedFuture starts each item after the previous one.
 */
public class CompletableFutureUtilTest {

    @Test
    public void sequenceKeepsListOrderAndFailsWithAnyFailure() throws Exception {
        CompletableFuture<String> first = new CompletableFuture<>();
        CompletableFuture<String> second = new CompletableFuture<>();
        CompletableFuture<List<String>> all = CompletableFutureUtil.sequence(List.of(first, second));
        // second finishes first, yet the result list still follows list positions.
        second.complete("b");
        first.complete("a");
        assertEquals(List.of("a", "b"), all.get());

        CompletableFuture<List<String>> failed = CompletableFutureUtil.sequence(
                List.of(CompletableFuture.completedFuture("a"), CompletableFuture.failedFuture(new IllegalStateException("boom"))));
        // get wraps the failure in ExecutionException; its cause must be the original
        // IllegalStateException.
        assertEquals(IllegalStateException.class, assertThrows(ExecutionException.class, failed::get).getCause().getClass());
    }

    @Test
    public void orderedFutureStartsEachItemAfterThePreviousOne() throws Exception {
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        List<Integer> results = CompletableFutureUtil.orderedFuture(List.of(3, 1, 2), item -> {
            events.add("start " + item);
            return CompletableFuture.supplyAsync(() -> {
                // The delay is 30 ms per unit, so item 3 would finish last if items ran in
                // parallel; the event log shows it ends before item 1 starts.
                sleep(30L * item);
                events.add("end " + item);
                return item * 10;
            });
        }).get();

        // Results keep input order: 3, 1 and 2, each times ten.
        assertEquals(List.of(30, 10, 20), results);
        assertEquals(List.of("start 3", "end 3", "start 1", "end 1", "start 2", "end 2"), events);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
