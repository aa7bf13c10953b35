-- The society's login database (ConnectionClass1.CONN1())

CREATE TABLE LOGIN_WEB (
    USER_NAME VARCHAR(20),
    PASS_WORD VARCHAR(50),
    LOGIN_TYPE VARCHAR(20)
);
