#!/usr/bin/env bash
# Stops what start.sh started: the parse-server process and the throwaway PostgreSQL cluster.
set -u
here=$(cd "$(dirname "$0")" && pwd)
run=${PARSE_RUN_DIR:-$here/../../target/parse-server}
pgbin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)

if [ -f "$run/server.pid" ]; then
  pid=$(cat "$run/server.pid")
  kill "$pid" 2>/dev/null && while kill -0 "$pid" 2>/dev/null; do sleep 0.1; done
  rm -f "$run/server.pid"
fi
if [ -f "$run/pg/db/postmaster.pid" ]; then
  su postgres -s /bin/sh -c "'$pgbin/pg_ctl' -D '$run/pg/db' -m fast -w stop" >/dev/null
fi
exit 0
