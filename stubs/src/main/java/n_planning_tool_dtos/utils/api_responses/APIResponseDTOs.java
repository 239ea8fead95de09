package n_planning_tool_dtos.utils.api_responses;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * Stand-in for the maker's planning-tool DTO library, which no registry serves: the error body of
 * a failed API call.
 */
public interface APIResponseDTOs {
    @Builder
    @Value
    @AllArgsConstructor
    @JsonDeserialize(builder = APIErrorResponse.APIErrorResponseBuilder.class)
    class APIErrorResponse {
        List<String> errors;

        @JsonPOJOBuilder(withPrefix = "")
        public static class APIErrorResponseBuilder {
        }
    }
}
