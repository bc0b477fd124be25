#!/usr/bin/env bash
# Installs PostgreSQL and MariaDB from Debian's packages when missing, starts them on this machine,
# creates the test login (objidx/objidx) and the sample schema objidx_sample that the tests and
# the example read. Run as root; running it again puts the sample schema back as it was.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)

if ! command -v pg_ctlcluster >/dev/null || ! command -v mariadbd >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql mariadb-server >/dev/null
fi

ver=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q "^$ver main" || pg_createcluster "$ver" main >/dev/null
pg_lsclusters -h | grep "^$ver main" | grep -q online || pg_ctlcluster "$ver" main start
su postgres -c "psql -q -v ON_ERROR_STOP=1" <<'SQL'
SELECT 'CREATE ROLE objidx LOGIN PASSWORD ''objidx''' WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'objidx')\gexec
SELECT 'CREATE DATABASE objidx OWNER objidx' WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = 'objidx')\gexec
SQL
PGOPTIONS=--client-min-messages=warning PGPASSWORD=objidx psql -q -v ON_ERROR_STOP=1 -h 127.0.0.1 -U objidx objidx -f "$here/sample-postgresql.sql"

if ! mysqladmin ping >/dev/null 2>&1; then
  [ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql >/dev/null
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  setsid mariadbd --user=mysql </dev/null >/var/log/objidx-mariadb.log 2>&1 &
  for i in $(seq 60); do mysqladmin ping >/dev/null 2>&1 && break; sleep 0.5; done
fi
mysql -u root <<'SQL'
CREATE USER IF NOT EXISTS 'objidx'@'localhost' IDENTIFIED BY 'objidx';
CREATE USER IF NOT EXISTS 'objidx'@'127.0.0.1' IDENTIFIED BY 'objidx';
GRANT ALL ON objidx_sample.* TO 'objidx'@'localhost';
GRANT ALL ON objidx_sample.* TO 'objidx'@'127.0.0.1';
SQL
mysql -u objidx -pobjidx -h 127.0.0.1 < "$here/sample-mariadb.sql"
echo "test servers ready"
