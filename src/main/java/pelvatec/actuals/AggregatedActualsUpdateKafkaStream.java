/*
 * Declares the version-1 actuals-update topic that the aggregated actuals listener subscribes to.
 */
package pelvatec.actuals;

import nsp_kafka_interface.kafka.messages.KafkaObjects;

import scala.Option;

/**
 * Aggregated Actuals Update Kafka Stream details
 */
public interface AggregatedActualsUpdateKafkaStream {

    KafkaObjects.VersionedTopic aggregatedActualsUpdateKafkaTopic = new KafkaObjects.VersionedTopic("actuals-update", Option.apply(1));

}
