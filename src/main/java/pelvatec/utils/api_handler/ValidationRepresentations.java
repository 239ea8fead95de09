/*
 * Models validation outcomes as values. ValError holds one message, and ValErrorList holds several
 * and is also a RuntimeException, so it can be carried inside a result or thrown and later mapped
 * by the HTTP handlers. Val wraps an Either with a ValErrorList on the left and a success value on
 * the right. Its map, flatMap, flattenEither and stage-returning variants run the next step only
 * on success and pass errors along or merge them.
 */
package pelvatec.utils.api_handler;

import static play.libs.F.Either.Left;
import static play.libs.F.Either.Right;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

import n_planning_tool_dtos.utils.api_responses.APIResponseDTOs.APIErrorResponse;

import play.libs.F.Either;

public class ValidationRepresentations {

    /**
     * Lombok generates getMsg, equals and a builder; Jackson deserializes through that builder,
     * and the empty prefix makes it expect a builder method named msg rather than withMsg.
     */
    @Builder
    @Value
    @AllArgsConstructor
    @JsonDeserialize(builder = ValError.ValErrorBuilder.class)
    public static class ValError {

        String msg;

        @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
        public static class ValErrorBuilder {
        }
    }

    public static class ValErrorList extends RuntimeException {

        private final List<ValError> errors;

        /**
         * The given list is stored as is, not copied.
         */
        public ValErrorList(List<ValError> errors) {

            this.errors = errors;
        }

        public ValErrorList(ValError e) {

            this.errors = Collections.singletonList(e);
        }

        /**
         * Each entry of the response's errors becomes one ValError.
         */
        public ValErrorList(APIErrorResponse apiErrorResponse) {
            this.errors = apiErrorResponse.getErrors().stream().map(ValError::new).collect(Collectors.toList());
        }

        /**
         * Returns a new list with this list's errors followed by the other's; neither operand is
         * changed.
         */
        public ValErrorList merge(ValErrorList secondErrorList) {

            List<ValError> newList = new ArrayList<>(errors);
            newList.addAll(secondErrorList.errors);

            return new ValErrorList(newList);

        }

        public ValErrorList addError(ValError e) {

            List<ValError> newList = new ArrayList<>(errors);
            newList.add(e);

            return new ValErrorList(newList);

        }

        @Override
        public String getMessage() {
            // Errors [a, b] give the message "a, b"; an empty list gives an empty string.
            return this.errors.stream().map(ValError::getMsg).collect(Collectors.joining(", "));
        }

        public List<ValError> getErrors() {
            return errors;
        }
    }

    public static class Val<R> {

        /**
         * Left holds the errors and right the value; each method tests which side is present
         * before reading it.
         */
        private final Either<ValErrorList, R> response;
        public static final Val<Unit> SUCCESSFUL_VALIDATION_RESPONSE = new Val<>(Right(Unit.INSTANCE));

        public Val(Either<ValErrorList, R> response) {
            this.response = response;
        }

        public static <T> Val<T> successResponse(T r) {
            return new Val<>(Right(r));
        }

        public static Val<Unit> unitSuccessResponse() {
            return new Val<>(Right(Unit.INSTANCE));
        }

        public static <T> Val<T> failedResponse(ValErrorList l) {
            return new Val<>(Left(l));
        }

        /**
         * Same conversion as the APIErrorResponse constructor of ValErrorList, applied to the left
         * side; a right value becomes a successful Val unchanged.
         */
        public static <T> Val<T> val(Either<APIErrorResponse, T> apiErrorResponse) {

            if (apiErrorResponse.left.isPresent()) {

                List<ValError> errors = apiErrorResponse
                        .left
                        .get()
                        .getErrors()
                        .stream()
                        .map(ValError::new)
                        .collect(Collectors.toList());

                return failedResponse(new ValErrorList(errors));

            } else {
                return successResponse(apiErrorResponse.right.get());
            }
        }

        public static <R> Val<R> failedValResponse(String msg) {
            return new Val<>(Left(new ValErrorList(Collections.singletonList(new ValError(msg)))));
        }

