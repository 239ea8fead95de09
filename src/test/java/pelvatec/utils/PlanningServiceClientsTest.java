/*
 * Runs the injected REST clients against a local HTTP server, PlanningServiceStub, that answers
 * from planning-test-data.json. Its URL is put into n-planning-tool-service-url before the Guice
 * application is built so that the clients read it, and teardown undoes both. The tests cover
 * account metadata and the integration factory lists in both directions. They also cover template
 * lookups where the response gives a value, an error list or a failed stage, and
 * WSResponseUtils.parseTo on raw responses.
 */
package pelvatec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.typesafe.config.ConfigFactory;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import n_planning_tool_dtos.AccountDTOs.AccountId;
import n_planning_tool_dtos.AccountDTOs.FactoryId;
import n_planning_tool_dtos.accounts.AccountsDTOs;
import n_planning_tool_dtos.tna_order_template.TnaOrderTemplateInfoDTOs.TnaOrderTemplateAndStepWiseInfoDTO;
import n_planning_tool_dtos.utils.api_responses.APIResponseDTOs.APIErrorResponse;

import orders_dtos.orders.iddefinitions.OTLIdDefinitions.OTLId;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import pelvatec.account.AccountsService;
import pelvatec.tna_order_template.TnaOrderTemplateRestService;
import pelvatec.utils.api_handler.ValidationRepresentations.Val;
import planning_service_stub.PlanningServiceStub;

import play.Application;
import play.inject.guice.GuiceApplicationBuilder;
import play.libs.F;
import play.libs.ws.WSClient;
import play.test.Helpers;

/**
 * The REST clients, as Guice gives them to a Play application, against the
 * planning-service stand-in.
 */
public class PlanningServiceClientsTest {

    private static PlanningServiceStub stub;
    private static Application app;

    @BeforeClass
    public static void startServiceAndApplication() throws Exception {
        // The test data file is loaded from the test classpath; the port passed is 0 and the real
        // one is read back through port().
        stub = new PlanningServiceStub(0, Path.of(PlanningServiceClientsTest.class.getResource("/planning-test-data.json").toURI()));
        stub.start();
        // This must come before the application is built, and invalidateCaches must follow, or
        // configuration loaded earlier would still hold the old URL.
        System.setProperty("n-planning-tool-service-url", "http://127.0.0.1:" + stub.port());
        ConfigFactory.invalidateCaches();
        app = new GuiceApplicationBuilder().build();
    }

    @AfterClass
    public static void stopServiceAndApplication() {
        // Stopping both, then clearing the property and the cache, keeps this URL from reaching
        // other test classes.
        Helpers.stop(app);
        stub.stop();
        System.clearProperty("n-planning-tool-service-url");
        ConfigFactory.invalidateCaches();
    }

    private static <T> T await(CompletionStage<T> stage) throws Exception {
        // Every remote call gets 20 seconds; a failed stage surfaces as ExecutionException, which
        // the unknown-account check relies on.
        return stage.toCompletableFuture().get(20, TimeUnit.SECONDS);
    }

    private static List<Long> factoryIds(List<AccountsDTOs.FactoryAndDepartmentsDTO> factories) {
        // Reduces factory DTOs to their numeric ids so that order and contents compare directly.
        return factories.stream().map(f -> f.getFactoryId().getId()).collect(Collectors.toList());
    }

    @Test
    public void accountMetadataByAccountId() throws Exception {
        AccountsDTOs.AccountDTO account = await(app.injector().instanceOf(AccountsService.class).getAccountMetaData(new AccountId(2L)));
        assertEquals(new AccountsDTOs.AccountDTO(new AccountId(2L), "Account two"), account);
    }

    @Test
    public void accountMetadataByFactoryId() throws Exception {
        AccountsDTOs.AccountDTO account = await(app.injector().instanceOf(AccountsService.class).getAccountMetadataByFactoryId(new FactoryId(12L)));
        assertEquals("Account one", account.getName());
    }

