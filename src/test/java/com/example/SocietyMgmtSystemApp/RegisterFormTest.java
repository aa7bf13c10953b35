/*
 * Runs register_form from LoginActivity's register link: the personal number is checked after a
 * delay, refused when absent from ACCOUNT or already in LOGIN_WEB, and otherwise fills the name.
 * The picked date of admission must equal the stored one before the password fields and register
 * button are enabled. Registration then needs both passwords, matching, before a Member row is
 * written and LoginActivity is started.
 */
package com.example.SocietyMgmtSystemApp;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterFormTest extends AppTestBase {

    @Test
    public void memberRegistersAfterNameAndDateOfAdmissionAreChecked() throws Exception {
        StandIns.db("INSERT INTO ACCOUNT (P_NO, NAME, D_O_A) VALUES ('1001', 'Asha Rao', '2015-06-10'), ('1002', 'Ravi', '2016-01-01')");
        StandIns.loginDb("INSERT INTO LOGIN_WEB VALUES ('1002', 'pw2', 'Member')");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.register);
        // started(login) carries the intent the register link fired.
        register_form activity = Robolectric.buildActivity(register_form.class, started(login)).setup().get();

        typeAndWait(activity, R.id.crn_no, "9999");
        assertEquals("Personal No not a memebr of Society", toast());
        typeAndWait(activity, R.id.crn_no, "1002");
        assertEquals("Personal No already Register in Society.", toast());
        typeAndWait(activity, R.id.crn_no, "1001");
        assertEquals("Asha Rao", ((EditText) activity.findViewById(R.id.cust_name)).getText().toString());

        // DatePicker months count from 0, so 5 is the sixth month; day 11 is one day after the
        // stored admission day of 10.
        pickDateOfAdmission(activity, 2015, 5, 11);
        assertEquals("Please Enter Correct Date of Admission", toast());
        pickDateOfAdmission(activity, 2015, 5, 10);
        assertEquals("10-Jun-2015", ((EditText) activity.findViewById(R.id.cust_doa)).getText().toString());
        assertTrue(activity.findViewById(R.id.password).isEnabled());
        assertTrue(activity.findViewById(R.id.btnregister).isEnabled());
        // Changing to an unknown number disables register again, so the valid number and date are
        // entered once more.
        typeAndWait(activity, R.id.crn_no, "9999");
        assertFalse(activity.findViewById(R.id.btnregister).isEnabled());
        typeAndWait(activity, R.id.crn_no, "1001");
        pickDateOfAdmission(activity, 2015, 5, 10);

        type(activity, R.id.password, "pw1");
        // Confirm password is still empty, so this counts as a blank value.
        click(activity, R.id.btnregister);
        assertEquals("With Blank Values Cannot Register.", toast());
        type(activity, R.id.conf_password, "pw2");
        click(activity, R.id.btnregister);
        assertEquals("Password and Confirm Password Mismatch!", toast());
        type(activity, R.id.conf_password, "pw1");
        click(activity, R.id.btnregister);
        assertEquals(LoginActivity.class.getName(), started(activity).getComponent().getClassName());
        assertEquals("pw1", StandIns.loginDbValue("SELECT PASS_WORD FROM LOGIN_WEB WHERE USER_NAME = '1001' AND LOGIN_TYPE = 'Member'"));
    }

    @Test
    public void loginButtonGoesBack() {
        register_form activity = Robolectric.setupActivity(register_form.class);
        click(activity, R.id.btnlogin);
        assertEquals(LoginActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    private static void typeAndWait(register_form activity, int id, String text) {
        type(activity, id, text);
        // Advances the main looper's clock by 1.6 s so work the form posts with a delay after
        // typing runs, then idles for whatever that work posts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
        shadowOf(getMainLooper()).idle();
    }

    private static void pickDateOfAdmission(register_form activity, int year, int month, int day) {
        click(activity, R.id.cust_doa);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // Confirms the date through the dialog's OK button, as a user would.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
        shadowOf(getMainLooper()).idle();
    }
}
