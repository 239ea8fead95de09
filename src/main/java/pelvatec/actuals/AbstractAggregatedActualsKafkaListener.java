/*
 * Base class for consumers of the aggregated actuals-update topic. Each String payload is decoded
 * as an ActualsUpdateDTO and handed to the subclass's onAggregatedActualsUpdate. The Play Either
 * result is then converted into the Scala Either and Future used by the consumer library.
 * Unparseable payloads count as not recognized.
 */
package pelvatec.actuals;

import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import n_planning_tool_dtos.actuals.ActualsUpdateDTOs;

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

import scala.compat.java8.FutureConverters;
import scala.concurrent.ExecutionContext;
import scala.concurrent.Future;
import scala.concurrent.duration.FiniteDuration;
import scala.util.Either;
import scala.util.Left;
import scala.util.Right;

import util.Configurations;

public abstract class AbstractAggregatedActualsKafkaListener extends AutoStartMessageConsumerListener implements InfiniteRetries{
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private static final Random RANDOM = new Random();

    public AbstractAggregatedActualsKafkaListener(MessageConsumerFactory messageConsumerFactory) {
        super(messageConsumerFactory);
    }

    @Override public MessageConsumerListenerConfig listenerConfig() {
        // The topic is taken from the shared stream constant, so this group name follows any
        // change to that topic's name or version.
        String consumerGroupId = AggregatedActualsUpdateKafkaStream.aggregatedActualsUpdateKafkaTopic.translated() + "_" + Configurations.getString("application-title");
        // The random suffix may be negative, and it usually separates consumers that join the same
        // group.
        String consumerId = consumerGroupId + "_" + RANDOM.nextInt();
        return new MessageConsumerListenerConfig(
                AggregatedActualsUpdateKafkaStream.aggregatedActualsUpdateKafkaTopic,
                consumerGroupId,
                consumerId
        );
    }

    @Override public Future<Either<MessageProcessingFailed, MessageProcessingSuccessful>> onMessageReceived(Object message, ExecutionContext ec) {
        // Only synchronous failures land in the catch, namely a failed String cast, bad JSON or a
        // DTO mismatch. Asynchronous failures of the subclass's stage flow through as a failed
        // Future.
        try {
            // Right maps to a Scala Right and anything else to a Left. An Either with neither side
            // present makes left.get() throw inside the stage.
            return FutureConverters.toScala(onAggregatedActualsUpdate(Json.fromJson(Json.parse((String) message), ActualsUpdateDTOs.ActualsUpdateDTO.class))
                    .thenApply(result -> result.right.isPresent() ? Right.apply(result.right.get()) : Left.apply(result.left.get())));
        } catch (Exception e) {
            logger.error("Unable to parse the message as ActualsUpdateDTO due to ", e);
            // Answers at once with MessageNotRecognized, and onAggregatedActualsUpdate is not
            // invoked.
            return FutureConverters.toScala(CompletableFuture.completedFuture(Left.apply(MessageNotRecognized$.MODULE$)));
        }
    }

    protected abstract CompletionStage<F.Either<MessageProcessingFailed, MessageProcessingSuccessful>> onAggregatedActualsUpdate(ActualsUpdateDTOs.ActualsUpdateDTO dto);

    @Override public void onRetriesExhausted() {
        // Throws a message-less IllegalStateException when the library reports that retries ran
        // out.
        throw new IllegalStateException();
    }

    @Override public FiniteDuration retryAfter() {
        // Every retry waits the same five seconds.
        return FiniteDuration.apply(5, TimeUnit.SECONDS);
    }
}
