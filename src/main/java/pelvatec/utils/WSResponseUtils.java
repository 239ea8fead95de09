/*
 * Turns a Play WS response into a typed value. A 200 body is mapped to the requested class and
 * wrapped as a successful Val. A 422 body is read as an APIErrorResponse and wrapped as a failed
 * Val of its messages. Any other status throws InvalidResponseException. One static ObjectMapper
 * is shared by every conversion.
 */
package pelvatec.utils;

import static pelvatec.utils.api_handler.ValidationRepresentations.Val.failedResponse;
import static pelvatec.utils.api_handler.ValidationRepresentations.Val.successResponse;

import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.NonNull;

import pelvatec.utils.api_handler.ValidationRepresentations.Val;
import pelvatec.utils.api_handler.ValidationRepresentations.ValErrorList;

import n_planning_tool_dtos.utils.api_responses.APIResponseDTOs.APIErrorResponse;

import play.libs.ws.WSResponse;
import play.mvc.Http;

public abstract class WSResponseUtils {

    private static final ObjectMapper om = new ObjectMapper();

    public static <T> T parseResponseTo(WSResponse r, Class<T> clazz) {
        // convertValue maps the already parsed JSON tree onto the class instead of reading raw
        // text again.
        return om.convertValue(r.asJson(), clazz);
    }

    public static <T> Val<T> parseTo(WSResponse r, Class<T> clazz) {
        switch (r.getStatus()) {
            case Http.Status.OK:
                return successResponse(parseResponseTo(r, clazz));
            case Http.Status.UNPROCESSABLE_ENTITY:
                return failedResponse(new ValErrorList(parseResponseTo(r, APIErrorResponse.class)));

            default:
                // Every status other than 200 and 422 ends here, including other 2xx codes.
                throw new InvalidResponseException(r);
        }

    }


    static class InvalidResponseException extends RuntimeException {

        @NonNull
        WSResponse wsResponse;

        public InvalidResponseException(@NonNull WSResponse wsResponse) {
            super(String.format("Invalid response received. Response: %s . Status: %s", wsResponse.getBody(), wsResponse.getStatus()));
            this.wsResponse = wsResponse;
        }
    }
}
