package n_planning_tool_dtos.tna_order_template;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * Stand-in for the maker's planning-tool DTO library, which no registry serves: an update of a TNA order template.
 */
public interface TnaOrderTemplateUpdateDTOs {
    @Builder
    @Value
    @AllArgsConstructor
    @JsonDeserialize(builder = TnaOrderTemplateUpdateDTO.TnaOrderTemplateUpdateDTOBuilder.class)
    class TnaOrderTemplateUpdateDTO {
        Long templateId;
        String templateName;

        @JsonPOJOBuilder(withPrefix = "")
        public static class TnaOrderTemplateUpdateDTOBuilder {
        }
    }
}
