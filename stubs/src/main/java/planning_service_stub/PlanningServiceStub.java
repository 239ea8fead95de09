package planning_service_stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import n_planning_tool_dtos.accounts.AccountsDTOs;
import n_planning_tool_dtos.tna_order_template.TnaOrderTemplateInfoDTOs;
import n_planning_tool_dtos.utils.api_responses.APIResponseDTOs.APIErrorResponse;

/**
 * Stand-in for the maker's planning service, which cannot be had: answers the account,
 * integration-factory and TNA order template endpoints from a JSON data file, on a loopback port.
 * Run with: java planning_service_stub.PlanningServiceStub PORT DATA_FILE
 */
public class PlanningServiceStub {

    private static final String PREFIX = "/api/v1/";

    private final ObjectMapper om = new ObjectMapper();
    private final JsonNode data;
    private final HttpServer server;

    public PlanningServiceStub(int port, Path dataFile) throws IOException {
        this.data = om.readTree(dataFile.toFile());
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PREFIX, this::handle);
    }

    public static void main(String[] args) throws IOException {
        PlanningServiceStub stub = new PlanningServiceStub(Integer.parseInt(args[0]), Path.of(args[1]));
        stub.start();
        System.out.println("Planning service stand-in on http://127.0.0.1:" + stub.port());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * An answer other than 200: its status and the message of its APIErrorResponse body.
     */
    private static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object body;
        try {
            body = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath().substring(PREFIX.length()).split("/"), exchange);
        } catch (Refusal r) {
            status = r.status;
            body = new APIErrorResponse(List.of(r.getMessage()));
        } catch (RuntimeException e) {
            status = 400;
            body = new APIErrorResponse(List.of("Bad request: " + e.getMessage()));
        }
        byte[] bytes = om.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Object route(String method, String[] path, HttpExchange exchange) throws IOException {
        String endpoint = method + " " + path[0] + "/" + path[1];
        if (endpoint.equals("GET account/metadata") && path.length == 3) {
            return account(Long.parseLong(path[2]));
        }
        if (endpoint.equals("POST account/getMetaDataByFactoryId") && path.length == 2) {
            long factoryId = om.readTree(exchange.getRequestBody()).path("factoryId").path("id").asLong();
            for (JsonNode entry : data.path("factories")) {
                if (entry.path("factory").path("factoryId").path("id").asLong() == factoryId) {
                    return account(entry.path("factory").path("accountId").path("id").asLong());
                }
            }
            throw new Refusal(404, "Factory " + factoryId + " not found");
        }
        if (endpoint.equals("GET integration/factories") && (path.length == 3 || path.length == 4)) {
            Optional<Long> accountId = path.length == 4 ? Optional.of(account(Long.parseLong(path[3])).getAccountId().getId()) : Optional.empty();
            List<AccountsDTOs.FactoryAndDepartmentsDTO> factories = new ArrayList<>();
            for (JsonNode entry : data.path("factories")) {
                AccountsDTOs.FactoryAndDepartmentsDTO factory = om.treeToValue(entry.path("factory"), AccountsDTOs.FactoryAndDepartmentsDTO.class);
                if (entry.path(path[2]).asBoolean() && accountId.map(factory.getAccountId().getId()::equals).orElse(true)) {
                    factories.add(factory);
                }
            }
            return factories;
        }
        if (endpoint.equals("GET tnaOrderTemplate/byOTLId") && path.length == 4) {
            long accountId = account(Long.parseLong(path[2])).getAccountId().getId();
            long otlId = Long.parseLong(path[3]);
            for (JsonNode entry : data.path("templates")) {
                if (entry.path("accountId").asLong() == accountId && entry.path("otlId").asLong() == otlId) {
                    return om.treeToValue(entry.path("template"), TnaOrderTemplateInfoDTOs.TnaOrderTemplateAndStepWiseInfoDTO.class);
                }
            }
            throw new Refusal(422, "No TNA order template for OTL " + otlId + " of account " + accountId);
        }
        throw new Refusal(404, "No endpoint " + method + " " + exchange.getRequestURI().getPath());
    }

    private AccountsDTOs.AccountDTO account(long accountId) throws IOException {
        for (JsonNode account : data.path("accounts")) {
            if (account.path("accountId").path("id").asLong() == accountId) {
                return om.treeToValue(account, AccountsDTOs.AccountDTO.class);
            }
        }
        throw new Refusal(404, "Account " + accountId + " not found");
    }
}
