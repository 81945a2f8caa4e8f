#!/usr/bin/env bash
# Starts the program on the device's stand-in (src/test/java/com/talvebex/voidengine/DeviceConsole.java):
# one command a line on standard input, the engine's log on standard output.
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native \
  -DChampionServiceURL="${CHAMPION_SERVICE_URL:-http://127.0.0.1:8765/}" \
  -cp "target/test-classes:target/classes:target/monitor/classes.jar:target/robolectric/main:$(cat target/classpath.txt)" \
  org.junit.runner.JUnitCore com.talvebex.voidengine.DeviceConsole
