#!/usr/bin/env bash
# Builds the app and runs every test, with the backend replacement (stubs/backend) running.
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/backend/start.sh
trap 'bash stubs/backend/stop.sh' EXIT
mvn -B test "$@"