        public static <R> CompletionStage<Val<R>> failedValResponseF(String msg) {
            return CompletableFuture.completedFuture(failedValResponse(msg));
        }

        /**
         * Folds the list into val from left to right with flattenEither, so the last success value
         * wins while all errors are merged in order. Example: val Right(1), list [Left(e1),
         * Right(2), Left(e2)] gives Left(e1), stays Left(e1), then Left(e1, e2). An empty list
         * returns val itself.
         */
        public static <T> Val<T> flatten(Val<T> val, List<Val<T>> list) {
            return list.stream().reduce(val, Val::flattenEither);
        }

        public <S> Val<S> flattenEither(Val<S> val) {
            return flattenEither(val, (r1, r2) -> r2);
        }

        /**
         * Combines two results. When both are errors, this side's errors come first. A single
         * error wins over any success. Two successes are joined by fn, which receives this value
         * first and then val's value.
         */
        public <S> Val<S> flattenEither(Val<S> val, BiFunction<R, S, S> fn) {

            boolean leftResponse = this.response.left.isPresent();
            boolean rightResponse = this.response.right.isPresent();

            boolean leftInnerResponse = val.response.left.isPresent();
            boolean rightInnerResponse = val.response.right.isPresent();

            if (leftResponse && leftInnerResponse) {
                // merge left
                return new Val<>(Left(response.left.get().merge(val.response.left.get())));
            } else if (leftResponse && rightInnerResponse) {
                return new Val<>(Left(response.left.get()));
            } else if (rightResponse && leftInnerResponse) {
                return new Val<>(Left(val.response.left.get()));
            } else if (rightResponse && rightInnerResponse) {
                return new Val<>(Right(fn.apply(response.right.get(), val.response.right.get())));
            } else {
                return val; // should never happen
            }

        }

        /**
         * A Left is rebuilt around the same ValErrorList because the value type changes; fn runs
         * only on success.
         */
        public <S> Val<S> map(Function<R, S> fn) {
            return response.right
                    .map(r -> new Val<>(Right(fn.apply(r))))
                    .orElseGet(() -> new Val<>(Left(response.left.get())));
        }

        /**
         * fn returns a Val itself, so its result, success or error, is returned directly instead
         * of being nested.
         */
        public <S> Val<S> flatMap(Function<R, Val<S>> fn) {

            if (this.response.right.isPresent()) {

                return fn.apply(this.response.right.get());
            } else {
                return new Val<>(Left(response.left.get()));
            }
        }

        public boolean hasValError() {
            return response.left.isPresent();
        }

        /**
         * A Left returns at once without calling fn; otherwise fn's stage is wrapped as a success.
         * If that stage fails, the failure stays a stage exception, not a Left.
         */
        public <S> CompletionStage<Val<S>> mapF(Function<R, CompletionStage<S>> fn) {

            if (response.left.isPresent()) {
                return CompletableFuture.completedFuture(new Val<>(Left(response.left.get())));
            } else {
                return fn.apply(response.right.get())
                        .thenApply(Val::successResponse);
            }

        }

        public <S> CompletionStage<Val<S>> flatMapF(Function<R, CompletionStage<Val<S>>> fn) {

            if (response.left.isPresent()) {
                return CompletableFuture.completedFuture(new Val<>(Left(response.left.get())));
            } else {
                return fn.apply(response.right.get());
            }
        }

        /**
         * Throws the ValErrorList itself; APIResponseHandler.handleThrowable turns it into 422
         * whether it arrives directly or as the cause of a CompletionException.
         */
        public Val<R> getRightAsValOrThrowLeftAsError() {

            if (response.left.isPresent()) {
                throw response.left.get();
            }

            return this;

        }

        public R getRightOrThrowLeftAsError() {

            if (response.left.isPresent()) {
                throw response.left.get();
            }

            return response.right.get();
        }

        public Either<ValErrorList, R> getResponse() {
            return response;
        }
    }
}
