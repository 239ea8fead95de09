/*
 * Runs the library's REST clients and one Kafka listener end to end from a command-line program. A
 * Play application built by Guice supplies the injected AccountsService and
 * TnaOrderTemplateRestService. Each call's CompletionStage is blocked on with get, so the results
 * print in call order. The Kafka part creates the listener before publishing, then waits on a
 * CompletableFuture that the handler completes with the update it receives.
 */
package example;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import n_planning_tool_dtos.AccountDTOs.AccountId;
import n_planning_tool_dtos.actuals.ActualsUpdateDTOs.ActualsUpdateDTO;

import nsp_kafka_interface.kafka.messages.consumer.MessageConsumerFactory;
import nsp_kafka_interface.kafka.messages.consumer.MessageProcessingFailed;
import nsp_kafka_interface.kafka.messages.consumer.MessageProcessingSuccessful;

import orders_dtos.orders.iddefinitions.OTLIdDefinitions.OTLId;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;

import pelvatec.account.AccountsService;
import pelvatec.actuals.AbstractAggregatedActualsKafkaListener;
import pelvatec.actuals.AggregatedActualsUpdateKafkaStream;
import pelvatec.tna_order_template.TnaOrderTemplateRestService;

import play.Application;
import play.inject.guice.GuiceApplicationBuilder;
import play.libs.F;
import play.libs.Json;

/**
 * A caller of the library: the REST clients from a Guice-built Play application, against the
 * planning service at n-planning-tool-service-url, and one Kafka listener on the local broker.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        Application app = new GuiceApplicationBuilder().build();
        AccountsService accounts = app.injector().instanceOf(AccountsService.class);
        TnaOrderTemplateRestService templates = app.injector().instanceOf(TnaOrderTemplateRestService.class);

        // get blocks until the HTTP call finishes and wraps any failure in an ExecutionException,
        // which main lets propagate.
        System.out.println("Account 1: " + accounts.getAccountMetaData(new AccountId(1L)).toCompletableFuture().get());
        System.out.println("Plani8 to Tracki8 factories: " + accounts.getPlani8ToTracki8IntegrationFactoriesConfigInfo().toCompletableFuture().get());
        System.out.println("Template of OTL 100: " + templates.getTnaOrderTemplateInfo(new AccountId(1L), new OTLId(100L)).toCompletableFuture().get());

        String broker = "127.0.0.1:" + System.getenv().getOrDefault("KAFKA_PORT", "19092");
        CompletableFuture<ActualsUpdateDTO> received = new CompletableFuture<>();
        // Constructing the listener is all this code does with it: no start call follows and the
        // object is not kept.
        new AbstractAggregatedActualsKafkaListener(new MessageConsumerFactory(broker)) {
            @Override
            protected CompletionStage<F.Either<MessageProcessingFailed, MessageProcessingSuccessful>> onAggregatedActualsUpdate(ActualsUpdateDTO dto) {
                // complete only takes effect the first time, so only the first delivered update is
                // printed; later ones are still reported as successful.
                received.complete(dto);
                return CompletableFuture.completedFuture(F.Either.Right(new MessageProcessingSuccessful()));
            }
        };
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(
                Map.of(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, broker), new StringSerializer(), new StringSerializer())) {
            String message = Json.toJson(new ActualsUpdateDTO(500L, 11L, 400)).toString();
            // The DTO is serialized to JSON text by Play's Json, the topic name comes from the
            // stream's translated() value, and get waits for the broker's acknowledgement before
            // the producer closes.
            producer.send(new ProducerRecord<>(AggregatedActualsUpdateKafkaStream.aggregatedActualsUpdateKafkaTopic.translated(), message)).get();
        }
        // Waits at most 60 seconds; if nothing arrived, get throws TimeoutException and main ends
        // with that error instead.
        System.out.println("Listener received: " + received.get(60, TimeUnit.SECONDS));
        // Exits explicitly instead of returning, ending the process without stopping the Play
        // application or the listener.
        System.exit(0);
    }
}
