package n_planning_tool_dtos.actuals;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * Stand-in for the maker's planning-tool DTO library, which no registry serves: actuals reported for an order item at a factory.
 */
public interface ActualsIntegrationDTOs {
    @Builder
    @Value
    @AllArgsConstructor
    @JsonDeserialize(builder = ActualsIntegrationDTO.ActualsIntegrationDTOBuilder.class)
    class ActualsIntegrationDTO {
        Long factoryId;
        Long orderItemId;
        Integer quantity;
        String date;

        @JsonPOJOBuilder(withPrefix = "")
        public static class ActualsIntegrationDTOBuilder {
        }
    }
}
