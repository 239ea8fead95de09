/*
 * Checks that each of six abstract Kafka listeners, subclassed in place, gets a JSON message
 * published to its topic and reports the expected consumer group id. All tests share one consumer
 * factory and one producer aimed at the local broker. assertDelivered subscribes first, then
 * publishes, then polls a per-test queue that the handler fills through received. The last test
 * switches the application-title setting and then checks three things: an unparseable message
 * reaches onMessageReceived once and does not hold up later messages, and a failed result is
 * retried no sooner than 4,900 ms later.
 */
package pelvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.typesafe.config.ConfigFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import n_planning_tool_dtos.actuals.ActualsIntegrationDTOs.ActualsIntegrationDTO;
import n_planning_tool_dtos.actuals.ActualsUpdateDTOs.ActualsUpdateDTO;
import n_planning_tool_dtos.colorlevelplannedqty.PlannedQtyDTOs.ColorLevelPlannedQtyByDateUpdatesDTO;
import n_planning_tool_dtos.orderitemplannedqty.PlannedQtyUpdateDTOs.OrderItemFactoryPlannedQtyUpdateDTO;
import n_planning_tool_dtos.tna_order_template.TnaOrderTemplateStatusDTOs.TnaOrderTemplateStatusUpdateDTO;
import n_planning_tool_dtos.tna_order_template.TnaOrderTemplateUpdateDTOs.TnaOrderTemplateUpdateDTO;

import nsp_kafka_interface.kafka.messages.consumer.AutoStartMessageConsumerListener;
import nsp_kafka_interface.kafka.messages.consumer.MessageConsumerFactory;
import nsp_kafka_interface.kafka.messages.consumer.MessageProcessingFailed;
import nsp_kafka_interface.kafka.messages.consumer.MessageProcessingSuccessful;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.AfterClass;
import org.junit.Test;

import orders.AbstractTnaOrderStatusListener;
import pelvatec.actuals.AbstractActualsKafkaListener;
import pelvatec.actuals.AbstractAggregatedActualsKafkaListener;
import pelvatec.colorlevelplannedqty.AbstractPlannedQtyKafkaListener;
import pelvatec.orderitemplannedqty.AbstractAggregatedPlannedQtyKafkaListener;
import pelvatec.tna_order_template.AbstractTnaOrderTemplateUpdateKafkaListener;

import play.libs.F;
import play.libs.Json;

import scala.concurrent.ExecutionContext;
import scala.concurrent.Future;
import scala.util.Either;

/**
 * Each listener, subclassed as a caller does, gets its topic's messages from the local
 * broker that stubs/kafka-broker.sh runs; then the branches all listeners share.
 */
public class KafkaListenersTest {

    private static final String BROKER = "127.0.0.1:" + System.getenv().getOrDefault("KAFKA_PORT", "19092");
    /**
     * One factory serves every listener the tests create; no listener is closed here, so each
     * stays subscribed for the rest of the run.
     */
    private static final MessageConsumerFactory FACTORY = new MessageConsumerFactory(BROKER);
    /**
     * A single producer with string keys and values is shared by all tests and closed once after
     * the class.
     */
    private static final KafkaProducer<String, String> PRODUCER = new KafkaProducer<>(
            Map.of(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, BROKER), new StringSerializer(), new StringSerializer());

    @AfterClass
    public static void closeProducer() {
        PRODUCER.close();
    }

    private static void publish(String topic, Object message) throws Exception {
        // A String is sent as is, so a test can publish text that is not JSON; any other object is
        // serialized with Play's Json, e.g. a DTO becomes its JSON object text.
        String value = message instanceof String ? (String) message : Json.toJson(message).toString();
        // Waiting up to 30 seconds for the acknowledgement makes sure the message is on the topic
        // before the test starts polling.
        PRODUCER.send(new ProducerRecord<>(topic, value)).get(30, TimeUnit.SECONDS);
    }

