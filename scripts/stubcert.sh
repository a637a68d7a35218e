#!/usr/bin/env bash
# Build step (run by pom.xml in generate-resources): the platform server stand-in's key pair,
# target/stubserver.p12, for every hostname of stubs/hosts. The tests trust it through
# javax.net.ssl.trustStore (surefire's argLine).
set -euo pipefail
cd "$(dirname "$0")/.."
ks=target/stubserver.p12
[ -f $ks ] && [ $ks -nt stubs/hosts ] && exit 0
mkdir -p target; rm -f $ks
san=$(awk '!/^#/ && NF>1 {for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/hosts)
keytool -genkeypair -keystore $ks -storetype PKCS12 -storepass stubserver -alias stubserver \
  -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stubserver" -ext "SAN=$san" >/dev/null 2>&1
