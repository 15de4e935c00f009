#!/usr/bin/env bash
# ci.sh - the whole build from a clean machine: Debian tools (aapt, framework-res, unzip), the AAR bootstrap, Maven.
# Extra arguments go to every Maven call, e.g. ./ci.sh -Dtest=UnityHostExample
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v unzip >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
./bootstrap.sh "$@"
mvn -B -ntp "$@" test
