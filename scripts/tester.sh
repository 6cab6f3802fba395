#!/bin/bash
# Starts this machine's tester (com.ralrivo.tc.tester.BeanShellTester): one BeanShell work line on
# WEB-INF/testcenterConfig/tc.bsh (test scripts under scripts/ beside it), bound as TA_<address> in
# the naming service that WEB-INF/testcenterConfig/tester.properties names.
# Arguments: this machine's address (127.0.0.1), the runner's user (tester), the runner type (1).
set -e
cd "$(dirname "$0")/.."
CONF=src/main/webapp/WEB-INF/testcenterConfig
exec mvn -B -q compile exec:java -Dexec.mainClass=com.ralrivo.tc.tester.BeanShellTester \
	-Dexec.args="$CONF/tester.properties $CONF/tc.bsh ${1:-127.0.0.1} ${2:-tester} ${3:-1}"
