#!/usr/bin/env bash
# Stand-in for Gmail's SMTP server (not the real server): GreenMail on localhost:3025, the port that
# src/main/resources/settings.properties names, accepting GEmailSender's own login. The mails it received are
# shown by its API on localhost:8025: curl http://127.0.0.1:8025/api/user/ADDRESS/messages/INBOX
set -euo pipefail
JAR=$HOME/.m2/repository/com/icegreen/greenmail-standalone/2.1.13/greenmail-standalone-2.1.13.jar
[ -f "$JAR" ] || mvn -B -q dependency:get -Dartifact=com.icegreen:greenmail-standalone:2.1.13
exec java -Dgreenmail.smtp.hostname=127.0.0.1 -Dgreenmail.smtp.port=3025 \
    -Dgreenmail.users=sender:APP_PASSWORD_PLACEHOLDER@mail.example -Dgreenmail.users.login=email \
    -Dgreenmail.api.hostname=127.0.0.1 -Dgreenmail.api.port=8025 -jar "$JAR"