    /**
     * Handler body shared by all listeners: it records the DTO in the test's queue and at once
     * reports success, so the listener treats the message as processed.
     */
    private static <T> CompletionStage<F.Either<MessageProcessingFailed, MessageProcessingSuccessful>> received(BlockingQueue<T> queue, T message) {
        queue.add(message);
        return CompletableFuture.completedFuture(F.Either.Right(new MessageProcessingSuccessful()));
    }

    /**
     * Waits until the handler got the expected message; others may come first (a new consumer
     * group reads the topic from its start).
     */
    private static <T> void awaitReceived(BlockingQueue<T> queue, T expected) throws InterruptedException {
        // One 60-second deadline covers all polls, so unrelated messages arriving first do not
        // extend the wait.
        long deadline = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < deadline) {
            // poll waits only for the time left; on timeout it gives null, which never equals
            // expected, and the loop then ends at the deadline.
            T got = queue.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            // Matching uses expected.equals, so any received message equal to the one sent ends
            // the wait.
            if (expected.equals(got)) {
                return;
            }
        }
        throw new AssertionError("Not received: " + expected);
    }

    /**
     * Subscribes a listener as a caller does, checks its group id, publishes the message to the
     * topic and waits until the listener's handler got it.
     */
    private static <T> void assertDelivered(String topic, T sent, Function<BlockingQueue<T>, AutoStartMessageConsumerListener> subscribe) throws Exception {
        BlockingQueue<T> got = new LinkedBlockingQueue<>();
        // The group id must be the topic followed by _planning-client, e.g.
        // actuals-update_v1_planning-client; subscribing runs before publishing so the listener is
        // already in place when the message is sent.
        assertEquals(topic + "_planning-client", subscribe.apply(got).listenerConfig().getGroupId());
        publish(topic, sent);
        awaitReceived(got, sent);
    }

    @Test
    public void tnaOrderStatusUpdates() throws Exception {
        // Each test pairs a topic name with a sample DTO and the listener type expected to consume
        // it.
        assertDelivered("order-tna-status-update_v1", new TnaOrderTemplateStatusUpdateDTO(100L, "DELAYED"), got -> new AbstractTnaOrderStatusListener(FACTORY) {
            @Override
            protected CompletionStage<F.Either<MessageProcessingFailed, MessageProcessingSuccessful>> onTnaStatusUpdate(TnaOrderTemplateStatusUpdateDTO dto) {
                return received(got, dto);
            }
        });
    }

    @Test
    public void actuals() throws Exception {
        assertDelivered("plani8", new ActualsIntegrationDTO(11L, 500L, 40, "2026-12-12"), got -> new AbstractActualsKafkaListener(FACTORY) {
            @Override
            protected CompletionStage<F.Either<MessageProcessingFailed, MessageProcessingSuccessful>> onActualsUpdate(ActualsIntegrationDTO dto) {
                return received(got, dto);
            }
        });
    }

    @Test
    public void aggregatedActuals() throws Exception {
        assertDelivered("actuals-update_v1", new ActualsUpdateDTO(500L, 11L, 400), got -> new AbstractAggregatedActualsKafkaListener(FACTORY) {
            @Override
            protected CompletionStage<F.Either<MessageProcessingFailed, MessageProcessingSuccessful>> onAggregatedActualsUpdate(ActualsUpdateDTO dto) {
                return received(got, dto);
            }
        });
    }

    @Test
    public void colourLevelPlannedQty() throws Exception {
        assertDelivered("planned-qty-update_v1", new ColorLevelPlannedQtyByDateUpdatesDTO(500L, "navy", "2026-12-14", 120), got -> new AbstractPlannedQtyKafkaListener(FACTORY) {
            @Override
            protected CompletionStage<F.Either<MessageProcessingFailed, MessageProcessingSuccessful>> onPlannedQtyUpdate(ColorLevelPlannedQtyByDateUpdatesDTO dto) {
                return received(got, dto);
            }
        });
    }

    @Test
    public void orderItemFactoryPlannedQty() throws Exception {
        assertDelivered("order-item-factory-planned-qty-updates_v1", new OrderItemFactoryPlannedQtyUpdateDTO(500L, 21L, 900), got -> new AbstractAggregatedPlannedQtyKafkaListener(FACTORY) {
            @Override
            protected CompletionStage<F.Either<MessageProcessingFailed, MessageProcessingSuccessful>> onAggregatedPlannedQtyUpdate(OrderItemFactoryPlannedQtyUpdateDTO dto) {
                return received(got, dto);
            }
        });
    }

    @Test
    public void tnaOrderTemplateUpdates() throws Exception {
        assertDelivered("tna-order-template-update_v1", new TnaOrderTemplateUpdateDTO(7L, "Woven bulk v2"), got -> new AbstractTnaOrderTemplateUpdateKafkaListener(FACTORY) {
            @Override
            protected CompletionStage<F.Either<MessageProcessingFailed, MessageProcessingSuccessful>> onTnaOrderTemplateUpdate(TnaOrderTemplateUpdateDTO dto) {
                return received(got, dto);
            }
        });
    }

    /**
     * The listeners' shared branches, under an application title of their own so that their
     * consumers form a new group.
     */
    @Test
    public void unrecognizedMessageIsSkippedAndFailureIsRetriedAfterFiveSeconds() throws Exception {
        // invalidateCaches is needed because ConfigFactory.load caches its result; without it the
        // listener below would still read the old title.
        System.setProperty("application-title", "branches");
        ConfigFactory.invalidateCaches();
        try {
            BlockingQueue<Object> raw = new LinkedBlockingQueue<>();
            BlockingQueue<Long> attempts = new LinkedBlockingQueue<>();
            // Values differ from the aggregatedActuals test's DTO, so the waits below match only
            // messages this test sent.
            ActualsUpdateDTO failingOnce = new ActualsUpdateDTO(501L, 12L, 1);
            ActualsUpdateDTO next = new ActualsUpdateDTO(502L, 12L, 2);
            BlockingQueue<ActualsUpdateDTO> got = new LinkedBlockingQueue<>();
            new AbstractAggregatedActualsKafkaListener(FACTORY) {
                @Override
                public Future<Either<MessageProcessingFailed, MessageProcessingSuccessful>> onMessageReceived(Object message, ExecutionContext ec) {
                    raw.add(message);
                    return super.onMessageReceived(message, ec);
                }

                @Override
                protected CompletionStage<F.Either<MessageProcessingFailed, MessageProcessingSuccessful>> onAggregatedActualsUpdate(ActualsUpdateDTO dto) {
                    // Only failingOnce is timed: its first attempt returns Left so the listener
                    // retries it, and every later attempt falls through to success.
                    if (dto.equals(failingOnce)) {
                        attempts.add(System.currentTimeMillis());
                        if (attempts.size() == 1) {
                            return CompletableFuture.completedFuture(F.Either.Left(new MessageProcessingFailed("not yet")));
                        }
                    }
                    return received(got, dto);
                }
            };
            // The unparseable text goes first, so receiving the two later DTOs shows that a bad
            // message does not stop the topic.
            publish("actuals-update_v1", "not json");
            publish("actuals-update_v1", failingOnce);
            publish("actuals-update_v1", next);

            awaitReceived(got, failingOnce);
            awaitReceived(got, next);
            // The unparseable text is seen exactly once, so it is skipped and not retried the way
            // a Left result is.
            assertEquals(1, raw.stream().filter("not json"::equals).count());
            Long first = attempts.poll();
            Long second = attempts.poll();
            assertNotNull(second);
            // The gap must be at least 4,900 ms, e.g. attempts at t and t + 5,000 give 5,000 and
            // pass, while an immediate retry would fail.
            assertTrue("retried after " + (second - first) + " ms", second - first >= 4_900);
            // Nothing may remain after the two polls, so the retry succeeded and no third attempt
            // occurred.
            assertEquals(List.of(), List.copyOf(attempts));
        } finally {
            // Clearing the property and the cache again keeps the branches title from reaching
            // later tests that load configuration.
            System.clearProperty("application-title");
            ConfigFactory.invalidateCaches();
        }
    }
}
