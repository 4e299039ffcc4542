#!/usr/bin/env bash
# Stand-in for the Oracle and MySQL servers this machine lacks (see README): one MariaDB server on
# loopback with database "nuf" (the MySQL stand-in) and "nuf_ora" (the Oracle stand-in, used with
# sql_mode=ORACLE, its own objects loaded from stubs/oracle.sql).
# Usage: stubs/mariadb.sh CMD... starts the server, runs CMD, stops the server, exits with CMD's status.
set -e
cd "$(dirname "$0")/.."
export PATH="$PATH:/usr/sbin:/sbin"
PORT="${DB_PORT:-3307}"
DB_USER="${DB_USER:-nuf}"
DB_PASSWORD="${DB_PASSWORD:-nuf}"
DIR="$(pwd)/target/mariadb"
SOCK="$DIR/mysqld.sock"

if ! command -v mariadbd >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi

rm -rf "$DIR"
mkdir -p "$DIR"
mariadb-install-db --no-defaults --user=root --datadir="$DIR/data" \
    --auth-root-authentication-method=normal --skip-test-db >"$DIR/install.log" 2>&1
mariadbd --no-defaults --user=root --datadir="$DIR/data" --socket="$SOCK" --port="$PORT" \
    --bind-address=127.0.0.1 --character-set-server=utf8mb4 --collation-server=utf8mb4_general_ci --pid-file="$DIR/mariadbd.pid" --log-error="$DIR/error.log" &
SERVER=$!

stop() {
    mariadb-admin --no-defaults --socket="$SOCK" -uroot shutdown >/dev/null 2>&1 || kill "$SERVER" 2>/dev/null || true
    wait "$SERVER" 2>/dev/null || true
}
trap stop EXIT

for i in $(seq 1 60); do
    mariadb-admin --no-defaults --socket="$SOCK" -uroot ping >/dev/null 2>&1 && break
    kill -0 "$SERVER" 2>/dev/null || { cat "$DIR/error.log"; exit 1; }
    sleep 1
done

mariadb --no-defaults --socket="$SOCK" -uroot <<SQL
CREATE USER '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
CREATE DATABASE nuf;
CREATE DATABASE nuf_ora;
CREATE DATABASE dbms_session;
CREATE DATABASE dbms_application_info;
GRANT ALL ON nuf.* TO '$DB_USER'@'localhost', '$DB_USER'@'127.0.0.1';
GRANT ALL ON nuf_ora.* TO '$DB_USER'@'localhost', '$DB_USER'@'127.0.0.1';
GRANT ALL ON dbms_session.* TO '$DB_USER'@'localhost', '$DB_USER'@'127.0.0.1';
GRANT ALL ON dbms_application_info.* TO '$DB_USER'@'localhost', '$DB_USER'@'127.0.0.1';
GRANT SELECT ON mysql.proc TO '$DB_USER'@'localhost', '$DB_USER'@'127.0.0.1';
SQL
mariadb --no-defaults --socket="$SOCK" -uroot nuf_ora < stubs/oracle.sql

set +e
"$@"
STATUS=$?
set -e
exit $STATUS
