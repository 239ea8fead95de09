package nsp_kafka_interface.kafka.messages.consumer;

import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * Stand-in for the maker's Kafka-interface library, which no registry serves: a message could not
 * be processed now and is delivered again after the listener's retryAfter().
 */
@Value
@NonFinal
public class MessageProcessingFailed {
    String reason;
}
