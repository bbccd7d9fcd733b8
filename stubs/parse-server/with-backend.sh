#!/usr/bin/env bash
# Runs a command while the local Parse backend is up: starts it, runs the command, stops it
# (also when the command fails) and exits with the command's status.
set -uo pipefail
here=$(cd "$(dirname "$0")" && pwd)
"$here/start.sh" || { "$here/stop.sh"; exit 1; }
trap '"$here/stop.sh"' EXIT
"$@"
