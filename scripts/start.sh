#!/usr/bin/env bash
# Starts MariaDB, a local GreenMail mail server (POP3 on 3110, SMTP on 3025, account leads/secret)
# and the web application on http://localhost:8080/
set -e
cd "$(dirname "$0")/.."
scripts/mariadb.sh
mvn -B -q dependency:copy -Dartifact=com.icegreen:greenmail-standalone:1.6.15 -DoutputDirectory=target
java -Dgreenmail.setup.test.pop3 -Dgreenmail.setup.test.smtp -Dgreenmail.users=leads:secret@localhost \
  -Dgreenmail.api.hostname=localhost -Dgreenmail.api.port=8180 \
  -jar target/greenmail-standalone-1.6.15.jar > target/greenmail.log 2>&1 &
trap "kill $!" EXIT
mvn -B jetty:run
