package nsp_kafka_interface.kafka.messages;

import lombok.Value;

import scala.Option;

/**
 * Stand-in for the maker's Kafka-interface library, which no registry serves: a topic name with
 * an optional version.
 */
public interface KafkaObjects {
    @Value
    class VersionedTopic {
        String name;
        Option<Integer> version;

        /**
         * The topic's name on the broker: "actuals-update" version 1 is "actuals-update_v1"; a
         * topic with no version keeps its name.
         */
        public String translated() {
            return version.isDefined() ? name + "_v" + version.get() : name;
        }
    }
}
