/*
 * Checks how APIResponseHandler turns completion stages into Play Results, by completing or
 * failing stages by hand and reading back status and body. A ValErrorList gives 422 with an errors
 * array, whether it is held in a Val, thrown inside the stage or thrown while the stage is built.
 * The other exceptions tested give 500.
 */
package pelvatec.utils.api_handler;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import pelvatec.utils.api_handler.ValidationRepresentations.Val;
import pelvatec.utils.api_handler.ValidationRepresentations.ValError;
import pelvatec.utils.api_handler.ValidationRepresentations.ValErrorList;

import play.mvc.Result;
import play.test.Helpers;

/**
 * What a controller answers for successes, validation errors and other failures.
 */
public class APIResponseHandlerTest {

    private static Result await(CompletionStage<Result> result) throws Exception {
        // Five seconds is enough, since every stage here is already complete or fails without
        // waiting on anything.
        return result.toCompletableFuture().get(5, TimeUnit.SECONDS);
    }

    private static void assertResult(int status, String body, Result result) {
        assertEquals(status, result.status());
        // contentAsString reads the Result's body as text for exact comparison.
        assertEquals(body, Helpers.contentAsString(result));
    }

    @Test
    public void successesAre200() throws Exception {
        assertResult(200, "{\"a\":1}", await(APIResponseHandler.handleNonEmptySuccessResponse(CompletableFuture.completedFuture(Map.of("a", 1)))));
        assertResult(200, "[2]", await(APIResponseHandler.handleNonEmptyResponse(CompletableFuture.completedFuture(Val.successResponse(List.of(2))))));
        // The empty handler answers 200 with no body, whatever value the stage held.
        assertResult(200, "", await(APIResponseHandler.handleEmptySuccessResponse(CompletableFuture.completedFuture("ignored"))));
    }

    @Test
    public void validationErrorsAre422WithTheirMessages() throws Exception {
        String body = "{\"errors\":[\"a\",\"b\"]}";
        ValErrorList errors = new ValErrorList(List.of(new ValError("a"), new ValError("b")));

        assertResult(422, body, await(APIResponseHandler.handleNonEmptyResponse(CompletableFuture.completedFuture(Val.failedResponse(errors)))));
        assertResult(422, body, await(APIResponseHandler.handleResultVal(CompletableFuture.completedFuture(Val.failedResponse(errors)))));

        // Throwing in thenApply fails the stage with the ValErrorList wrapped in a
        // CompletionException, and the handler still answers 422.
        CompletionStage<Object> thrownInStage = CompletableFuture.completedFuture(Val.failedResponse(errors)).thenApply(Val::getRightOrThrowLeftAsError);
        assertResult(422, body, await(APIResponseHandler.handleNonEmptySuccessResponse(thrownInStage)));
        assertResult(422, body, await(APIResponseHandler.handleNonEmptySuccessResponse(CompletableFuture.failedFuture(errors))));
        // The supplier overload also catches a ValErrorList thrown before any stage exists.
        assertResult(422, body, await(APIResponseHandler.<Object>handleNonEmptySuccessResponse(() -> {
            throw errors;
        })));
    }

    @Test
    public void otherFailuresAre500() throws Exception {
        CompletionStage<Object> failed = CompletableFuture.supplyAsync(() -> {
            throw new IllegalStateException("boom");
        });
        assertEquals(500, await(APIResponseHandler.handleNonEmptySuccessResponse(failed)).status());
        // The same failed stage gives 500 from the empty handler too, since the failure is not a
        // validation error.
        assertEquals(500, await(APIResponseHandler.handleEmptySuccessResponse(failed)).status());
        assertEquals(500, await(APIResponseHandler.<Object>handleNonEmptySuccessResponse(() -> {
            throw new IllegalStateException("thrown while building the stage");
        })).status());
    }
}
