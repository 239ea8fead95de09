/*
 * Defines the versioned topic "planned-qty-update" at version 1, which the color-level listener
 * subscribes to.
 */
package pelvatec.colorlevelplannedqty;

import nsp_kafka_interface.kafka.messages.KafkaObjects;

import scala.Option;

public interface PlannedQtyUpdateKafkaStream {
    KafkaObjects.VersionedTopic plannedQtyUpdateKafkaTopic = new KafkaObjects.VersionedTopic("planned-qty-update", Option.apply(1));
}
