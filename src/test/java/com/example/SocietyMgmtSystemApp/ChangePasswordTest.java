/*
 * Drives change_password inside Main2Activity for member 1001 and checks its rules in order: a
 * wrong old password is refused first, then a confirmation that differs from the new password, and
 * only a matching pair is written to LOGIN_WEB.
 */
package com.example.SocietyMgmtSystemApp;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChangePasswordTest extends AppTestBase {

    @Test
    public void oldPasswordIsCheckedAndNewOneMustBeConfirmed() throws Exception {
        StandIns.loginDb("INSERT INTO LOGIN_WEB VALUES ('1001', 'pw1', 'Member')");
        Intent member = new Intent().putExtra("Username", "1001").putExtra("Custname", "Asha Rao");
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class, member).setup().get();
        // Opening the section commits a fragment transaction, which takes effect only once the
        // main looper is idled.
        shadowOf(activity).clickMenuItem(R.id.nav_change_password);
        shadowOf(getMainLooper()).idle();

        type(activity, R.id.choldpassword, "wrong");
        type(activity, R.id.chnewpassword, "pw2");
        type(activity, R.id.chconpassword, "pw2");
        click(activity, R.id.btnchpass);
        assertEquals("Please provide correct old password!", toast());
        // The new password field still holds pw2 from the first attempt.
        type(activity, R.id.choldpassword, "pw1");
        type(activity, R.id.chconpassword, "pw3");
        click(activity, R.id.btnchpass);
        assertEquals("New password and Confirm Password Mistmatch!", toast());
        type(activity, R.id.chconpassword, "pw2");
        click(activity, R.id.btnchpass);
        assertEquals("Password Changed Successfully.", toast());
        assertEquals("pw2", StandIns.loginDbValue("SELECT PASS_WORD FROM LOGIN_WEB WHERE USER_NAME = '1001'"));
    }
}
