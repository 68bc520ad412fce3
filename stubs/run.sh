#!/usr/bin/env bash
# Starts the backend stand-in (stubs/src/StubServer.java, standing in for the app's API server and FCM push):
# compiles it against Gson 2.10.1 from ~/.m2 into stubs/target and serves 127.0.0.1:${1:-8080} with stubs/seed.json.
# Usage: bash stubs/run.sh [port]
set -euo pipefail
DIR="$(cd "$(dirname "$0")" && pwd)"
GSON="$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar"
if [ ! -f "$GSON" ]; then (cd /tmp && mvn -q dependency:get -Dartifact=com.google.code.gson:gson:2.10.1); fi
mkdir -p "$DIR/target/classes"
javac -nowarn -encoding UTF-8 -d "$DIR/target/classes" -cp "$GSON" "$DIR"/src/*.java
exec java -Dfile.encoding=UTF-8 -Dstub.seed="$DIR/seed.json" -cp "$DIR/target/classes:$GSON" StubServer "${1:-8080}"
