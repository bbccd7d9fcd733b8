#!/usr/bin/env bash
# Starts the local replacement of the hosted Parse backend: a throwaway PostgreSQL cluster on
# 127.0.0.1 and an unused port, then parse-server (seeded) on 127.0.0.1:1337. Run as root.
# stop.sh ends exactly the processes this started.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
run=${PARSE_RUN_DIR:-$here/../../target/parse-server}
pgbin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)

"$here/stop.sh" >/dev/null 2>&1 || true
rm -rf "$run"
mkdir -p "$run/pg" "$run/data"
run=$(cd "$run" && pwd)
chown -R postgres "$run/pg"
port=$(python3 -c 'import socket; s = socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')

su postgres -s /bin/sh -c "'$pgbin/initdb' -D '$run/pg/db' -A trust -U postgres" >"$run/initdb.log"
su postgres -s /bin/sh -c "'$pgbin/pg_ctl' -D '$run/pg/db' -l '$run/pg/postgres.log' -w \
  -o \"-c listen_addresses=127.0.0.1 -p $port -k '$run/pg'\" start" >/dev/null
"$pgbin/psql" -h 127.0.0.1 -p "$port" -U postgres -q -c "CREATE DATABASE parse"

if [ ! -d "$here/node_modules" ]; then
  (cd "$here" && npm ci --no-audit --no-fund --loglevel=error)
fi

DATABASE_URI="postgres://postgres@127.0.0.1:$port/parse" PARSE_DATA_DIR="$run/data" PARSE_SERVER_LOGS_FOLDER="$run/data/logs" \
  nohup node "$here/server.js" --seed >"$run/server.log" 2>&1 &
echo $! > "$run/server.pid"

for _ in $(seq 1 120); do
  if curl -sf http://127.0.0.1:1337/parse/health >/dev/null; then
    echo "Parse backend ready on http://127.0.0.1:1337/parse"
    exit 0
  fi
  if ! kill -0 "$(cat "$run/server.pid")" 2>/dev/null; then break; fi
  sleep 0.5
done
cat "$run/server.log" >&2
echo "Parse backend did not start" >&2
exit 1
