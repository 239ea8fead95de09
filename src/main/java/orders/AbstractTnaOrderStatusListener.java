/*
 * Consumes order status update messages from a versioned Kafka topic, parses each one from JSON
 * into a status update DTO and passes it to the subclass's onTnaStatusUpdate. The subclass returns
 * a Play Either, which is converted here into a Scala Either inside a Scala Future for the
 * consumer framework. A message that cannot be read resolves to MessageNotRecognized instead of
 * throwing, and failed processing is retried every five seconds under the InfiniteRetries
 * contract.
 */
package orders;

import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import n_planning_tool_dtos.tna_order_template.TnaOrderTemplateStatusDTOs;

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

public abstract class AbstractTnaOrderStatusListener extends AutoStartMessageConsumerListener implements InfiniteRetries {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    public AbstractTnaOrderStatusListener(MessageConsumerFactory messageConsumerFactory) {
        super(messageConsumerFactory);
    }

    private static final Random RANDOM = new Random();

    @Override
    public MessageConsumerListenerConfig listenerConfig() {
        // The group id joins the topic's translated name and the application title, so running
        // instances of the same application share one consumer group.
        String groupId = TnaOrderStatusKafkaStream.orderTnaStatusUpdateKafkaTopic.translated() + "_" + Configurations.getString("application-title");
        // A new random number is appended on every call, giving each node its own identifier
        // within the shared group.
        String uniqueIdentifierForNode = groupId + "_" + RANDOM.nextInt();

        return new MessageConsumerListenerConfig(
                TnaOrderStatusKafkaStream.orderTnaStatusUpdateKafkaTopic,
                groupId,
                uniqueIdentifierForNode
        );
    }

    @Override
    public Future<Either<MessageProcessingFailed, MessageProcessingSuccessful>> onMessageReceived(Object message, ExecutionContext executionContext) {

        try {
            // The message is cast to String before parsing, so a non-String payload fails the same
            // way as malformed JSON and goes to the catch below.
            TnaOrderTemplateStatusDTOs.TnaOrderTemplateStatusUpdateDTO tnaStatusUpdateDto = Json.fromJson(Json.parse((String) message), TnaOrderTemplateStatusDTOs.TnaOrderTemplateStatusUpdateDTO.class);

            return FutureConverters.toScala(
                    onTnaStatusUpdate(tnaStatusUpdateDto).thenApply(orderTnaStatusUpdateResponseVariant -> {

                        // A present right value means success; otherwise the left value is read as
                        // the failure.
                        if (orderTnaStatusUpdateResponseVariant.right.isPresent()) {
                            return Right.apply(orderTnaStatusUpdateResponseVariant.right.get());
                        }
                        return Left.apply(orderTnaStatusUpdateResponseVariant.left.get());
                    })
            );

        } catch (Exception e) {
            logger.error("Unable to parse the message as TnaOrderTemplateStatusUpdateDTO due to ", e);

            // An unparseable message completes immediately with a Left rather than failing the
            // future.
            return FutureConverters.toScala(
                    CompletableFuture.completedFuture(Left.apply(MessageNotRecognized$.MODULE$))
            );
        }

    }

    protected abstract CompletionStage<F.Either<MessageProcessingFailed, MessageProcessingSuccessful>> onTnaStatusUpdate(TnaOrderTemplateStatusDTOs.TnaOrderTemplateStatusUpdateDTO tnaStatusUpdateDto);

    @Override
    public void onRetriesExhausted() {
        // Retries are infinite, so this is not expected to be reached; fail loudly if it is.
        throw new IllegalStateException();
    }

    @Override
    public FiniteDuration retryAfter() {
        return FiniteDuration.apply(5, TimeUnit.SECONDS);
    }

}
