package nsp_kafka_interface.kafka.messages.consumer;

import lombok.Value;

import nsp_kafka_interface.kafka.messages.KafkaObjects;

/**
 * Stand-in for the maker's Kafka-interface library, which no registry serves: what a listener
 * consumes and as whom.
 */
@Value
public class MessageConsumerListenerConfig {
    KafkaObjects.VersionedTopic topic;
    String groupId;
    String clientId;
}
