#!/bin/bash
# Starts the program: MariaDB on localhost:3306, the Subversion repository on svn://localhost,
# then the web application in Jetty on
# http://localhost:8080/ (the war laid out in target/, as a server would unpack it).
set -e
cd "$(dirname "$0")/.."
bash scripts/db.sh
bash scripts/svn.sh
exec mvn -B -DskipTests jetty:run-exploded
