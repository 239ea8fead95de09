#!/usr/bin/env bash
# Builds the library and runs the example against the planning-service stand-in (port 9100,
# stubs/planning-data.json) and the local Kafka broker, both started here and stopped after.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -f stubs/pom.xml install
mvn -q install -DskipTests
mvn -q -f stubs/pom.xml exec:java &
stub=$!
trap 'kill $stub' EXIT
until (echo > /dev/tcp/127.0.0.1/9100) 2> /dev/null; do sleep 1; done
bash stubs/kafka-broker.sh run mvn -q -f example/pom.xml compile exec:java
