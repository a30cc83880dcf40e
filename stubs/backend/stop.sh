#!/bin/sh
# Stops the replacement of the app's backend for local runs started by start.sh.
cd "$(dirname "$0")"
[ -f run/server.pid ] || exit 0
PID=$(cat run/server.pid)
if kill "$PID" 2>/dev/null; then
    i=0
    while kill -0 "$PID" 2>/dev/null && [ $i -lt 50 ]; do i=$((i + 1)); sleep 0.1; done
fi
rm -f run/server.pid
echo "backend stopped"
