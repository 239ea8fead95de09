package n_planning_tool_dtos.tna_order_template;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * Stand-in for the maker's planning-tool DTO library, which no registry serves: a TNA order template with its steps.
 */
public interface TnaOrderTemplateInfoDTOs {
    @Builder
    @Value
    @AllArgsConstructor
    @JsonDeserialize(builder = TnaOrderTemplateAndStepWiseInfoDTO.TnaOrderTemplateAndStepWiseInfoDTOBuilder.class)
    class TnaOrderTemplateAndStepWiseInfoDTO {
        Long templateId;
        String templateName;
        List<String> steps;

        @JsonPOJOBuilder(withPrefix = "")
        public static class TnaOrderTemplateAndStepWiseInfoDTOBuilder {
        }
    }
}
