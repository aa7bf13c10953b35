package com.example.SocietyMgmtSystemApp;

import java.sql.Connection;

public class ConnectionClass1 {

    // The society's login database: LOGIN_WEB
    public Connection CONN1() {
        return ConnectionClass.connect("logindb");
    }
}
