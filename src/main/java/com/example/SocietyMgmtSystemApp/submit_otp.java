/*
 * Verifies a one-time password the user types against a pending row in OTP_Table and, on a match,
 * turns that row into a Login_Table account. The activity gets the user and customer names from
 * its launching intent. A button click starts the CheckOTP task, which does the database work off
 * the UI thread and then picks one of three outcomes on the UI thread: continue to Main2Activity,
 * return to LoginActivity, or stay here with an error toast. Outcome data passes between the two
 * phases through the task's statusMessage and isSuccess fields.
 */
package com.example.SocietyMgmtSystemApp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class submit_otp extends AppCompatActivity {
    Button submit_btn;
    EditText txtsendotp;
    ProgressDialog progressDialog;
    ConnectionClass connectionClass;
    /**
     * Uname is the key for every OTP_Table query and is forwarded with Cname to Main2Activity on
     * success; both come from the "Username" and "Custname" intent extras.
     */
    String Uname,Cname;


    /**
     * Formats and parses with minute precision on a 12-hour clock with an AM/PM marker, so seconds
     * vanish on a round trip; for example 10:15:59 becomes 10:15 AM.
     */
    SimpleDateFormat sdf;

    SharedPreferences sharedpreferences;
    public static final String mypreference = "mypref";
    /**
     * After a successful verification, Uname is stored under this key in the private "mypref"
     * preferences.
     */
    public static final String Shared_CRN_NO = "crnnoKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_otp);
        connectionClass=new ConnectionClass();
        // Locale.US fixes the month abbreviation and AM/PM text, so a string this format produces
        // parses back the same way on any device locale.
        sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.US);

        Intent intent = getIntent();
        Uname = intent.getStringExtra("Username");
        Cname = intent.getStringExtra("Custname");

        submit_btn = findViewById(R.id.btnotpsubmit);
        txtsendotp = findViewById(R.id.txtotp);
        sharedpreferences = getSharedPreferences(mypreference,
                Context.MODE_PRIVATE);

        // Each click builds a new CheckOTP, because an AsyncTask instance can be executed only
        // once; the empty argument is ignored.
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                CheckOTP cotp = new CheckOTP();
                cotp.execute("");
            }

        });
    }

    /**
     * doInBackground sets statusMessage and isSuccess and returns statusMessage. onPostExecute,
     * which AsyncTask runs on the UI thread afterwards, reads isSuccess and receives that message
     * as r.
     */
    public class CheckOTP extends AsyncTask<String, String, String>

    {
        String statusMessage="";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(submit_otp.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // A non-cancelable spinner keeps the user on this screen and blocks repeat submissions
            // until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
        }



        @Override
        protected void onPostExecute(String r)
        {
            progressDialog.dismiss();

            if(isSuccess)
            {
                Toast.makeText(submit_otp.this, "Login successful", Toast.LENGTH_LONG).show();
                // commit writes the preference synchronously, so it is saved before the next
                // activity starts.
                String crn_noKey = Uname.toString();
                SharedPreferences.Editor editor = sharedpreferences.edit();

                editor.putString(Shared_CRN_NO, crn_noKey);
                editor.commit();

                Intent intent = new Intent(submit_otp.this,Main2Activity.class);
                intent.putExtra("Username",Uname);
                intent.putExtra("Custname",Cname);

                startActivity(intent);
                // Finishing removes the OTP screen from the back stack once the user has logged
                // in.
                finish();

            }
            else if(r == "OTP Expired. Please Re-Generate New OTP.")
            {
                // Only the expiry message sends the user back to LoginActivity to generate a new
                // OTP; any other failure stays here so the user can retype.
                Toast.makeText(submit_otp.this,r, Toast.LENGTH_LONG).show();
                Intent i = new Intent(submit_otp.this, LoginActivity.class);
                startActivity(i);
                finish();
            }
            else
            {
                Toast.makeText(submit_otp.this,r, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Blank or whitespace-only input returns "Please Enter OTP!" without opening a
            // connection.
            String Sotp=txtsendotp.getText().toString();
            String Suser=Uname;
            if(Sotp.trim().equals(""))
            {
                statusMessage="Please Enter OTP!";
                isSuccess = false;
            }
            else
            {
                Connection con = null;
                try
                {
                    // A null connection is reported as a network problem.
                    con = connectionClass.CONN();

                    if (con == null)
                    {
                        statusMessage = "Check Your Internet Access!";
                        isSuccess = false;
                    }
                    else
                    {
                        // The count query separates "no OTP pending" from the other cases; the
                        // full row is fetched only when the count is nonzero, and if several rows
                        // match only the first one returned is used.
                        String query = "select count(*)as[MyCount] from OTP_Table where Login_User=?";
                        PreparedStatement stmt = con.prepareStatement(query);
                        stmt.setString(1, Suser);
                        ResultSet rs = stmt.executeQuery();

                        if(rs.next())
                        {
                            if(rs.getInt("MyCount")==0)
                            {
                                con.close();
                                statusMessage = "No OTP Generated.";
                                isSuccess = false;
                            } else
                            {
                                String query2 = "select * from OTP_Table where Login_User=?";
                                PreparedStatement stmt2 = con.prepareStatement(query2);
                                stmt2.setString(1, Suser);
                                ResultSet rs2 = stmt2.executeQuery();

                                if(rs2.next()) {
                                    String StateName = rs2.getString("State_Name");
                                    String CityName = rs2.getString("City_Name");
                                    String BranchName = rs2.getString("Branch_Name");
                                    String OTPSend = rs2.getString("OTP_Send");
                                    String LPass = rs2.getString("Login_Pass");
                                    String LType = rs2.getString("Login_Type");

                                    // The stored OTP_Time and the current time are formatted and
                                    // parsed the same way, so the two Dates compare at whole
                                    // minutes.
                                    String OTPActualTime = sdf.format(rs2.getTimestamp("OTP_Time"));

                                    // Both times are cut to the format's minute precision before comparing
                                    Calendar cal = Calendar.getInstance();
                                    String currentTime = sdf.format(cal.getTime());
                                    Date date1 = sdf.parse(OTPActualTime);
                                    Date date2 = sdf.parse(currentTime);
                                    if(OTPSend.trim().equals(Sotp.trim()))
                                    {
                                        // OTP_Time acts as the last valid minute. If OTP_Time is
                                        // 10:15 AM, a submission at 10:15:40 gives equal times and
                                        // is accepted, while one at 10:16 is later and is rejected
                                        // as expired.
                                        if(date2.getTime()>date1.getTime())
                                        {
                                            con.close();
                                            statusMessage = "OTP Expired. Please Re-Generate New OTP.";
                                            isSuccess = false;
                                        } else
                                        {
                                            // Login table Adding

                                            String queryLTAddress = "insert into Login_Table values(?,?,?,?,?,?)";
                                            // The six values are positional and must follow
                                            // Login_Table's column order. The account is inserted
                                            // before the OTP row is deleted, and the delete stops
                                            // the same code from being used again.
                                            PreparedStatement stmtLTStr = con.prepareStatement(queryLTAddress);
                                            stmtLTStr.setString(1, Suser);
                                            stmtLTStr.setString(2, LPass);
                                            stmtLTStr.setString(3, LType);
                                            stmtLTStr.setString(4, StateName);
                                            stmtLTStr.setString(5, CityName);
                                            stmtLTStr.setString(6, BranchName);
                                            stmtLTStr.execute();

                                            String queryLTDelStr = "delete from OTP_Table where Login_User=?";
                                            PreparedStatement stmtLTDelStr = con.prepareStatement(queryLTDelStr);
                                            stmtLTDelStr.setString(1, Suser);
                                            stmtLTDelStr.execute();

                                            con.close();
                                            // This message never reaches the user, because
                                            // onPostExecute checks isSuccess first and shows its
                                            // own "Login successful" toast.
                                            statusMessage = "Sucess!";
                                            isSuccess = true;
                                        }
                                    } else
                                    {
                                        // A wrong code leaves the OTP row in place, so the user
                                        // can try again until the time limit passes.
                                        con.close();
                                        statusMessage = "Please Enter Vaild OTP Send to you.";
                                        isSuccess = false;
                                    }
                                } else
                                {
                                    con.close();
                                    statusMessage = "No OTP Generated.";
                                    isSuccess = false;
                                }
                            }
                        }
                    }
                } catch (Exception ex)
                {
                    // Any exception ends verification as a failure, and its message becomes the
                    // toast text.
                    isSuccess = false;
                    statusMessage = ex.getMessage();
                }
                finally
                {
                    // This runs on every path, including after the explicit close calls above and
                    // after exceptions.
                    ConnectionClass.close(con);
                }
            }
            // A blank-input or connection failure message is returned here just like the database
            // outcomes.
            return statusMessage;
        }
    }
}
