package nsp_kafka_interface.kafka.messages.consumer;

/**
 * Stand-in for the maker's Kafka-interface library, which no registry serves: a message was
 * processed and its offset may be committed.
 */
public class MessageProcessingSuccessful {
}
