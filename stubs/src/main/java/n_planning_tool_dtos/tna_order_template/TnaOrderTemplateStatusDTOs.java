package n_planning_tool_dtos.tna_order_template;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * Stand-in for the maker's planning-tool DTO library, which no registry serves: the TNA status update of an order.
 */
public interface TnaOrderTemplateStatusDTOs {
    @Builder
    @Value
    @AllArgsConstructor
    @JsonDeserialize(builder = TnaOrderTemplateStatusUpdateDTO.TnaOrderTemplateStatusUpdateDTOBuilder.class)
    class TnaOrderTemplateStatusUpdateDTO {
        Long otlId;
        String status;

        @JsonPOJOBuilder(withPrefix = "")
        public static class TnaOrderTemplateStatusUpdateDTOBuilder {
        }
    }
}
