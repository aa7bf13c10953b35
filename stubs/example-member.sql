-- Example data for the SQL Server stand-in's society database: one member, 1001, with rows in every section.
-- Loaded by the README's example; the loan rows before 1 April 2026 lie outside the current account year.
INSERT INTO ACCOUNT VALUES ('1001', 'PR-77', 'Asha Rao', '2015-06-10', '1980-02-14', 'Ravi Rao', 'Meena Rao', 'Wife',
    'Accounts', 'Senior Clerk', 'asha.rao@members.example', '9800000001', 40, 4000.00, 25000.00, 12345.50,
    80000.00, 2500.00, 15000.00, 1000.00, 30000.00, 1500.00, 5000.00, 500.00);
INSERT INTO SHARES VALUES (1, '1001', '2025-05-02', 'R-101', 30, 0, 30, 3000.00),
    (2, '1001', '2026-05-04', 'R-145', 15, 5, 40, 4000.00);
INSERT INTO PROVIDEND VALUES (1, '1001', '2026-04-30', 'April deduction', 1000.00, 24000.00),
    (2, '1001', '2026-05-31', 'May deduction', 1000.00, 25000.00);
INSERT INTO SAV_BANK VALUES (1, '1001', '2026-04-10', 'Cash deposit', 15000.00, 0.00, 15000.00),
    (2, '1001', '2026-06-12', 'Withdrawal', 0.00, 2654.50, 12345.50);
INSERT INTO ORD_LOAN VALUES (1, '1001', '2026-03-31', 'Salary', 2500.00, 900.00, 90000.00),
    (2, '1001', '2026-04-30', 'Salary', 2500.00, 800.00, 85000.00),
    (3, '1001', '2026-05-31', 'Cash', 5000.00, 750.00, 80000.00);
INSERT INTO EMER_LOAN VALUES (1, '1001', '2026-04-30', 'Salary', 1000.00, 150.00, 16000.00),
    (2, '1001', '2026-05-31', 'Salary', 1000.00, 140.00, 15000.00);
INSERT INTO SPEC_LOAN VALUES (1, '1001', '2026-04-30', 'Salary', 1500.00, 300.00, 31500.00),
    (2, '1001', '2026-05-31', 'Salary', 1500.00, 290.00, 30000.00);
INSERT INTO ART_LOAN VALUES (1, '1001', '2026-04-30', 'Salary', 500.00, 50.00, 5500.00),
    (2, '1001', '2026-05-31', 'Salary', 500.00, 45.00, 5000.00);
INSERT INTO FD_MAIN VALUES ('1001', 502, 20000.00, 24, 7.50, '2027-08-01', '1'),
    ('1001', 501, 10000.00, 12, 7.00, '2027-01-15', '1'),
    ('1001', 400, 5000.00, 12, 6.50, '2025-01-15', '0');
INSERT INTO RD_MAIN VALUES ('1001', 'RD-9', 12000, 1000), ('1001', 'RD-12', 6000, 500);
