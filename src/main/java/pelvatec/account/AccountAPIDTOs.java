/*
 * Defines the immutable JSON request body that carries a factory identifier for the
 * account-metadata-by-factory lookup.
 */
package pelvatec.account;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

import n_planning_tool_dtos.AccountDTOs;

public interface AccountAPIDTOs {
    @Builder
    @Value
    @AllArgsConstructor
    @JsonDeserialize(builder = GetAccountMetaDataByFactoryIdRequestDTO.GetAccountMetaDataByFactoryIdRequestDTOBuilder.class)
    class GetAccountMetaDataByFactoryIdRequestDTO {
        AccountDTOs.FactoryId factoryId;

        /**
         * Lombok builder setters are named after the fields, as in factoryId(...), so the empty
         * prefix lets Jackson match JSON properties to them.
         */
        @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
        public static class GetAccountMetaDataByFactoryIdRequestDTOBuilder {
        }
    }
}
