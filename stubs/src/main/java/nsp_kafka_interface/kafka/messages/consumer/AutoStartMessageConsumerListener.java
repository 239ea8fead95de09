package nsp_kafka_interface.kafka.messages.consumer;

import scala.concurrent.ExecutionContext;
import scala.concurrent.Future;
import scala.concurrent.duration.FiniteDuration;
import scala.util.Either;

/**
 * Stand-in for the maker's Kafka-interface library, which no registry serves: a listener that
 * starts consuming as soon as it is constructed.
 */
public abstract class AutoStartMessageConsumerListener {

    protected AutoStartMessageConsumerListener(MessageConsumerFactory messageConsumerFactory) {
        messageConsumerFactory.start(this);
    }

    public abstract MessageConsumerListenerConfig listenerConfig();

    public abstract Future<Either<MessageProcessingFailed, MessageProcessingSuccessful>> onMessageReceived(Object message, ExecutionContext executionContext);

    public abstract void onRetriesExhausted();

    public abstract FiniteDuration retryAfter();
}
