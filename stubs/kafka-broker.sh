#!/usr/bin/env bash
# Runs a single-node Apache Kafka broker (KRaft, the real one from Maven Central, see kafka/pom.xml)
# on 127.0.0.1:$KAFKA_PORT (default 19092; the controller takes the next port), for the tests and
# the example.
#   stubs/kafka-broker.sh start | stop | run COMMAND...   (run: start, COMMAND, stop; COMMAND's status)
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
export KAFKA_PORT=${KAFKA_PORT:-19092}
work=$here/kafka/target

start() {
    mkdir -p "$work"
    rm -rf "$work/data"
    mvn -q -f "$here/kafka/pom.xml" dependency:build-classpath -Dmdep.outputFile="$work/classpath.txt"
    local cp
    cp=$(cat "$work/classpath.txt")
    cat > "$work/server.properties" <<PROPS
process.roles=broker,controller
node.id=1
controller.quorum.voters=1@127.0.0.1:$((KAFKA_PORT + 1))
listeners=PLAINTEXT://127.0.0.1:$KAFKA_PORT,CONTROLLER://127.0.0.1:$((KAFKA_PORT + 1))
advertised.listeners=PLAINTEXT://127.0.0.1:$KAFKA_PORT
controller.listener.names=CONTROLLER
log.dirs=$work/data
offsets.topic.replication.factor=1
offsets.topic.num.partitions=1
transaction.state.log.replication.factor=1
transaction.state.log.min.isr=1
group.initial.rebalance.delay.ms=0
auto.create.topics.enable=true
PROPS
    java -cp "$cp" kafka.tools.StorageTool format -t "$(java -cp "$cp" kafka.tools.StorageTool random-uuid)" \
        -c "$work/server.properties" > "$work/format.log"
    java -Xmx512m -cp "$cp" kafka.Kafka "$work/server.properties" > "$work/broker.log" 2>&1 &
    echo $! > "$work/broker.pid"
    for _ in $(seq 60); do
        if (echo > "/dev/tcp/127.0.0.1/$KAFKA_PORT") 2> /dev/null; then
            echo "Kafka broker on 127.0.0.1:$KAFKA_PORT"
            return
        fi
        sleep 1
    done
    echo "Kafka broker did not start; see $work/broker.log" >&2
    stop
    return 1
}

stop() {
    [ -f "$work/broker.pid" ] || return 0
    local pid
    pid=$(cat "$work/broker.pid")
    rm -f "$work/broker.pid"
    kill "$pid" 2> /dev/null || return 0
    for _ in $(seq 30); do kill -0 "$pid" 2> /dev/null || return 0; sleep 1; done
    kill -9 "$pid" 2> /dev/null || true
}

case "${1:-}" in
    start) start ;;
    stop) stop ;;
    run)
        shift
        start
        status=0
        "$@" || status=$?
        stop
        exit $status ;;
    *) echo "usage: $0 start | stop | run COMMAND..." >&2; exit 2 ;;
esac
