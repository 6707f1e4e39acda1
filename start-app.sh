#!/usr/bin/env bash
# Starts the app under Robolectric (see README): ./start-app.sh [--no-expansion-files] [commands-file]; without a file
# it reads standard input.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/cp.txt)" \
  de.daltatra.alhambra.AppRunner "$@"