    @Test
    public void integrationFactoryListsFollowDirectionAndAccount() throws Exception {
        AccountsService accounts = app.injector().instanceOf(AccountsService.class);
        // Expected ids come from the test data file: the account-wide list holds factories of
        // several accounts, and filtering by account 2 leaves only 21.
        assertEquals(List.of(11L, 21L), factoryIds(await(accounts.getPlani8ToTracki8IntegrationFactoriesConfigInfo())));
        assertEquals(List.of(21L), factoryIds(await(accounts.getPlani8ToTracki8IntegrationFactoriesByAccountId(new AccountId(2L)))));
        List<AccountsDTOs.FactoryAndDepartmentsDTO> tracki8ToPlani8 = await(accounts.getTracki8ToPlani8IntegrationFactoriesConfigInfo());
        assertEquals(List.of(12L, 21L), factoryIds(tracki8ToPlani8));
        // The first factory of the reverse direction carries its departments, here only sewing.
        assertEquals(List.of("sewing"), tracki8ToPlani8.get(0).getDepartments());
    }

    @Test
    public void tnaOrderTemplateInfoByStatus() throws Exception {
        TnaOrderTemplateRestService templates = app.injector().instanceOf(TnaOrderTemplateRestService.class);

        F.Either<APIErrorResponse, TnaOrderTemplateAndStepWiseInfoDTO> found = await(templates.getTnaOrderTemplateInfo(new AccountId(1L), new OTLId(100L)));
        // When found, the Either's right holds the template with its steps in order.
        assertEquals(new TnaOrderTemplateAndStepWiseInfoDTO(7L, "T7", List.of("cutting", "sewing")), found.right.get());

        F.Either<APIErrorResponse, TnaOrderTemplateAndStepWiseInfoDTO> missing = await(templates.getTnaOrderTemplateInfo(new AccountId(1L), new OTLId(101L)));
        // A missing template for a known account is a left carrying the server's error messages,
        // not an exception.
        assertEquals(List.of("No TNA order template for OTL 101 of account 1"), missing.left.get().getErrors());

        // An unknown account fails the stage itself, and the cause's message includes the 404
        // status.
        ExecutionException unknownAccount = assertThrows(ExecutionException.class, () -> await(templates.getTnaOrderTemplateInfo(new AccountId(9L), new OTLId(100L))));
        assertTrue(unknownAccount.getCause().getMessage().contains("404"));
    }

    @Test
    public void parseToFollowsStatus() throws Exception {
        WSClient ws = app.injector().instanceOf(WSClient.class);
        // Raw WSClient calls go straight to the server, past the services, so that parseTo is
        // tested alone.
        String base = "http://127.0.0.1:" + stub.port() + "/api/v1/";

        // A success body parses into a right value.
        Val<TnaOrderTemplateAndStepWiseInfoDTO> ok = WSResponseUtils.parseTo(await(ws.url(base + "tnaOrderTemplate/byOTLId/1/100").get()), TnaOrderTemplateAndStepWiseInfoDTO.class);
        assertEquals("T7", ok.getRightOrThrowLeftAsError().getTemplateName());

        Val<TnaOrderTemplateAndStepWiseInfoDTO> unprocessable = WSResponseUtils.parseTo(await(ws.url(base + "tnaOrderTemplate/byOTLId/2/100").get()), TnaOrderTemplateAndStepWiseInfoDTO.class);
        // Account 2 has no template for OTL 100; parseTo turns that response into a left whose
        // message is the server's text.
        assertEquals("No TNA order template for OTL 100 of account 2", unprocessable.getResponse().left.get().getMessage());

        CompletionStage<play.libs.ws.WSResponse> notFound = ws.url(base + "account/metadata/9").get();
        // A 404 is neither case, so parseTo throws InvalidResponseException instead of returning a
        // Val.
        assertThrows(WSResponseUtils.InvalidResponseException.class, () -> WSResponseUtils.parseTo(await(notFound), AccountsDTOs.AccountDTO.class));
    }
}
