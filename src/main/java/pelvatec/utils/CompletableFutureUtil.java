package pelvatec.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Collectors;

public class CompletableFutureUtil {

    /**
     * Waits for all CompletableFutures to finish and collects their results in a list
     *
     * @param futures List of CompletableFutures
     * @param <T>     Result of the completable future
     * @return List of T's which were wrapped in the completable future
     */
    public static <T> CompletableFuture<List<T>> sequence(
            List<CompletableFuture<T>> futures) {
        // allOf only signals that every future is done; a failure in any one completes this stage
        // exceptionally. An empty list yields an empty result list.
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[futures.size()]))
                .thenApply(v -> futures.stream()
                        .map(CompletableFuture::join)
                        .collect(Collectors.toList())
                );
    }

    /**
     * Applies a method which returns a completable future to each item of a list sequentially
     *
     * @param items    List of input items of the method
     * @param function Method
     * @param <T>      Result of the completable future
     * @param <I>      Input type
     * @return List of T's which were wrapped in the completable future
     */
    public static <T, I> CompletableFuture<List<T>> orderedFuture(List<I> items, Function<I, CompletableFuture<T>> function) {
        // Each item's future is started only after the previous one completed, because
        // function.apply runs inside thenCompose. An empty list gives a completed empty list.
        return items.stream()
                .reduce(CompletableFuture.completedFuture(Collections.emptyList()),
                        (accF, item) -> accF.thenCompose(list -> function.apply(item).thenApply(res -> {
                            // A new list is built on each step so earlier accumulated results are
                            // never mutated.
                            List<T> newList = new ArrayList<>(list);
                            newList.add(res);
                            return newList;
                        })),
                        (f1, f2) -> f1.thenCompose(c1 -> f2.thenApply(c2 -> {
                            List<T> list = new ArrayList<>(c1);
                            list.addAll(c2);
                            return list;
                        })));
    }
}
