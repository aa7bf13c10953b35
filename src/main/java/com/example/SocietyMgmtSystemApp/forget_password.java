/*
 * Lets a member recover login details by personal number. The forget button starts Checkforpass,
 * which reads the stored password from LOGIN_WEB through ConnectionClass1 and the e-mail address
 * from ACCOUNT through ConnectionClass. It then mails both to that address with GEmailSender. On
 * success it returns to LoginActivity; otherwise it shows the outcome as a toast. The login button
 * skips all of this and goes straight back to LoginActivity.
 */
package com.example.SocietyMgmtSystemApp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class forget_password extends AppCompatActivity {

    ConnectionClass connectionClass;
    /**
     * This connection source reads the login table, while member details come through
     * connectionClass.
     */
    ConnectionClass1 connectionClass1;
    ProgressDialog progressDialog;

    Button forget_btn;
    Button login_btn;
    EditText pno;

    /**
     * Set by the background task and read while building the mail body and the success message.
     */
    String to_email;
    String pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        connectionClass = new ConnectionClass();
        connectionClass1 = new ConnectionClass1();

        login_btn = findViewById(R.id.login);
        forget_btn = findViewById(R.id.forgetpassword);

        pno = findViewById(R.id.crn_no);

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starting LoginActivity and then finishing means this screen is not left on the
                // back stack.
                Intent intent = new Intent(forget_password.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });


        forget_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new task is created per click because an AsyncTask instance can be executed
                // only once.
                Checkforpass Checkforpass = new Checkforpass();
                Checkforpass.execute("");
            }
        });
    }

    public class Checkforpass extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(forget_password.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(String r) {
            progressDialog.dismiss();

            if (isSuccess)
            {
                // Both toasts are queued before finish, so they remain visible after the screen
                // closes.
                Toast.makeText(forget_password.this, r, Toast.LENGTH_LONG).show();
                Toast.makeText(forget_password.this, "Redirecting to Login Section", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(forget_password.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }

            else {
                Toast.makeText(forget_password.this, r , Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            // Blank or whitespace-only input returns a prompt before any connection is opened;
            // isSuccess stays false, so onPostExecute only shows the toast.
            String userid = pno.getText().toString();
            if (userid.trim().equals("")) {
                z = "Please Enter Personal No";
            } else {
                Connection con1 = null, con = null;
                try {
                    con1 = connectionClass1.CONN1();
                    con = connectionClass.CONN();

                    // Both connections are needed because the password and the e-mail address come
                    // through different connection sources.
                    if (con==null || con1==null)
                    {
                        z = "Check Your Internet Access!";
                    }

                    else {
                        String query = "select * from LOGIN_WEB where User_Name=? and Login_Type='Member'";
                        PreparedStatement stmt = con1.prepareStatement(query);
                        stmt.setString(1, userid.toString());
                        ResultSet rs = stmt.executeQuery();

                        if (rs.next()) {

                            pass = rs.getString("Pass_Word");

                            String query1 = "select * from ACCOUNT where P_NO=?";
                            PreparedStatement stmt1 = con.prepareStatement(query1);
                            stmt1.setString(1, userid.toString());
                            ResultSet rs1 = stmt1.executeQuery();

                            // Reset first so an address from an earlier lookup is not reused when
                            // ACCOUNT has no row for this number.
                            to_email = null;
                            if (rs1.next()) {

                                to_email=rs1.getString("EMAIL_ID");
                            }

                            //Code for sending E-mail

                            GEmailSender sender = new GEmailSender();
                            // The boolean from sendEmail decides success, and only then does
                            // onPostExecute move on to LoginActivity.
                            if(sender.sendEmail(to_email,
                                    "mailer@society.example",
                                    "Login Credintial for Example Savings Union",
                                    "Login Id:-"+userid.toString()+" and Password:-"+pass.toString()))
                            {

                                z = "E-mail to '"+to_email.toString()+"' send Successfully.";
                                isSuccess=true;

                            }

                            else
                            {
                                z = "There was a problem sending E-mail.";
                                isSuccess=false;
                            }

                            con.close();
                            con1.close();
                        }

                        else {

                            // No LOGIN_WEB row with this user name and a 'Member' login type.
                            z = "P.NO not Register with Society.";
                            isSuccess=false;
                        }
                    }
                }

                catch (Exception ex) {
                    isSuccess=false;
                    z = ex.getMessage();
                }
                finally
                {
                    // Both connections are handed to ConnectionClass.close on every path,
                    // including when a lookup threw.
                    ConnectionClass.close(con1, con);
                }
            }

            return z;
        }
    }
}
