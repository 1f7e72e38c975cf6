#!/usr/bin/env bash
# Stops the local replacement servers started by start.sh (the pid in run/server.pid).
set -uo pipefail
PIDFILE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)/run/server.pid"
[ -s "$PIDFILE" ] || exit 0
PID="$(cat "$PIDFILE")"
if kill "$PID" 2>/dev/null; then
  for _ in $(seq 1 20); do kill -0 "$PID" 2>/dev/null || break; sleep 0.25; done
  kill -9 "$PID" 2>/dev/null || true
fi
rm -f "$PIDFILE"
exit 0
