#!/usr/bin/env bash
# Stand-in for the society's Microsoft SQL Server (not the real server): H2 in MSSQLServer mode, run as a TCP
# server on localhost:9092, holding the two databases that src/main/resources/settings.properties names
# (society: ConnectionClass.CONN(); login: ConnectionClass1.CONN1()). At its first start it creates them from
# the schema that ships with the app (src/main/sql); their data stays in target/standin-db.
set -euo pipefail
cd "$(dirname "$0")/.."
H2=$HOME/.m2/repository/com/h2database/h2/2.5.252/h2-2.5.252.jar
[ -f "$H2" ] || mvn -B -q dependency:get -Dartifact=com.h2database:h2:2.5.252
DIR=$PWD/target/standin-db
if [ ! -f "$DIR/society.mv.db" ]; then
    java -cp "$H2" org.h2.tools.RunScript -url "jdbc:h2:$DIR/society;MODE=MSSQLServer" -user sa -script src/main/sql/society.sql
    java -cp "$H2" org.h2.tools.RunScript -url "jdbc:h2:$DIR/login;MODE=MSSQLServer" -user sa -script src/main/sql/login.sql
fi
exec java -Dh2.bindAddress=127.0.0.1 -cp "$H2" org.h2.tools.Server -tcp -tcpPort 9092 -baseDir "$DIR" -ifNotExists
