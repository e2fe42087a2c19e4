#!/usr/bin/env bash
# Makes what points the app's fixed https hosts at the stand-in server (stubs/server) on this machine:
# a certificate for those names (server.p12), a trust store holding it (trust.jks) and a hosts file
# for -Djdk.net.hosts.file. No app change: the JVM of the tests and of the start reads these.
# usage: standin.sh <output dir>
set -euo pipefail
OUT=$1
HOSTS="smotri.info-link.ru tv-guide.example smotri.example api.example service.example mobile.example media.example"
mkdir -p "$OUT"
cd "$OUT"
if [ ! -f trust.jks ]; then
  san="ip:127.0.0.1,dns:localhost"
  for h in $HOSTS; do san="$san,dns:$h"; done
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin -ext "SAN=$san" \
    -keystore server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -rfc -alias standin -keystore server.p12 -storepass changeit -file standin.crt
  keytool -importcert -noprompt -alias standin -file standin.crt -keystore trust.jks -storetype JKS -storepass changeit
fi
printf '# jdk.net.hosts.file: names not listed do not resolve\n127.0.0.1 localhost\n127.0.0.1 %s\n' "$HOSTS" > hosts
