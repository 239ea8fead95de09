package n_planning_tool_dtos.orderitemplannedqty;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * Stand-in for the maker's planning-tool DTO library, which no registry serves: the planned quantity of an order item at a factory.
 */
public interface PlannedQtyUpdateDTOs {
    @Builder
    @Value
    @AllArgsConstructor
    @JsonDeserialize(builder = OrderItemFactoryPlannedQtyUpdateDTO.OrderItemFactoryPlannedQtyUpdateDTOBuilder.class)
    class OrderItemFactoryPlannedQtyUpdateDTO {
        Long orderItemId;
        Long factoryId;
        Integer plannedQty;

        @JsonPOJOBuilder(withPrefix = "")
        public static class OrderItemFactoryPlannedQtyUpdateDTOBuilder {
        }
    }
}
