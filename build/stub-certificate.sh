#!/usr/bin/env bash
# Makes the stand-in server's certificate (one SAN for each host in stubs/hosts) and a trust store holding it.
#   $1 = output directory
set -euo pipefail
out=$1
cd "$(dirname "$0")/.."
hosts=stubs/hosts
if [ -f "$out/server.p12" ] && [ "$out/server.p12" -nt "$hosts" ]; then
    exit 0
fi
rm -rf "$out"
mkdir -p "$out"
san=$(grep -v '^#' "$hosts" | awk 'NF >= 2 { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }')
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server \
    -ext "SAN=${san}ip:127.0.0.1" -storetype PKCS12 -keystore "$out/server.p12" -storepass changeit
keytool -exportcert -alias stub -keystore "$out/server.p12" -storepass changeit -file "$out/server.crt"
keytool -importcert -noprompt -alias stub -file "$out/server.crt" -storetype PKCS12 \
    -keystore "$out/truststore.p12" -storepass changeit
