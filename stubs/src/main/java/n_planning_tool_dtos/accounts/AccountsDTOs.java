package n_planning_tool_dtos.accounts;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

import n_planning_tool_dtos.AccountDTOs;

/**
 * Stand-in for the maker's planning-tool DTO library, which no registry serves: an account and a
 * factory with its departments.
 */
public interface AccountsDTOs {
    @Builder
    @Value
    @AllArgsConstructor
    @JsonDeserialize(builder = AccountDTO.AccountDTOBuilder.class)
    class AccountDTO {
        AccountDTOs.AccountId accountId;
        String name;

        @JsonPOJOBuilder(withPrefix = "")
        public static class AccountDTOBuilder {
        }
    }

    @Builder
    @Value
    @AllArgsConstructor
    @JsonDeserialize(builder = FactoryAndDepartmentsDTO.FactoryAndDepartmentsDTOBuilder.class)
    class FactoryAndDepartmentsDTO {
        AccountDTOs.FactoryId factoryId;
        AccountDTOs.AccountId accountId;
        String factoryName;
        List<String> departments;

        @JsonPOJOBuilder(withPrefix = "")
        public static class FactoryAndDepartmentsDTOBuilder {
        }
    }
}
