/*
 * Converts asynchronous service results into Play HTTP results. Each stage-based handler attaches
 * a handle step, so the returned stage completes normally with a Result whether the input
 * succeeded or failed. Success gives 200, either empty or with the value as JSON. Validation
 * errors give 422 with an APIErrorResponse listing the messages. Other failures are logged and
 * answered with 500. The Supplier overloads also catch exceptions thrown while the stage is being
 * created, before any stage exists.
 */
package pelvatec.utils.api_handler;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import pelvatec.utils.api_handler.ValidationRepresentations.Val;
import pelvatec.utils.api_handler.ValidationRepresentations.ValError;
import pelvatec.utils.api_handler.ValidationRepresentations.ValErrorList;

import n_planning_tool_dtos.utils.api_responses.APIResponseDTOs.APIErrorResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.libs.Json;
import play.mvc.Http;
import play.mvc.Result;
import play.mvc.Results;

public class APIResponseHandler {

    private static final Logger logger = LoggerFactory.getLogger(APIResponseHandler.class.getName());

    public static <T> CompletionStage<Result> handleEmptySuccessResponse(CompletionStage<T> cf) {

        return cf
                .handle((T res, Throwable ex) -> {
                    if (ex == null) {
                        return Results.ok();
                    } else {
                        return handleThrowable(ex);
                    }
                });
    }

    public static <T> CompletionStage<Result> handleNonEmptyResponse(CompletionStage<Val<T>> cf) {

        return cf
                .handle((Val<T> res, Throwable ex) -> {
                    // A failed stage goes straight to the 500 path here, so even a ValErrorList
                    // failure yields 500 rather than the 422 that handleThrowable would give; only
                    // a Left inside the Val produces 422.
                    if (ex == null) {

                        if (res.getResponse().right.isPresent()) {
                            return Results.ok(Json.toJson(res.getResponse().right.get()));
                        } else return unProcessableEntity(res.getResponse().left.get().getErrors());

                    } else return handleUnknownThrowable(ex);
                });
    }

    public static <T> CompletionStage<Result> handleNonEmptySuccessResponse(Supplier<CompletionStage<T>> cf) {
        try {
            // cf.get() may throw before returning a stage; the catch turns that into an already
            // completed stage, so a synchronous ValErrorList still yields 422 and anything else
            // 500.
            CompletionStage<T> futureResult = cf.get();

            return handleNonEmptySuccessResponse(futureResult);
        } catch (Throwable ex) {
            return CompletableFuture.completedFuture(handleThrowable(ex));
        }
    }

    public static <T> CompletionStage<Result> handleNonEmptySuccessResponse(CompletionStage<T> cf) {
        return cf
                .handle((T res, Throwable ex) -> {
                    if (ex == null) {
                        return Results.ok(Json.toJson(res));
                    } else {
                        return handleThrowable(ex);
                    }
                });
    }


    public static CompletionStage<Result> handleResultVal(CompletionStage<Val<Result>> cf) {
        return cf.handle((Val<Result> res, Throwable ex) -> {
            if (ex == null) {

                // The Right side is already a Result built by the caller, so it is returned
                // unchanged, status and body included.
                if (res.getResponse().right.isPresent()) {
                    return (res.getResponse().right.get());
                } else return unProcessableEntity(res.getResponse().left.get().getErrors());

            } else return handleThrowable(ex);
        });
    }


    public static <T> CompletionStage<Result> handleNonEmptyResponse(Supplier<CompletionStage<Val<T>>> cf) {

        try {
            // Same synchronous guard as the other Supplier overload; afterwards a failure of the
            // returned stage always gives 500, as in handleNonEmptyResponse.
            CompletionStage<Val<T>> futureResult = cf.get();

            return handleNonEmptyResponse(futureResult);
        } catch (Throwable ex) {
            return CompletableFuture.completedFuture(handleThrowable(ex));
        }
    }

    /*
    Handles exceptions and maps them to an http error response
     */
    private static Result handleThrowable(Throwable ex) {

        // A ValErrorList arrives itself when thrown synchronously or set directly on the stage, and
        // wrapped in a CompletionException when thrown in a dependent stage; both return 422, not 500.
        Throwable error = ex instanceof ValErrorList ? ex : ex.getCause();
        if (error instanceof ValErrorList) {
            ValErrorList errorList = (ValErrorList) error;
            return unProcessableEntity(errorList.getErrors());
        } else {
            // Anything that is not a validation error is logged and exposed as 500 with its
            // message (empty when it has none).
            return handleUnknownThrowable(ex);
        }

    }

    private static Result handleUnknownThrowable(Throwable ex) {
        logger.error(ex.getMessage(), ex);
        return Results.internalServerError(Objects.toString(ex.getMessage(), ""));
    }


    public static Result unProcessableEntity(List<ValError> validationErrors) {

        // Only the msg of each error is sent: errors [ValError(a), ValError(b)] give the JSON of
        // an APIErrorResponse holding [a, b] with status 422; an empty list still gives 422.
        APIErrorResponse apiErrorResponse = new APIErrorResponse(validationErrors.stream().map(ValError::getMsg).collect(Collectors.toList()));

        return Results.status(Http.Status.UNPROCESSABLE_ENTITY)
                .sendJson(Json.toJson(apiErrorResponse));
    }
}
