package n_planning_tool_dtos;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * Stand-in for the maker's planning-tool DTO library, which no registry serves: the account and
 * factory ids this project uses.
 */
public interface AccountDTOs {
    @Builder
    @Value
    @AllArgsConstructor
    @JsonDeserialize(builder = AccountId.AccountIdBuilder.class)
    class AccountId {
        Long id;

        /**
         * The bare id, as it goes into a URL.
         */
        @Override
        public String toString() {
            return String.valueOf(id);
        }

        @JsonPOJOBuilder(withPrefix = "")
        public static class AccountIdBuilder {
        }
    }

    @Builder
    @Value
    @AllArgsConstructor
    @JsonDeserialize(builder = FactoryId.FactoryIdBuilder.class)
    class FactoryId {
        Long id;

        @JsonPOJOBuilder(withPrefix = "")
        public static class FactoryIdBuilder {
        }
    }
}
