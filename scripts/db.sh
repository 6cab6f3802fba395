#!/bin/bash
# Installs MariaDB when missing, starts it on localhost:3306 and creates the database
# `testcenter` (user testcenter/testcenter) from src/main/webapp/WEB-INF/sql/testcenter.sql.
#   scripts/db.sh          start, and add the schema's missing tables and rows
#   scripts/db.sh --reset  start, drop the testcenter and testcenter_<id> schemas, load anew
set -e
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
# The code names its tables in several cases (User_Table, user_table): table names are case-insensitive.
if mysqladmin ping --silent >/dev/null 2>&1 && [ "$(mysql -uroot -N -e 'SELECT @@lower_case_table_names')" != 1 ]; then
  mysqladmin -uroot shutdown
  for i in $(seq 1 30); do mysqladmin ping --silent >/dev/null 2>&1 || break; sleep 1; done
fi
if ! mysqladmin ping --silent >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (mysqld_safe --bind-address=127.0.0.1 --port=3306 --lower-case-table-names=1 >/dev/null 2>&1 &)
  for i in $(seq 1 60); do mysqladmin ping --silent >/dev/null 2>&1 && break; sleep 1; done
fi
mysql -uroot <<SQL
CREATE USER IF NOT EXISTS 'testcenter'@'localhost' IDENTIFIED BY 'testcenter';
CREATE USER IF NOT EXISTS 'testcenter'@'127.0.0.1' IDENTIFIED BY 'testcenter';
GRANT ALL PRIVILEGES ON *.* TO 'testcenter'@'localhost' WITH GRANT OPTION;
GRANT ALL PRIVILEGES ON *.* TO 'testcenter'@'127.0.0.1' WITH GRANT OPTION;
FLUSH PRIVILEGES;
SQL
if [ "$1" = "--reset" ]; then
  for db in $(mysql -uroot -N -e "SHOW DATABASES LIKE 'testcenter%'"); do mysql -uroot -e "DROP DATABASE \`$db\`"; done
fi
mysql -uroot -e "CREATE DATABASE IF NOT EXISTS testcenter DEFAULT CHARACTER SET utf8"
# the schema script only adds what is missing (CREATE TABLE IF NOT EXISTS, INSERT IGNORE)
mysql -uroot testcenter < src/main/webapp/WEB-INF/sql/testcenter.sql
echo "MariaDB ready: database testcenter on localhost:3306"
