package com.example.SocietyMgmtSystemApp;

import android.os.StrictMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

public class ConnectionClass {

    // The society's main database: ACCOUNT and the deposit, loan and OTP tables
    public Connection CONN() {
        return connect("db");
    }

    // Opens the database that the settings name under the given prefix, or gives null where it can't be reached
    static Connection connect(String prefix) {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        try {
            Properties settings = settings();
            return DriverManager.getConnection(settings.getProperty(prefix + ".url"),
                    settings.getProperty(prefix + ".user"), settings.getProperty(prefix + ".password"));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Closes each connection that was opened, on every path out of a query; a failed close leaves nothing to undo
    static void close(Connection... connections) {
        for (Connection connection : connections) {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // The app's settings file, read from the class path
    static Properties settings() {
        Properties settings = new Properties();
        try (InputStream in = ConnectionClass.class.getResourceAsStream("/settings.properties")) {
            settings.load(in);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return settings;
    }
}
