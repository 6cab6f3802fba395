#!/bin/bash
# Builds the war and runs the tests on a fresh local MariaDB (scripts/db.sh --reset).
set -e
cd "$(dirname "$0")/.."
bash scripts/db.sh --reset
if ! command -v svnadmin >/dev/null 2>&1 || ! command -v Xvfb >/dev/null 2>&1; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq subversion xvfb >/dev/null
fi
mvn -B verify
