/*
 * Login screen for members. After the first successful login it keeps the member's personal number
 * in private SharedPreferences. On later launches it locks the username field and shows that
 * number masked. The login button runs CheckLogin, which checks the number and password against
 * LOGIN_WEB over one connection and reads the member's name from ACCOUNT over another. On success
 * it stores the number if none is stored, then opens Main2Activity with the number and name as
 * extras. The register and forgot-password buttons open their own screens and finish this one.
 */
package com.example.SocietyMgmtSystemApp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class LoginActivity extends AppCompatActivity {
    Button login_btn, register_btn, forget_btn;
    ConnectionClass connectionClass;
    ConnectionClass1 connectionClass1;
    ProgressDialog progressDialog;
    EditText usern, passd;
    /**
     * True while the password is shown as plain text; flipped by each tap on the field's
     * right-hand icon.
     */
    boolean passvis;

    public static final String mypreference = "mypref";
    public static final String Shared_CRN_NO = "crnnoKey";
    SharedPreferences sharedpreferences;
    /**
     * Member name set by CheckLogin.doInBackground from ACCOUNT and passed to Main2Activity; stays
     * null if no ACCOUNT row matched.
     */
    String cname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        connectionClass = new ConnectionClass();
        connectionClass1 = new ConnectionClass1();
        login_btn = findViewById(R.id.login);
        register_btn = findViewById(R.id.register);
        forget_btn = findViewById(R.id.forgetpassword);
        usern = findViewById(R.id.crn_no);
        passd = findViewById(R.id.password);
        passd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int right = 2;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables() is the right-hand drawable. A finger
                    // lifted at a raw X no further from the field's right edge than that icon's
                    // width counts as a tap on the icon.
                    if (event.getRawX() >= passd.getRight() - passd.getCompoundDrawables()[right].getBounds().width()) {
                        // The selection end is saved before the transformation method changes and
                        // restored after, so the cursor stays where it was.
                        int selection = passd.getSelectionEnd();
                        if (passvis) {
                            passd.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.baseline_visibility_off_24, 0);
                            passd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            passvis = false;
                        } else {
                            passd.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.baseline_visibility_24, 0);
                            passd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            passvis = true;
                        }
                        passd.setSelection(selection);
                        // Returning true consumes the icon tap; every other touch returns false
                        // and reaches the field's normal handling.
                        return true;
                    }
                }
                return false;
            }
        });

        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        // A stored number means a member has already logged in on this device, so the field is
        // disabled and registration is hidden.
        if (sharedpreferences.contains(Shared_CRN_NO)) {
            String retrievedcrnno = sharedpreferences.getString(Shared_CRN_NO, "");
            String mstr = retrievedcrnno;
            String xstr = "";

            // Only the last three characters stay visible and the rest become X. For 1234567, mstr
            // is 567 and the loop runs 4 times, giving XXXX567. Numbers of three or fewer
            // characters show whole because the loop then runs zero times.
            if (retrievedcrnno.length() > 3) {
                mstr = retrievedcrnno.substring(retrievedcrnno.length() - 3);
            }

            for (int i = 1; i <= retrievedcrnno.length() - 3; i++) {
                if (retrievedcrnno.length() > 3) {
                    xstr = xstr + "X";
                } else {
                    xstr = "";
                }
            }

            String crn_no = "Personal No - " + xstr + mstr;

            // The masked number is only a hint and the field's text stays empty, which is why
            // CheckLogin reads the stored number instead of the field.
            usern.setHint(crn_no);
            usern.setEnabled(false);
            register_btn.setVisibility(View.INVISIBLE);
            passd.requestFocus();
        } else {
            usern.setHint(R.string.prompt_CRN_No);
        }


        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckLogin checkLogin = new CheckLogin();
                checkLogin.execute("");
            }
        });
        register_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, register_form.class);
                startActivity(i);
                finish();
            }
        });
        forget_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, forget_password.class);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Checks the credentials on a background thread. doInBackground fills message and isSuccess,
     * and onPostExecute reads them on the UI thread after it returns.
     */
    public class CheckLogin extends AsyncTask<String, String, String> {
        String message = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();
            Toast.makeText(LoginActivity.this, s, Toast.LENGTH_LONG).show();
            if (isSuccess) {
                sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
                // If a number was already stored it is reused. Otherwise the typed number is saved
                // here, so only a successful login writes it.
                if (sharedpreferences.contains(Shared_CRN_NO)) {
                    Intent i1 = new Intent(LoginActivity.this, Main2Activity.class);
                    String retrievedcrnno = sharedpreferences.getString(Shared_CRN_NO, "");
                    i1.putExtra("Username", retrievedcrnno);
                    i1.putExtra("Custname", cname);
                    startActivity(i1);
                    finish();
                } else {
                    String k = usern.getText().toString();
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString(Shared_CRN_NO, k);
                    // commit() writes synchronously, so the number is saved before this activity
                    // finishes.
                    editor.commit();
                    Intent i = new Intent(LoginActivity.this, Main2Activity.class);
                    i.putExtra("Username", usern.getText().toString());
                    i.putExtra("Custname", cname);
                    startActivity(i);
                    finish();
                }
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String uname, pass;
            sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
            // The stored number takes priority over the field, matching onCreate, which disables
            // the field when a number is stored.
            if (sharedpreferences.contains(Shared_CRN_NO)) {
                uname = sharedpreferences.getString(Shared_CRN_NO, "");
            } else {
                uname = usern.getText().toString();
            }

            pass = passd.getText().toString();
            // Blank or whitespace-only input is rejected before any connection is opened.
            if (uname.trim().equals("")) {
                message = "Please Enter Personal No";
            } else if (pass.trim().equals("")) {
                message = "Please Enter Password";
            } else {
                Connection con1 = null, con = null;
                try {
                    // LOGIN_WEB is reached through ConnectionClass1 and ACCOUNT through
                    // ConnectionClass; a null from either is reported as no internet access.
                    con1 = connectionClass1.CONN1();
                    con = connectionClass.CONN();

                    if (con1 == null || con == null) {
                        message = "Check Your Internet Access!";
                    } else {
                        // Only rows whose Login_Type is 'Member' qualify, and any matching row
                        // counts as a successful login.
                        String query1 = "select * from LOGIN_WEB where User_Name=? and Pass_Word=? and Login_Type='Member'";
                        PreparedStatement stmt1 = con1.prepareStatement(query1);
                        stmt1.setString(1, uname.toString());
                        stmt1.setString(2, pass.toString());
                        ResultSet rs1 = stmt1.executeQuery();
                        if (rs1.next()) {
                            message = "Login successful";
                            isSuccess = true;

                            // The name is looked up by P_NO with the same number; a missing row
                            // leaves cname as it was but does not undo the success.
                            String query2 = "select Name from ACCOUNT where P_NO=?";
                            PreparedStatement stmt2 = con.prepareStatement(query2);
                            stmt2.setString(1, uname.toString());
                            ResultSet rs2 = stmt2.executeQuery();
                            if (rs2.next()) {
                                cname = rs2.getString("Name");
                            }
                            con.close();
                            con1.close();
                        } else {
                            message = "Invalid Personal No!";
                            isSuccess = false;
                        }
                    }
                } catch (Exception ex) {
                    // Any exception marks the login as failed, and its message becomes the toast
                    // text.
                    isSuccess = false;
                    message = ex.getMessage();
                } finally {
                    // Runs on every path, so connections opened before an exception are still
                    // handed to ConnectionClass.close.
                    ConnectionClass.close(con1, con);
                }
            }
            return message;
        }
    }
}
