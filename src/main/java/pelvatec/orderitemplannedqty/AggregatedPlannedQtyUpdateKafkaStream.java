/*
 * Defines the versioned topic "order-item-factory-planned-qty-updates" at version 1, consumed by
 * the aggregated planned-qty listener.
 */
package pelvatec.orderitemplannedqty;

import nsp_kafka_interface.kafka.messages.KafkaObjects;

import scala.Option;

public interface AggregatedPlannedQtyUpdateKafkaStream {
    KafkaObjects.VersionedTopic aggregatedPlannedQtyUpdateKafkaTopic = new KafkaObjects.VersionedTopic("order-item-factory-planned-qty-updates", Option.apply(1));
}
