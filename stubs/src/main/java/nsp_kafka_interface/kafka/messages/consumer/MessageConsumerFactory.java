package nsp_kafka_interface.kafka.messages.consumer;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.concurrent.Await;
import scala.concurrent.ExecutionContext;
import scala.util.Either;

/**
 * Stand-in for the maker's Kafka-interface library, which no registry serves: runs each listener
 * handed to it on a Kafka consumer of its own, one record at a time. A record is committed once it
 * is processed or not recognized; any other failure delivers it again after retryAfter(), without
 * limit.
 */
public class MessageConsumerFactory {

    private static final Logger logger = LoggerFactory.getLogger(MessageConsumerFactory.class);

    private final String bootstrapServers;

    public MessageConsumerFactory(String bootstrapServers) {
        this.bootstrapServers = bootstrapServers;
    }

    void start(AutoStartMessageConsumerListener listener) {
        Thread thread = new Thread(() -> consume(listener), "consumer-" + listener.getClass().getName());
        thread.setDaemon(true);
        thread.start();
    }

    private void consume(AutoStartMessageConsumerListener listener) {
        MessageConsumerListenerConfig config = listener.listenerConfig();
        Properties props = new Properties();
        props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapServers);
        props.put(ConsumerConfig.GROUP_ID_CONFIG, config.getGroupId());
        props.put(ConsumerConfig.CLIENT_ID_CONFIG, config.getClientId());
        props.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        props.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, "false");
        props.put(ConsumerConfig.MAX_POLL_RECORDS_CONFIG, "1");
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer())) {
            consumer.subscribe(List.of(config.getTopic().translated()));
            while (true) {
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(500))) {
                    TopicPartition partition = new TopicPartition(record.topic(), record.partition());
                    if (processed(listener, record.value())) {
                        consumer.commitSync(Map.of(partition, new OffsetAndMetadata(record.offset() + 1)));
                    } else {
                        consumer.seek(partition, record.offset());
                        Thread.sleep(listener.retryAfter().toMillis());
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Consumer of {} stopped", config.getTopic().translated(), e);
        }
    }

    private boolean processed(AutoStartMessageConsumerListener listener, String message) {
        Either<MessageProcessingFailed, MessageProcessingSuccessful> result;
        try {
            result = Await.result(listener.onMessageReceived(message, ExecutionContext.global()), scala.concurrent.duration.Duration.Inf());
        } catch (Exception e) {
            logger.warn("Processing failed, retrying after {}", listener.retryAfter(), e);
            return false;
        }
        if (result.isRight()) {
            return true;
        }
        MessageProcessingFailed failure = result.swap().toOption().get();
        if (failure == MessageNotRecognized$.MODULE$) {
            logger.warn("Message not recognized, skipped: {}", message);
            return true;
        }
        logger.warn("Processing failed ({}), retrying after {}", failure.getReason(), listener.retryAfter());
        return false;
    }
}
