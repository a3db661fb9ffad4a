#!/usr/bin/env bash
# Builds the game and starts it on the phone stand-in; commands are read from standard input.
# Arguments such as --upgrade BALLS=5 are handed to the game-server stand-in.
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/classpath.txt)" standin.Phone "$@"
