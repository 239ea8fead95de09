/*
 * Declares version 1 of the topic that the listener subscribes to.
 */
package orders;

import nsp_kafka_interface.kafka.messages.KafkaObjects;

import scala.Option;

public interface TnaOrderStatusKafkaStream {
    KafkaObjects.VersionedTopic orderTnaStatusUpdateKafkaTopic = new KafkaObjects.VersionedTopic("order-tna-status-update", Option.apply(1));
}
