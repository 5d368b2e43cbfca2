#!/bin/bash
# Stand-in for the content/weather/TWC servers, which can't be had here: makes the self-signed
# certificate of the stand-in server's HTTPS listener for the app's fixed hosts.
# Usage: make-cert.sh <out dir>  ->  <out dir>/keystore.p12 (server) and truststore.p12 (runs),
# both with the password "changeit". Nothing is done when both exist.
set -e
out="${1:?usage: make-cert.sh <out dir>}"
mkdir -p "$out"
[ -f "$out/keystore.p12" ] && [ -f "$out/truststore.p12" ] && exit 0
rm -f "$out/keystore.p12" "$out/truststore.p12" "$out/standin.crt"
san="dns:weather.example,dns:stage.weather.example,dns:feature.weather.example,dns:qa.weather.example,dns:subs.media.weather.com,dns:localhost,ip:127.0.0.1"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=weather.example, O=Stand-in server" -ext "SAN=$san" \
    -keystore "$out/keystore.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias standin -keystore "$out/keystore.p12" -storepass changeit -file "$out/standin.crt"
keytool -importcert -noprompt -alias standin -file "$out/standin.crt" \
    -keystore "$out/truststore.p12" -storetype PKCS12 -storepass changeit
