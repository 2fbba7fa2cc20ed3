#!/usr/bin/env bash
# Starts the backend stand-in on 127.0.0.1:18080 (the manifest's FMC_DEFAULT_ADDRESS), then the app
# from its launcher under Robolectric (AppStart), which prints the screen that opened and its texts.
set -euo pipefail
cd "$(dirname "$0")"

PORT=18080
STORE="$(mktemp -d)"
java stubs/server/FmcBackend.java "$PORT" stubs/server/backend.properties "$STORE" &
SERVER=$!
trap 'kill "$SERVER" 2>/dev/null || true; wait "$SERVER" 2>/dev/null || true; rm -rf "$STORE"' EXIT

# Wait until the stand-in answers (it compiles itself first).
for _ in $(seq 1 120); do
    if ! kill -0 "$SERVER" 2>/dev/null; then
        echo "the backend stand-in did not start" >&2
        exit 1
    fi
    if (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; then
        break
    fi
    sleep 0.5
done
if ! (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; then
    echo "the backend stand-in does not answer on port $PORT" >&2
    exit 1
fi
echo "backend stand-in at http://127.0.0.1:$PORT (store $STORE)"

mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
