/*
 * Declares an asynchronous lookup of a TNA order template with its step-wise info by account and
 * OTL id, yielding either an API error or the result.
 */
package pelvatec.tna_order_template;

import com.google.inject.ImplementedBy;

import java.util.concurrent.CompletionStage;

import n_planning_tool_dtos.AccountDTOs;
import n_planning_tool_dtos.tna_order_template.TnaOrderTemplateInfoDTOs;
import n_planning_tool_dtos.utils.api_responses.APIResponseDTOs;

import orders_dtos.orders.iddefinitions.OTLIdDefinitions;

import play.libs.F;

/**
 * Guice injects TnaOrderTemplateRestServiceImpl for this interface wherever no explicit binding
 * overrides it.
 */
@ImplementedBy(TnaOrderTemplateRestServiceImpl.class)
public interface TnaOrderTemplateRestService {
    CompletionStage<F.Either<APIResponseDTOs.APIErrorResponse, TnaOrderTemplateInfoDTOs.TnaOrderTemplateAndStepWiseInfoDTO>> getTnaOrderTemplateInfo(AccountDTOs.AccountId accountId, OTLIdDefinitions.OTLId otlId);
}
