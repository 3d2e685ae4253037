#!/bin/sh
# Makes the self-signed certificate of the app's backend stand-in (server.js), its Java trust store
# (truststore.jks, password changeit) and the JVM hosts file (hosts), from hostnames.txt.
set -e
cd "$(dirname "$0")"
san="IP:127.0.0.1"
echo "# JVM hosts file (-Djdk.net.hosts.file) pointing the app's host names at the backend stand-in" > hosts
while read -r h; do
  case "$h" in ""|"#"*) continue;; esac
  san="$san,DNS:$h"
  echo "127.0.0.1 $h" >> hosts
done < hostnames.txt
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=live-stand-in" \
  -addext "subjectAltName=$san" -keyout key.pem -out cert.pem
rm -f truststore.jks
keytool -importcert -noprompt -alias live-stand-in -file cert.pem -keystore truststore.jks \
  -storetype JKS -storepass changeit
