package orders_dtos.orders.iddefinitions;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * Stand-in for the maker's orders DTO library, which no registry serves: the OTL id.
 */
public interface OTLIdDefinitions {
    @Builder
    @Value
    @AllArgsConstructor
    @JsonDeserialize(builder = OTLId.OTLIdBuilder.class)
    class OTLId {
        Long id;

        @JsonPOJOBuilder(withPrefix = "")
        public static class OTLIdBuilder {
        }
    }
}
