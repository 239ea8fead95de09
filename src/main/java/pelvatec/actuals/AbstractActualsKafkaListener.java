/*
 * Base class for consumers of the unversioned plani8 Kafka topic. onMessageReceived decodes each
 * String payload as an ActualsIntegrationDTO and passes it to the subclass's onActualsUpdate. It
 * then turns the returned Play Either into the Scala Either and Future that the consumer library
 * expects. Payloads that cannot be parsed are reported as not recognized.
 */
package pelvatec.actuals;

import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import n_planning_tool_dtos.actuals.ActualsIntegrationDTOs;

import nsp_kafka_interface.kafka.messages.KafkaObjects;
import nsp_kafka_interface.kafka.messages.consumer.AutoStartMessageConsumerListener;
import nsp_kafka_interface.kafka.messages.consumer.InfiniteRetries;
import nsp_kafka_interface.kafka.messages.consumer.MessageConsumerFactory;
import nsp_kafka_interface.kafka.messages.consumer.MessageConsumerListenerConfig;
import nsp_kafka_interface.kafka.messages.consumer.MessageNotRecognized$;
import nsp_kafka_interface.kafka.messages.consumer.MessageProcessingFailed;
import nsp_kafka_interface.kafka.messages.consumer.MessageProcessingSuccessful;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.libs.F;
import play.libs.Json;

import scala.Option;
import scala.compat.java8.FutureConverters;
import scala.concurrent.ExecutionContext;
import scala.concurrent.Future;
import scala.concurrent.duration.FiniteDuration;
import scala.util.Either;
import scala.util.Left;
import scala.util.Right;

import util.Configurations;

public abstract class AbstractActualsKafkaListener extends AutoStartMessageConsumerListener implements InfiniteRetries{
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private static final Random RANDOM = new Random();

    public AbstractActualsKafkaListener(MessageConsumerFactory messageConsumerFactory) {
        super(messageConsumerFactory);
    }

    @Override public MessageConsumerListenerConfig listenerConfig() {
        KafkaObjects.VersionedTopic topic = new KafkaObjects.VersionedTopic("plani8", Option.empty());
        // The group id is the translated topic name, an underscore, and the configured
        // application-title.
        String consumerGroupId = topic.translated() + "_" + Configurations.getString("application-title");
        // Appends a random int, which can be negative, so consumers that share the group usually
        // get distinct ids.
        String consumerId = consumerGroupId + "_" + RANDOM.nextInt();
        return new MessageConsumerListenerConfig(
                topic,
                consumerGroupId,
                consumerId
        );
    }

    @Override public Future<Either<MessageProcessingFailed, MessageProcessingSuccessful>> onMessageReceived(Object message, ExecutionContext ec) {
        // The cast and parse run synchronously, so a non-String message or malformed JSON is
        // caught below. A returned stage that fails later is not caught and surfaces as a failed
        // Future.
        try {
            // A present right side becomes a Scala Right, otherwise the left value becomes a Left.
            // If neither side is present, left.get() throws and the Future fails.
            return FutureConverters.toScala(onActualsUpdate(Json.fromJson(Json.parse((String) message), ActualsIntegrationDTOs.ActualsIntegrationDTO.class))
                    .thenApply(result -> result.right.isPresent() ? Right.apply(result.right.get()) : Left.apply(result.left.get())));
        } catch (Exception e) {
            logger.error("Unable to parse the message as ActualsIntegrationDTO due to ", e);
            // An already-completed Left with MessageNotRecognized, so the subclass is never called
            // for this message.
            return FutureConverters.toScala(CompletableFuture.completedFuture(Left.apply(MessageNotRecognized$.MODULE$)));
        }
    }

    protected abstract CompletionStage<F.Either<MessageProcessingFailed, MessageProcessingSuccessful>> onActualsUpdate(ActualsIntegrationDTOs.ActualsIntegrationDTO dto);

    @Override public void onRetriesExhausted() {
        // Throws with no message once retries are used up, and the exception propagates to whoever
        // invokes this hook.
        throw new IllegalStateException();
    }

    @Override public FiniteDuration retryAfter() {
        // Fixed five-second delay returned for every retry.
        return FiniteDuration.apply(5, TimeUnit.SECONDS);
    }
}
