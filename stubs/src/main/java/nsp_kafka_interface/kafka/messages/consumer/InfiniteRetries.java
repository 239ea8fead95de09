package nsp_kafka_interface.kafka.messages.consumer;

/**
 * Stand-in for the maker's Kafka-interface library, which no registry serves: marks a listener
 * whose failed messages are retried without limit.
 */
public interface InfiniteRetries {
}
