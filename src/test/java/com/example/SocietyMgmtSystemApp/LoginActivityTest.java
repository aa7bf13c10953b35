/*
 * Checks LoginActivity's sign-in paths against the test databases: the order of its blank-field
 * checks, a wrong password, and success with and without an ACCOUNT row. It also covers the toast
 * when the database can't be reached, a remembered personal number that leaves only the password
 * to type, and the eye icon that toggles password masking.
 */
package com.example.SocietyMgmtSystemApp;

import android.content.Context;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void loginAsksForPersonalNoThenPassword() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // The personal number is checked before the password, so with both blank only its message
        // shows.
        click(activity, R.id.login);
        assertEquals("Please Enter Personal No", toast());
        type(activity, R.id.crn_no, "1001");
        click(activity, R.id.login);
        assertEquals("Please Enter Password", toast());
    }

    @Test
    public void registeredMemberLogsInAndIsRemembered() throws Exception {
        StandIns.loginDb("INSERT INTO LOGIN_WEB VALUES ('1001', 'pw1', 'Member')");
        StandIns.db("INSERT INTO ACCOUNT (P_NO, NAME) VALUES ('1001', 'Asha Rao')");
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.crn_no, "1001");
        type(activity, R.id.password, "wrong");
        click(activity, R.id.login);
        // A wrong password gets the same message as an unknown number.
        assertEquals("Invalid Personal No!", toast());

        type(activity, R.id.password, "pw1");
        click(activity, R.id.login);
        Intent main = started(activity);
        assertEquals(Main2Activity.class.getName(), main.getComponent().getClassName());
        // On success Main2Activity receives the personal number as Username and the ACCOUNT row's
        // NAME as Custname.
        assertEquals("1001", main.getStringExtra("Username"));
        assertEquals("Asha Rao", main.getStringExtra("Custname"));
        // The number is kept in the mypref preferences under crnnoKey for the next launch.
        assertEquals("1001", activity.getSharedPreferences("mypref", Context.MODE_PRIVATE).getString("crnnoKey", null));
    }

    @Test
    public void memberWithoutAnAccountRowLogsIn() throws Exception {
        StandIns.loginDb("INSERT INTO LOGIN_WEB VALUES ('1003', 'pw3', 'Member')");
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.crn_no, "1003");
        type(activity, R.id.password, "pw3");
        click(activity, R.id.login);
        // Only the LOGIN_WEB row is needed for login to go through.
        assertEquals("1003", started(activity).getStringExtra("Username"));
    }

    @Test
    public void loginWithTheDatabaseDownAsksForInternetAccess() {
        // ConnectionClass.connect returns null when the server can't be reached; the test expects
        // the app to answer with this toast.
        StandIns.stopDatabase();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.crn_no, "1001");
        type(activity, R.id.password, "pw1");
        click(activity, R.id.login);
        assertEquals("Check Your Internet Access!", toast());
    }

    @Test
    public void rememberedMemberLogsInWithPasswordAlone() throws Exception {
        StandIns.loginDb("INSERT INTO LOGIN_WEB VALUES ('1001234', 'pw1', 'Member')");
        StandIns.db("INSERT INTO ACCOUNT (P_NO, NAME) VALUES ('1001234', 'Asha Rao')");
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // commit rather than apply, so the preference is written before setupActivity creates the
        // activity that reads it.
        context.getSharedPreferences("mypref", Context.MODE_PRIVATE).edit().putString("crnnoKey", "1001234").commit();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        EditText personalNo = activity.findViewById(R.id.crn_no);
        // For the seven-digit number 1001234 the hint keeps the last three digits, 234, behind
        // four X's, and the field can't be edited.
        assertEquals("Personal No - XXXX234", personalNo.getHint().toString());
        assertFalse(personalNo.isEnabled());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.register).getVisibility());

        type(activity, R.id.password, "pw1");
        click(activity, R.id.login);
        Intent main = started(activity);
        assertEquals(Main2Activity.class.getName(), main.getComponent().getClassName());
        assertEquals("1001234", main.getStringExtra("Username"));
    }

    @Test
    public void eyeAtTheRightEndShowsAndHidesThePassword() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        EditText password = activity.findViewById(R.id.password);
        password.setText("secret");
        // The first touch unmasks the text and shows the open-eye icon; a second touch masks it
        // again.
        touchEye(password);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(R.drawable.baseline_visibility_24, icon(password));
        touchEye(password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.baseline_visibility_off_24, icon(password));
    }

    static void touchEye(EditText field) {
        // A touch released two pixels inside the right edge lands on the end drawable, where the
        // eye handler reacts.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getRight() - 2, 5, 0));
    }

    static int icon(EditText field) {
        // Index 2 of getCompoundDrawables is the right-hand drawable; its shadow tells which
        // resource it was made from.
        return shadowOf(field.getCompoundDrawables()[2]).getCreatedFromResId();
    }
}
