#!/usr/bin/env bash
# Installs MariaDB when missing, starts it with case-insensitive table names, and creates the
# landara database, its user (landara/landara on localhost) and its tables.
set -e
cd "$(dirname "$0")/.."
SUDO=
[ "$(id -u)" = 0 ] || SUDO=sudo
if [ ! -x /usr/sbin/mariadbd ]; then
  $SUDO apt-get update
  $SUDO env DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! $SUDO mariadb-admin ping >/dev/null 2>&1; then
  $SUDO mkdir -p /run/mysqld
  $SUDO chown mysql:mysql /run/mysqld
  # the code names one table both leaddetails and LeadDetails
  $SUDO nohup /usr/sbin/mariadbd --user=mysql --lower-case-table-names=1 >/tmp/landara-mariadb.log 2>&1 &
  for i in $(seq 60); do
    $SUDO mariadb-admin ping >/dev/null 2>&1 && break
    sleep 1
  done
fi
$SUDO mariadb -e "create database if not exists landara;
  create user if not exists 'landara'@'localhost' identified by 'landara';
  grant all on landara.* to 'landara'@'localhost';"
mariadb -ulandara -plandara landara < src/main/sql/schema.sql
