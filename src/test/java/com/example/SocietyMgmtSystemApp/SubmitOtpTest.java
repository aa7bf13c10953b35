/*
 * Robolectric tests drive the OTP entry screen through its branches: empty input, no stored OTP, a
 * wrong code, a correct code in time, and an expired code. Each case seeds OTP_TABLE with a row
 * whose last column is an expiry time relative to now. The tests then check the toast text, the
 * next activity, the saved preference and the rows left in the tables.
 */
package com.example.SocietyMgmtSystemApp;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SubmitOtpTest extends AppTestBase {

    /**
     * Both tests share this Intent; "1001" is the same user as the OTP_TABLE rows below and is the
     * value expected under crnnoKey.
     */
    private static final Intent MEMBER = new Intent().putExtra("Username", "1001").putExtra("Custname", "Asha Rao");

    @Test
    public void rightOtpInTimeLogsInAndMovesTheRowToLoginTable() throws Exception {
        submit_otp activity = Robolectric.buildActivity(submit_otp.class, MEMBER).setup().get();
        click(activity, R.id.btnotpsubmit);
        assertEquals("Please Enter OTP!", toast());
        type(activity, R.id.txtotp, "4321");
        click(activity, R.id.btnotpsubmit);
        // Submitting a code before any row exists reaches the no-OTP branch rather than the
        // mismatch branch.
        assertEquals("No OTP Generated.", toast());

        // The expiry is one hour ahead, so the code is still valid.
        StandIns.db("INSERT INTO OTP_TABLE VALUES ('1001', 'pw1', 'Member', 'Karnataka', 'Mysuru', 'Main', '4321', DATEADD(HOUR, 1, LOCALTIMESTAMP))");
        type(activity, R.id.txtotp, "1111");
        click(activity, R.id.btnotpsubmit);
        assertEquals("Please Enter Vaild OTP Send to you.", toast());
        type(activity, R.id.txtotp, "4321");
        click(activity, R.id.btnotpsubmit);
        Intent main = started(activity);
        assertEquals(Main2Activity.class.getName(), main.getComponent().getClassName());
        assertEquals("Asha Rao", main.getStringExtra("Custname"));
        assertEquals("1001", activity.getSharedPreferences("mypref", Context.MODE_PRIVATE).getString("crnnoKey", null));
        // CONCAT_WS joins with spaces, so this checks that all six login fields were copied in
        // order.
        assertEquals("1001 pw1 Member Karnataka Mysuru Main", StandIns.dbValue(
                "SELECT CONCAT_WS(' ', LOGIN_USER, LOGIN_PASS, LOGIN_TYPE, STATE_NAME, CITY_NAME, BRANCH_NAME) FROM LOGIN_TABLE"));
        // A null result means the OTP row was deleted after use.
        assertNull(StandIns.dbValue("SELECT LOGIN_USER FROM OTP_TABLE"));
    }

    @Test
    public void expiredOtpReturnsToLogin() throws Exception {
        // The row is seeded before the activity is built, with an expiry one hour in the past.
        StandIns.db("INSERT INTO OTP_TABLE VALUES ('1001', 'pw1', 'Member', 'Karnataka', 'Mysuru', 'Main', '4321', DATEADD(HOUR, -1, LOCALTIMESTAMP))");
        submit_otp activity = Robolectric.buildActivity(submit_otp.class, MEMBER).setup().get();
        type(activity, R.id.txtotp, "4321");
        click(activity, R.id.btnotpsubmit);
        assertEquals("OTP Expired. Please Re-Generate New OTP.", toast());
        assertEquals(LoginActivity.class.getName(), started(activity).getComponent().getClassName());
    }
}
