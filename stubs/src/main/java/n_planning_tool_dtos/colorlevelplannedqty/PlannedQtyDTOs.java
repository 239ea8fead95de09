package n_planning_tool_dtos.colorlevelplannedqty;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * Stand-in for the maker's planning-tool DTO library, which no registry serves: the planned quantity of a colour on a date.
 */
public interface PlannedQtyDTOs {
    @Builder
    @Value
    @AllArgsConstructor
    @JsonDeserialize(builder = ColorLevelPlannedQtyByDateUpdatesDTO.ColorLevelPlannedQtyByDateUpdatesDTOBuilder.class)
    class ColorLevelPlannedQtyByDateUpdatesDTO {
        Long orderItemId;
        String color;
        String date;
        Integer plannedQty;

        @JsonPOJOBuilder(withPrefix = "")
        public static class ColorLevelPlannedQtyByDateUpdatesDTOBuilder {
        }
    }
}
