#!/usr/bin/env bash
# Starts the app under Robolectric (its host here) with the backend replacement running.
# Usage: bash build/start.sh [FragmentClass ['{"json":"args"}' [phone of a seed user to log in]]]
# It prints what the screen shows and writes target/start/*.png.
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/backend/start.sh
trap 'bash stubs/backend/stop.sh' EXIT
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dscreen="${1:-}" -Dargs="${2:-}" -Duser="${3:-}" >target/start.log 2>&1 || { tail -50 target/start.log; exit 1; }
cat target/start/screen.txt
