package n_planning_tool_dtos.actuals;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * Stand-in for the maker's planning-tool DTO library, which no registry serves: aggregated actuals of an order item at a factory.
 */
public interface ActualsUpdateDTOs {
    @Builder
    @Value
    @AllArgsConstructor
    @JsonDeserialize(builder = ActualsUpdateDTO.ActualsUpdateDTOBuilder.class)
    class ActualsUpdateDTO {
        Long orderItemId;
        Long factoryId;
        Integer quantity;

        @JsonPOJOBuilder(withPrefix = "")
        public static class ActualsUpdateDTOBuilder {
        }
    }
}
