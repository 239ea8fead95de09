/*
 * Fetches TNA order template info with an HTTP GET to the service at the configured
 * n-planning-tool-service-url, building the path from the account and OTL ids. parseToEither maps
 * the response status onto an Either: 200 parses the body as the requested type, 422 parses it as
 * APIErrorResponse, and any other status throws. As a singleton, one WSClient and one base URL
 * serve all callers.
 */
package pelvatec.tna_order_template;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.concurrent.CompletionStage;

import n_planning_tool_dtos.AccountDTOs;
import n_planning_tool_dtos.tna_order_template.TnaOrderTemplateInfoDTOs;
import n_planning_tool_dtos.utils.api_responses.APIResponseDTOs;

import orders_dtos.orders.iddefinitions.OTLIdDefinitions;

import play.libs.F;
import play.libs.ws.WSClient;
import play.libs.ws.WSResponse;
import play.mvc.Http;

import util.Configurations;

@Singleton
public class TnaOrderTemplateRestServiceImpl implements TnaOrderTemplateRestService {

    private final WSClient wsClient;

    private final String serviceUrl;


    private static final ObjectMapper om = new ObjectMapper();

    private static final String GET_TNA_ORDER_TEMPLATE_INFO = "/api/v1/tnaOrderTemplate/byOTLId/";

    /**
     * convertValue maps the already parsed JSON tree onto type; with this default mapper, a body
     * holding fields the type does not declare throws IllegalArgumentException.
     */
    private <T> T parseTo(WSResponse response, Class<T> type) {
        return om.convertValue(response.asJson(), type);
    }

    public <T> F.Either<APIResponseDTOs.APIErrorResponse, T> parseToEither(WSResponse response, Class<T> type) {
        switch (response.getStatus()) {
            case Http.Status.OK:
                // good response
                return F.Either.Right(parseTo(response, type));
            case Http.Status.UNPROCESSABLE_ENTITY:
                // processing failed
                return F.Either.Left(parseTo(response, APIResponseDTOs.APIErrorResponse.class));
            // Called from thenApply in getTnaOrderTemplateInfo, so this exception makes the
            // returned stage complete exceptionally rather than yielding a Left.
            default:
                // something happened, we should have not reach here
                // The message includes the full response body alongside the status.
                throw new RuntimeException(String.format("Unexpected response: %s with status: %s", response.getBody(), response.getStatus()));
        }
    }

    @Inject
    TnaOrderTemplateRestServiceImpl(WSClient wsClient) {
        this.wsClient = wsClient;
        // Read once at construction, so the base URL stays fixed for the life of this singleton.
        this.serviceUrl = Configurations.getString("n-planning-tool-service-url");
    }

    @Override
    public CompletionStage<F.Either<APIResponseDTOs.APIErrorResponse, TnaOrderTemplateInfoDTOs.TnaOrderTemplateAndStepWiseInfoDTO>> getTnaOrderTemplateInfo(AccountDTOs.AccountId id, OTLIdDefinitions.OTLId otlId) {
        // With account id 7 and OTL id 12 the request goes to serviceUrl +
        // "/api/v1/tnaOrderTemplate/byOTLId/7/12"; a trailing slash on serviceUrl would produce a
        // double slash.
        return wsClient
                .url(serviceUrl + GET_TNA_ORDER_TEMPLATE_INFO+ id.getId() + "/" + otlId.getId())
                .get()
                .thenApply((response) -> parseToEither(response, TnaOrderTemplateInfoDTOs.TnaOrderTemplateAndStepWiseInfoDTO.class));
    }
}
