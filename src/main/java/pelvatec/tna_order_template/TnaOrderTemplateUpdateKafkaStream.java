/*
 * Defines the versioned topic "tna-order-template-update" at version 1, read by the TNA order
 * template listener.
 */
package pelvatec.tna_order_template;

import nsp_kafka_interface.kafka.messages.KafkaObjects;

import scala.Option;

public interface TnaOrderTemplateUpdateKafkaStream {
    KafkaObjects.VersionedTopic tnaOrderTemplateUpdateKafkaTopic = new KafkaObjects.VersionedTopic("tna-order-template-update", Option.apply(1));
}
