/*
 * Calls the planning tool's HTTP API asynchronously for account metadata and for lists of
 * factories with integration enabled. Each request URL is the configured base URL followed by a
 * path constant. GET and POST helpers send the call and map the JSON reply onto a single DTO
 * class. The three list endpoints map through a TypeReference instead. Every public method returns
 * a CompletionStage without blocking.
 */
package pelvatec.account;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.concurrent.CompletionStage;

import n_planning_tool_dtos.AccountDTOs;
import n_planning_tool_dtos.accounts.AccountsDTOs;

import play.libs.Json;
import play.libs.ws.WSClient;
import play.libs.ws.WSResponse;

import util.Configurations;

/**
 * Accounts service implementation for the n-planning-tool client
 */
@Singleton class AccountsServiceImpl implements AccountsService {

    private final WSClient wsClient;
    /**
     * Read once at construction. The paths below all begin with '/', so a base value ending in '/'
     * would produce a double slash.
     */
    private final String serviceUrl;
    /**
     * Shared by the single-DTO helpers, while the list endpoints build a fresh mapper for each
     * response.
     */
    private static final ObjectMapper om = new ObjectMapper();

    //APIs
    private static final String ACCOUNT_METADATA = "/api/v1/account/metadata";
    private static final String INTEGRATION_PLANI8_TO_TRACKI8_FACTORIES_CONFIG = "/api/v1/integration/factories/plani8ToTracki8";
    /**
     * Ends with a slash because the account id is appended directly after it.
     */
    private static final String INTEGRATION_PLANI8_TO_TRACKI8_FACTORIES_BY_ACCOUNT_ID = "/api/v1/integration/factories/plani8ToTracki8/";
    private static final String INTEGRATION_TRACKI8_TO_PLANI8_FACTORIES_CONFIG = "/api/v1/integration/factories/tracki8ToPlani8";
    private static final String ACCOUNT_METADATA_BY_FACTORY_ID = "/api/v1/account/getMetaDataByFactoryId";

    @Inject
    AccountsServiceImpl(WSClient wsClient) {
        this.wsClient = wsClient;
        this.serviceUrl = Configurations.getString("n-planning-tool-service-url");
    }

    /**
     * Converts the standard WSResponse to a specific DTO class
     * @param response of asyn ws library
     * @param dto the class that need to be used for conversion
     * @param <T> the type to convert the response to
     * @return a deserialized dto based on the incoming standard response
     */
    private <T> T parseTo(WSResponse response, Class <T> dto){
        // asJson() parses the body and convertValue maps that tree onto the class. A body that is
        // not JSON, or that does not fit the class, throws inside thenApply and completes the
        // stage exceptionally.
        return om.convertValue(response.asJson(), dto);
    }

    /**
     * GET helper; because the mapping runs in thenApply, it happens only after the response
     * arrives.
     */
    private <RESPONSE> CompletionStage <RESPONSE> getAndParse(String url, Class <RESPONSE> dto){
        return wsClient.url(serviceUrl + url).get().thenApply(r -> parseTo(r, dto));
    }

    /**
     * POST helper; the request object is serialized with Play's Json.toJson and sent as the body.
     */
    private <REQUEST, RESPONSE> CompletionStage <RESPONSE> postAndParse(REQUEST request, String url, Class <RESPONSE> dto){
        return wsClient.url(serviceUrl + url).post(Json.toJson(request)).thenApply(r -> parseTo(r, dto));
    }

    private String getAccountMetadataURL(AccountDTOs.AccountId accountId) {
        // The concatenation uses AccountId's toString(), whereas the integration lookup by account
        // appends getId().
        return ACCOUNT_METADATA + "/" + accountId;
    }

    /* Plani8 to Tracki8 begins here*/
    @Override
    public CompletionStage<List<AccountsDTOs.FactoryAndDepartmentsDTO>> getPlani8ToTracki8IntegrationFactoriesConfigInfo() {
        // A Class object cannot carry List's element type, so the anonymous TypeReference keeps it
        // and the JSON array becomes a list of FactoryAndDepartmentsDTO.
        return wsClient.url(serviceUrl + INTEGRATION_PLANI8_TO_TRACKI8_FACTORIES_CONFIG)
                .get().thenApply(
                        response -> new ObjectMapper().convertValue(response.asJson(), new TypeReference<List<AccountsDTOs.FactoryAndDepartmentsDTO>>() {
                        }));
    }

    @Override
    public CompletionStage<List<AccountsDTOs.FactoryAndDepartmentsDTO>> getPlani8ToTracki8IntegrationFactoriesByAccountId(
            AccountDTOs.AccountId accountId) {
        // Example: base URL B and id 42 give B/api/v1/integration/factories/plani8ToTracki8/42.
        return wsClient.url(serviceUrl + INTEGRATION_PLANI8_TO_TRACKI8_FACTORIES_BY_ACCOUNT_ID + accountId.getId())
                .get().thenApply(
                        response -> new ObjectMapper().convertValue(response.asJson(), new TypeReference<List<AccountsDTOs.FactoryAndDepartmentsDTO>>() {
                        }));
    }

    /* Tracki8 to Plani8 begins here*/
    @Override
    public CompletionStage<List<AccountsDTOs.FactoryAndDepartmentsDTO>> getTracki8ToPlani8IntegrationFactoriesConfigInfo() {
        return wsClient.url(serviceUrl + INTEGRATION_TRACKI8_TO_PLANI8_FACTORIES_CONFIG)
                .get().thenApply(
                        response -> new ObjectMapper().convertValue(response.asJson(), new TypeReference<List<AccountsDTOs.FactoryAndDepartmentsDTO>>() {
                        }));
    }

    @Override
    public CompletionStage<AccountsDTOs.AccountDTO> getAccountMetaData(AccountDTOs.AccountId accountId){
        return getAndParse(getAccountMetadataURL(accountId), AccountsDTOs.AccountDTO.class);
    }

    @Override
    public CompletionStage<AccountsDTOs.AccountDTO> getAccountMetadataByFactoryId(AccountDTOs.FactoryId factoryId){
        // Wraps the id so the POST body is a JSON object with a single factoryId property.
        return postAndParse(new AccountAPIDTOs.GetAccountMetaDataByFactoryIdRequestDTO(factoryId),
                ACCOUNT_METADATA_BY_FACTORY_ID, AccountsDTOs.AccountDTO.class);
    }
}
