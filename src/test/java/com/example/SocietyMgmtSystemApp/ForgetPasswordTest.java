/*
 * Walks the forgotten-password screen reached from LoginActivity's link: it checks the messages
 * for an empty and an unknown personal number and the failure toast while no mail server listens.
 * With a GreenMail server running, it checks that exactly one message goes to the member's account
 * address, carrying the login id and password from LOGIN_WEB, after which the screen returns to
 * LoginActivity.
 */
package com.example.SocietyMgmtSystemApp;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import jakarta.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ForgetPasswordTest extends AppTestBase {

    @Test
    public void passwordIsMailedToTheMember() throws Exception {
        StandIns.loginDb("INSERT INTO LOGIN_WEB VALUES ('1001', 'pw1', 'Member'), ('1003', 'pw3', 'Member')");
        StandIns.db("INSERT INTO ACCOUNT (P_NO, NAME, EMAIL_ID) VALUES ('1001', 'Asha Rao', 'asha@members.example')");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.forgetpassword);
        // started(login) hands over the intent LoginActivity fired, so forget_password is built
        // the way the app starts it.
        forget_password activity = Robolectric.buildActivity(forget_password.class, started(login)).setup().get();

        click(activity, R.id.forgetpassword);
        assertEquals("Please Enter Personal No", toast());
        type(activity, R.id.crn_no, "9999");
        click(activity, R.id.forgetpassword);
        assertEquals("P.NO not Register with Society.", toast());
        type(activity, R.id.crn_no, "1001");
        click(activity, R.id.forgetpassword);
        // 1001 is known and has an address, yet sending fails because no SMTP server is up at this
        // point.
        assertEquals("There was a problem sending E-mail.", toast());

        // Gmail's stand-in at the port of the settings, knowing GEmailSender's login
        GreenMail smtp = new GreenMail(new ServerSetup(3025, "localhost", "smtp"));
        smtp.setUser("sender@mail.example", "sender@mail.example", "APP_PASSWORD_PLACEHOLDER");
        smtp.start();
        try {
            // 1003 has no account row, so no address: nothing goes to the address looked up before
            type(activity, R.id.crn_no, "1003");
            click(activity, R.id.forgetpassword);
            assertEquals("There was a problem sending E-mail.", toast());
            type(activity, R.id.crn_no, "1001");
            click(activity, R.id.forgetpassword);
            // showedToast looks through every toast shown so far, not only the latest one.
            assertTrue(ShadowToast.showedToast("E-mail to 'asha@members.example' send Successfully."));
            assertEquals(LoginActivity.class.getName(), started(activity).getComponent().getClassName());
            MimeMessage[] mails = smtp.getReceivedMessages();
            // One message in all: the attempt for 1003 sent none.
            assertEquals(1, mails.length);
            assertEquals("asha@members.example", mails[0].getAllRecipients()[0].toString());
            assertEquals("mailer@society.example", mails[0].getFrom()[0].toString());
            assertEquals("Login Credintial for Example Savings Union", mails[0].getSubject());
            assertEquals("Login Id:-1001 and Password:-pw1", GreenMailUtil.getBody(mails[0]).trim());
        } finally {
            // Stopped in finally so a failed assertion doesn't leave the port taken for later
            // tests.
            smtp.stop();
        }
    }

    @Test
    public void loginButtonGoesBack() {
        forget_password activity = Robolectric.setupActivity(forget_password.class);
        click(activity, R.id.login);
        assertEquals(LoginActivity.class.getName(), started(activity).getComponent().getClassName());
    }
}
