package pelvatec.account;

import com.google.inject.ImplementedBy;

import java.util.List;
import java.util.concurrent.CompletionStage;

import n_planning_tool_dtos.AccountDTOs;
import n_planning_tool_dtos.accounts.AccountsDTOs;

/**
 * Guice binds this interface to AccountsServiceImpl when no explicit binding is configured, so
 * injecting AccountsService needs no module entry.
 */
@ImplementedBy(AccountsServiceImpl.class)
public interface AccountsService {

    /**
     * Retrieves required account meta data
     *
     * @param accountId
     *            unique identifier to resolve account
     * @return CompletionStage of type AccountDTO
     */
    CompletionStage<AccountsDTOs.AccountDTO> getAccountMetaData(AccountDTOs.AccountId accountId);

    /**
     * Retrieve Plani8 to Tracki8 Integration enabled Factories
     *
     * @return CompletionStage of type FactoryAndDepartmentsDTO list
     */
    CompletionStage<List<AccountsDTOs.FactoryAndDepartmentsDTO>> getPlani8ToTracki8IntegrationFactoriesConfigInfo();

    /**
     * Retrieve Plani8 to Tracki8 Integration enabled Factories by account id
     *
     * @param accountId
     *            unique identifier to resolve account
     * @return CompletionStage of type FactoryAndDepartmentsDTO list
     */
    CompletionStage<List<AccountsDTOs.FactoryAndDepartmentsDTO>> getPlani8ToTracki8IntegrationFactoriesByAccountId(
            AccountDTOs.AccountId accountId);

    /**
     * Retrieve Tracki8 to Plani8 Integration enabled Factories
     *
     * @return CompletionStage of type FactoryAndDepartmentsDTO list
     */
    CompletionStage<List<AccountsDTOs.FactoryAndDepartmentsDTO>> getTracki8ToPlani8IntegrationFactoriesConfigInfo();

    /**
     * Retrieve account based on factory identifier
     *
     * @param factoryId
     *            identifier of the factory
     * @return CompletionStage of type AccountDTO
     */
    CompletionStage<AccountsDTOs.AccountDTO> getAccountMetadataByFactoryId(AccountDTOs.FactoryId factoryId);
}
