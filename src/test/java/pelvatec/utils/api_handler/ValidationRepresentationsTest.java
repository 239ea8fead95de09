/*
 * Checks Val, an Either of a ValErrorList or a value, by building successes and failures and
 * reading back their messages or values. It covers how flattening merges errors or combines
 * values, and how map, flatMap and their future-returning forms skip the function on failure. It
 * also checks that the throw helpers throw the held ValErrorList itself.
 */
package pelvatec.utils.api_handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import n_planning_tool_dtos.utils.api_responses.APIResponseDTOs.APIErrorResponse;

import org.junit.Test;

import pelvatec.utils.api_handler.ValidationRepresentations.Val;
import pelvatec.utils.api_handler.ValidationRepresentations.ValError;
import pelvatec.utils.api_handler.ValidationRepresentations.ValErrorList;

import play.libs.F;

/**
 * Val and ValErrorList follow their comments.
 */
public class ValidationRepresentationsTest {

    private static List<String> messages(Val<?> val) {
        // Reads the left side's error list as plain message strings; calling it on a success fails
        // at left.get().
        return val.getResponse().left.get().getErrors().stream().map(ValError::getMsg).collect(Collectors.toList());
    }

    @Test
    public void flattenEitherMergesFailuresAndCombinesSuccesses() {
        Val<Integer> a = Val.failedValResponse("a");
        Val<Integer> b = Val.failedValResponse("b");
        Val<Integer> two = Val.successResponse(2);
        Val<Integer> three = Val.successResponse(3);

        assertEquals(List.of("a", "b"), messages(a.flattenEither(b)));
        // When only one side fails, its errors pass through and the other value is dropped.
        assertEquals(List.of("a"), messages(a.flattenEither(three)));
        assertEquals(List.of("b"), messages(two.flattenEither(b)));
        // Two successes combine through the given function: 2 + 3 gives 5.
        assertEquals(Integer.valueOf(5), two.flattenEither(three, Integer::sum).getRightOrThrowLeftAsError());
        // Without a combiner the result is 3, the list's value, not the first argument's 2.
        assertEquals(Integer.valueOf(3), Val.flatten(two, List.of(three)).getRightOrThrowLeftAsError());
        // Failures anywhere in the list are gathered in order, and the successes among them are
        // dropped.
        assertEquals(List.of("a", "b"), messages(Val.flatten(two, List.of(a, three, b))));
        // val turns an APIErrorResponse's string errors into ValErrors with the same messages.
        assertEquals(List.of("x", "y"), messages(Val.val(F.Either.Left(new APIErrorResponse(List.of("x", "y"))))));
    }

    @Test
    public void mapsRunOnSuccessAndKeepFailures() throws Exception {
        Val<Integer> two = Val.successResponse(2);
        Val<Integer> failed = Val.failedValResponse("bad");

        assertEquals(Integer.valueOf(3), two.map(x -> x + 1).getRightOrThrowLeftAsError());
        assertEquals(List.of("bad"), messages(failed.map(x -> x + 1)));
        assertEquals(List.of("odd"), messages(two.flatMap(x -> Val.failedValResponse("odd"))));
        assertEquals(List.of("bad"), messages(failed.flatMap(Val::successResponse)));
        assertEquals(Integer.valueOf(4), two.mapF(x -> CompletableFuture.completedFuture(x * 2)).toCompletableFuture().get().getRightOrThrowLeftAsError());
        // The throwing lambda proves the function is never invoked on a failure; the stage still
        // completes with the original error.
        assertEquals(List.of("bad"), messages(failed.<Integer>mapF(x -> {
            throw new AssertionError("fn must not be called on failure");
        }).toCompletableFuture().get()));
        assertEquals(List.of("bad"), messages(failed.<Integer>flatMapF(x -> {
            throw new AssertionError("fn must not be called on failure");
        }).toCompletableFuture().get()));
        assertTrue(failed.hasValError());
        assertFalse(two.hasValError());
    }

    @Test
    public void throwHelpersThrowTheErrorList() {
        Val<Integer> failed = Val.failedResponse(new ValErrorList(new ValError("a")).addError(new ValError("b")));
        Val<Integer> two = Val.successResponse(2);

        ValErrorList thrown = assertThrows(ValErrorList.class, failed::getRightOrThrowLeftAsError);
        // The thrown list's message joins its error messages with a comma and a space.
        assertEquals("a, b", thrown.getMessage());
        // The thrown exception is the very ValErrorList held in the Val, checked by identity.
        assertSame(failed.getResponse().left.get(), assertThrows(ValErrorList.class, failed::getRightAsValOrThrowLeftAsError));
        assertEquals(Integer.valueOf(2), two.getRightOrThrowLeftAsError());
        // On success the Val itself is returned.
        assertSame(two, two.getRightAsValOrThrowLeftAsError());
    }
}
