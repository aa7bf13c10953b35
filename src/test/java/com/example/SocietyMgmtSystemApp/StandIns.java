package com.example.SocietyMgmtSystemApp;

import org.h2.tools.Server;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

// Test helper: the SQL Server stand-in (H2 over TCP, as stubs/ runs it) at the port that the app's settings name,
// with its databases in target/test-db, built from the shipped schema and filled through the app's own
// ConnectionClass and ConnectionClass1. The stand-in of stubs/ must not be running meanwhile.
final class StandIns {
    private static Server database;

    static void startDatabase() throws Exception {
        if (database == null || !database.isRunning(false)) {
            database = Server.createTcpServer("-tcpPort", "9092", "-baseDir", new java.io.File("target/test-db").getAbsolutePath(), "-ifNotExists").start();
        }
        db("DROP ALL OBJECTS", "RUNSCRIPT FROM 'src/main/sql/society.sql'", "DELETE FROM ACCOUNT_YEAR",
                "INSERT INTO ACCOUNT_YEAR VALUES ('2026-04-01', '2027-03-31')");
        loginDb("DROP ALL OBJECTS", "RUNSCRIPT FROM 'src/main/sql/login.sql'");
    }

    static void stopDatabase() {
        database.stop();
    }

    static void db(String... statements) throws Exception {
        run(new ConnectionClass().CONN(), statements);
    }

    static void loginDb(String... statements) throws Exception {
        run(new ConnectionClass1().CONN1(), statements);
    }

    // The first column of the first row, or null
    static String loginDbValue(String query) throws Exception {
        return value(new ConnectionClass1().CONN1(), query);
    }

    static String dbValue(String query) throws Exception {
        return value(new ConnectionClass().CONN(), query);
    }

    private static void run(Connection con, String... statements) throws Exception {
        try (Connection c = con; Statement st = c.createStatement()) {
            for (String sql : statements) {
                st.execute(sql);
            }
        }
    }

    private static String value(Connection con, String query) throws Exception {
        try (Connection c = con; ResultSet rs = c.createStatement().executeQuery(query)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
