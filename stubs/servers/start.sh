#!/usr/bin/env bash
# Starts the local replacement servers (server.js) on 127.0.0.1:80 and :443 if they are not
# already answering. Installs node_modules (npm ci) and makes the TLS material in run/ (key and
# certificate for node, PKCS12 truststore "changeit" for the JVM) when missing. Idempotent;
# callable from any directory. Log: run/server.log, pid: run/server.pid.
set -euo pipefail
DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
RUN="$DIR/run"
mkdir -p "$RUN"
cd "$DIR"

if [ ! -d node_modules ]; then
  npm ci --no-audit --no-fund >"$RUN/npm.log" 2>&1 || { cat "$RUN/npm.log" >&2; exit 1; }
fi

if [ ! -s "$RUN/server.key" ] || [ ! -s "$RUN/server.crt" ] || [ ! -s "$RUN/truststore.p12" ]; then
  rm -f "$RUN/server.key" "$RUN/server.crt" "$RUN/truststore.p12"
  SAN="DNS:localhost,IP:127.0.0.1"
  for h in $(awk '{print $2}' "$DIR/hosts"); do [ "$h" = localhost ] || SAN="$SAN,DNS:$h"; done
  SAN="$SAN,DNS:*.firebaseio.com"
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=portal.example/O=Local replacement servers" \
    -keyout "$RUN/server.key" -out "$RUN/server.crt" \
    -addext "subjectAltName=$SAN" -addext "extendedKeyUsage=serverAuth" >"$RUN/openssl.log" 2>&1
  keytool -importcert -noprompt -alias replacement-servers -file "$RUN/server.crt" \
    -keystore "$RUN/truststore.p12" -storetype PKCS12 -storepass changeit >"$RUN/keytool.log" 2>&1
fi

answers() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

if ! answers 80; then
  rm -f "$RUN/server.pid"
  setsid -f nohup node "$DIR/server.js" >>"$RUN/server.log" 2>&1 </dev/null
fi

for _ in $(seq 1 60); do
  if answers 80 && answers 443; then exit 0; fi
  sleep 0.5
done
echo "replacement servers did not start within 30 s; see $RUN/server.log:" >&2
tail -n 30 "$RUN/server.log" >&2 || true
exit 1
