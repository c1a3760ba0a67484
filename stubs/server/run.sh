#!/usr/bin/env bash
# Backend stand-in for the app's servers (local testing only).
#   run.sh start   compile, make the TLS key store and trust store once, start in the background
#   run.sh stop    stop the server started by "start"
# HTTP proxy 127.0.0.1:18080 (http and https CONNECT), DDPush UDP 9966 and TCP 9999.
# The app's JVM: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18080 -Dhttps.proxyHost=127.0.0.1
#   -Dhttps.proxyPort=18080 -Djavax.net.ssl.trustStore=stubs/server/stub-trust.jks
#   -Djavax.net.ssl.trustStorePassword=changeit
set -eu
SRV=$(cd "$(dirname "$0")" && pwd)
ROOT=$(cd "$SRV/../.." && pwd)
OUT=$SRV/target
PID=$OUT/server.pid

running() { [ -f "$PID" ] && kill -0 "$(cat "$PID")" 2>/dev/null; }

case "${1:-}" in
start)
	if running; then echo "stub server already running (pid $(cat "$PID"))"; exit 0; fi
	mkdir -p "$OUT/classes"
	javac -encoding UTF-8 -d "$OUT/classes" "$SRV"/src/*.java
	if [ ! -f "$OUT/stub-keystore.jks" ] || [ ! -f "$SRV/stub-trust.jks" ]; then
		rm -f "$OUT/stub-keystore.jks" "$SRV/stub-trust.jks"
		san=$( { grep -rhoE 'https?://[A-Za-z0-9.-]+' "$ROOT/src/main/java" | sed 's#.*://##'; echo stub.local; } | sort -u \
			| awk '{ printf "%s%s:%s", (NR > 1 ? "," : ""), ($0 ~ /^[0-9.]+$/ ? "ip" : "dns"), $0 }')
		keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stub.local" -ext "SAN=$san" \
			-keystore "$OUT/stub-keystore.jks" -storetype JKS -storepass changeit -keypass changeit 2>/dev/null
		keytool -exportcert -rfc -alias stub -keystore "$OUT/stub-keystore.jks" -storepass changeit -file "$OUT/stub-cert.pem" >/dev/null 2>&1
		keytool -importcert -noprompt -alias stub -file "$OUT/stub-cert.pem" -keystore "$SRV/stub-trust.jks" \
			-storetype JKS -storepass changeit >/dev/null 2>&1
	fi
	rm -rf "$OUT/files"
	nohup java -Djava.awt.headless=true -Duser.timezone=Asia/Shanghai -cp "$OUT/classes" StubServer "$SRV" "$OUT/stub-keystore.jks" "$OUT/files" \
		> "$OUT/server.log" 2>&1 &
	echo $! > "$PID"
	for i in $(seq 1 50); do
		if curl -s --noproxy '*' -o /dev/null http://127.0.0.1:18080/admin/state; then
			echo "stub server started (pid $(cat "$PID")), log $OUT/server.log"; exit 0
		fi
		running || break
		sleep 0.3
	done
	echo "stub server did not start:"; cat "$OUT/server.log"; exit 1
	;;
stop)
	if running; then kill "$(cat "$PID")"; echo "stub server stopped"; else echo "stub server not running"; fi
	rm -f "$PID"
	;;
*)
	echo "usage: $0 start|stop"; exit 2
	;;
esac
