package nsp_kafka_interface.kafka.messages.consumer;

/**
 * Stand-in for the maker's Kafka-interface library, which no registry serves: a message the
 * listener cannot read; it is skipped, not retried.
 */
public final class MessageNotRecognized$ extends MessageProcessingFailed {
    public static final MessageNotRecognized$ MODULE$ = new MessageNotRecognized$();

    private MessageNotRecognized$() {
        super("message not recognized");
    }
}
