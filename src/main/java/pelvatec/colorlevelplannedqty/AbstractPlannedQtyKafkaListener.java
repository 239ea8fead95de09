/*
 * Consumes messages from the planned-qty-update topic, parses each as JSON into a
 * ColorLevelPlannedQtyByDateUpdatesDTO and hands it to the subclass's onPlannedQtyUpdate. The
 * subclass answers with a Play F.Either in a CompletionStage, which onMessageReceived turns into a
 * Scala Either inside a Scala Future for the consumer framework. Input that cannot be parsed is
 * answered at once with MessageNotRecognized and never reaches the subclass. retryAfter gives a
 * fixed five-second delay for the InfiniteRetries contract.
 */
package pelvatec.colorlevelplannedqty;

import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import n_planning_tool_dtos.colorlevelplannedqty.PlannedQtyDTOs;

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

/**
 * Listener to get the color level planned qty updates
 */
public abstract class AbstractPlannedQtyKafkaListener extends AutoStartMessageConsumerListener implements InfiniteRetries {

    /**
     * getClass() resolves to the concrete subclass, so log lines carry the subclass's name.
     */
    private final Logger logger  = LoggerFactory.getLogger(getClass());

    public AbstractPlannedQtyKafkaListener(MessageConsumerFactory messageConsumerFactory) {
        super(messageConsumerFactory);
    }

    /**
     * Static, so every instance of this listener draws its client-id suffixes from one generator.
     */
    private static final Random RANDOM = new Random();

    @Override
    public MessageConsumerListenerConfig listenerConfig() {
        // Instances with the same application-title build the same group id: the topic's
        // translated name, an underscore, then the title.
        String groupId = PlannedQtyUpdateKafkaStream.plannedQtyUpdateKafkaTopic.translated() + "_" + Configurations.getString("application-title");
        // Each call gets a fresh suffix, and nextInt can be negative, so an id may end in "_-42".
        String clientId = groupId + "_" + RANDOM.nextInt();
        return new MessageConsumerListenerConfig(PlannedQtyUpdateKafkaStream.plannedQtyUpdateKafkaTopic, groupId, clientId);
    }

    @Override
    public Future<Either<MessageProcessingFailed, MessageProcessingSuccessful>> onMessageReceived(Object message, ExecutionContext ec) {
        // The try also covers the String cast and the subclass call, so a non-String message or an
        // exception thrown before the subclass returns its stage also ends as
        // MessageNotRecognized; failures inside the returned stage are not caught here.
        try {
            // parse the message to a ColorLevelPlannedQtyByDateUpdatesDTO
            return FutureConverters.toScala(
                    onPlannedQtyUpdate(Json.fromJson(Json.parse((String) message), PlannedQtyDTOs.ColorLevelPlannedQtyByDateUpdatesDTO.class))
                            .thenApply((mayBeSuccessfull) -> {
                                // Success is taken from the right side when present; otherwise the
                                // left failure value is passed on.
                                if (mayBeSuccessfull.right.isPresent()) {
                                    return Right.apply(mayBeSuccessfull.right.get());
                                }
                                return Left.apply(mayBeSuccessfull.left.get());
                            })
            );
        } catch (Exception exception) {
            // return not recognized
            logger.error("Unable to parse the message as ColorLevelPlannedQtyByDateUpdatesDTO due to ", exception);
            return FutureConverters.toScala(CompletableFuture.completedFuture(Left.apply(MessageNotRecognized$.MODULE$)));
        }
    }

    protected abstract CompletionStage<F.Either<MessageProcessingFailed, MessageProcessingSuccessful>> onPlannedQtyUpdate(PlannedQtyDTOs.ColorLevelPlannedQtyByDateUpdatesDTO plannedQtyUpdateDTO);

    @Override
    public void onRetriesExhausted() {
        // todo Treat the case where the retries are exhausted
        throw new IllegalStateException();
    }

    @Override
    public FiniteDuration retryAfter() {
        // The same five-second delay applies to every failed attempt.
        return FiniteDuration.apply(5, TimeUnit.SECONDS);
    }
}
