/*
 * Registers a society member for login in three gated steps, each of which unlocks the next input.
 * Typing a personal number schedules findname after 1.5 seconds without further typing. findname
 * requires that the number has no LOGIN_WEB row yet and does exist in ACCOUNT, then fills in the
 * name and enables the date-of-admission field. Picking that date schedules finddoa, whose date
 * must match ACCOUNT.D_O_A before the password fields and the register button are enabled. RegPno
 * then checks for blanks and matching passwords, inserts the LOGIN_WEB row and moves to
 * LoginActivity. LOGIN_WEB is reached through ConnectionClass1 and ACCOUNT through
 * ConnectionClass.
 */
package com.example.SocietyMgmtSystemApp;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class register_form extends AppCompatActivity {
    Button login_btn,register_btn;
    ConnectionClass connectionClass;
    ConnectionClass1 connectionClass1;
    /**
     * findname and RegPno share progressDialog, while finddoa uses progressDialog1.
     */
    ProgressDialog progressDialog,progressDialog1,progressDialog2;
    EditText txtcrno,txtcname,txtdoa,txtpass,txtcpass;
    DatePickerDialog fromDatePickerDialog;
    /**
     * dateFormatter produces the dd-MMM-yyyy text that the date picker writes and that finddoa
     * compares against D_O_A.
     */
    SimpleDateFormat dateFormatter,sdf;
    private EditText searchText;
    /**
     * Track whether each password field currently shows its text in clear; both start false,
     * matching the masked default.
     */
    boolean passvis, cpassvis;
    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_form);
        connectionClass = new ConnectionClass();
        connectionClass1 = new ConnectionClass1();
        dateFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.US);
        register_btn = findViewById(R.id.btnregister);
        login_btn = findViewById(R.id.btnlogin);
        txtcrno = findViewById(R.id.crn_no);
        txtcname = findViewById(R.id.cust_name);
        txtdoa = findViewById(R.id.cust_doa);
        // TYPE_NULL keeps the keyboard from editing the field, so the date can only come from the
        // picker set up in setDateTimeField.
        txtdoa.setInputType(InputType.TYPE_NULL);
        txtpass = findViewById(R.id.password);
        txtcpass = findViewById(R.id.conf_password);
        // The later inputs start disabled and are enabled only by a successful findname or finddoa
        // result.
        txtdoa.setEnabled(false);
        txtpass.setEnabled(false);
        txtcpass.setEnabled(false);
        register_btn.setEnabled(false);
        // Toggles masking only on ACTION_UP, so one tap flips the state once rather than on both
        // press and release.
        txtpass.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 of getCompoundDrawables is the right-hand drawable, so the layout must
                // give the field one; the tap counts when its x falls within that drawable's width
                // of the field's right edge.
                if (event.getRawX() >= (txtpass.getRight() - txtpass.getCompoundDrawables()[2].getBounds().width())) {
                    // The cursor position is saved because swapping the transformation method can
                    // move it; it is restored after the switch.
                    int selection = txtpass.getSelectionEnd();
                    if (passvis) {
                        txtpass.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,  R.drawable.baseline_visibility_off_24, 0);
                        txtpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        passvis = false;
                    } else {
                        txtpass.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.baseline_visibility_24, 0);
                        txtpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        passvis = true;
                    }
                    txtpass.setSelection(selection);
                    // Returning true consumes the tap so the field does not also handle it as a
                    // normal touch.
                    return true;
                }
            }
            return false;
        });
        // Same toggle for the confirm field, tracked separately in cpassvis.
        txtcpass.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (event.getRawX() >= (txtcpass.getRight() - txtcpass.getCompoundDrawables()[2].getBounds().width())) {
                    int selection = txtcpass.getSelectionEnd();
                    if (cpassvis) {
                        txtcpass.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,  R.drawable.baseline_visibility_off_24, 0);
                        txtcpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        cpassvis = false;
                    } else {
                        txtcpass.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.baseline_visibility_24, 0);
                        txtcpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        cpassvis = true;
                    }
                    txtcpass.setSelection(selection);
                    return true;
                }
            }
            return false;
        });
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent loginact = new Intent(register_form.this,LoginActivity.class);
                startActivity(loginact);
                finish();
            }
        });
        // Debounces lookups: each change cancels the pending timer and starts a new 1.5-second
        // one, so typing four digits quickly fires findname once, 1.5 seconds after the last
        // digit.
        txtcrno.addTextChangedListener(new TextWatcher() {
            CountDownTimer timer=null;
            @Override
            public void afterTextChanged(Editable editable) {

            }
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit to the number disables registration until finddoa succeeds again for
                // the new input.
                register_btn.setEnabled(false);
                if(timer!= null)
                {
                    timer.cancel();
                }
                // Only onFinish does work; the 1000 ms tick interval has no effect because onTick
                // is empty.
                timer = new CountDownTimer(1500,1000) {

                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {
                        new findname().execute("");
                    }
                }.start();
            }
        });
        setDateTimeField();
        // Same debounce for the date; the field only changes through the picker, so each chosen
        // date triggers one finddoa.
        txtdoa.addTextChangedListener(new TextWatcher() {
            CountDownTimer timer=null;
            @Override
            public void afterTextChanged(Editable editable) {

            }
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(timer!= null)
                {
                    timer.cancel();
                }
                timer = new CountDownTimer(1500,1000) {

                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {
                        new finddoa().execute("");
                    }
                }.start();
            }
        });
        register_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // RegPno reads the fields again when it runs, so the values sent are those present
              // at that moment.
              new RegPno().execute("");
            }
        });
    }
    /**
     * Checks that the typed personal number is both unregistered and a society member; on success
     * z holds the member's name.
     */
    public class findname extends AsyncTask<String, String, String>
    {
        String z = "";
        Boolean isSuccess = false;
        @Override
        protected void onPreExecute()
        {
            progressDialog= new ProgressDialog(register_form.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(String r) {
            progressDialog.dismiss();
            if(isSuccess)
            {
                txtcname.setText(r);
                txtdoa.setEnabled(true);
                txtdoa.requestFocus();
            }
            else
            {
                Toast.makeText(register_form.this, r, Toast.LENGTH_LONG).show();
            }
        }
        @Override
        protected String doInBackground(String... params)
        {
            String crno = txtcrno.getText().toString();
            // Blank or whitespace-only input fails before any connection is opened.
            if(crno.trim().equals(""))
            {
                z="Please Enter Personal No";
                isSuccess=false;
            }
            else
            {
                Connection con1 = null, con = null;
                try {
                con1 = connectionClass1.CONN1();
                con = connectionClass.CONN();
                // Both databases are needed: LOGIN_WEB for the registration check and ACCOUNT for
                // the name, so either connection missing fails the step.
                if (con1 == null || con == null) {
                    z = "Check Your Internet Access!";
                    isSuccess = false;
                } else {
                    // Counts LOGIN_WEB rows with this user name; a count of zero means the number
                    // is not registered yet.
                    String verifypno="select count(*)as[MyCount] from LOGIN_WEB where User_Name=?";
                    PreparedStatement stmt1 = con1.prepareStatement(verifypno);
                    stmt1.setString(1, crno);
                    ResultSet rs1 = stmt1.executeQuery();
                    if(rs1.next()){
                        if(rs1.getInt("MyCount")==0)
                        {
                            String query1 = "select Name from ACCOUNT where P_NO=?";
                            PreparedStatement stmt = con.prepareStatement(query1);
                            stmt.setString(1, crno);
                            ResultSet rs = stmt.executeQuery();
                            // Only the first matching ACCOUNT row's Name is used.
                            if (rs.next()) {
                                z = rs.getString("Name");
                                isSuccess = true;
                            } else {
                                z = "Personal No not a memebr of Society";
                                isSuccess = false;
                            }
                        }
                        else
                        {
                            z = "Personal No already Register in Society.";
                            isSuccess = false;
                        }
                    }
                    else
                    {
                        z = "Invalid Personal No!";
                        isSuccess = false;
                    }
                    con.close();
                    con1.close();
                }
            }
            catch (Exception ex)
            {
                isSuccess = false;
                z = ex.getMessage();
            }
            finally
            {
                // Both connections go to ConnectionClass.close whether the queries succeeded,
                // threw, or a connection came back null.
                ConnectionClass.close(con1, con);
            }
            }
            return z;
        }
    }
    /**
     * Verifies the chosen date of admission against ACCOUNT.D_O_A for the typed personal number.
     */
    public class finddoa extends AsyncTask<String, String, String>
    {
        String z = "";
        Boolean isSuccess = false;
        @Override
        protected void onPreExecute()
        {
            progressDialog1= new ProgressDialog(register_form.this);
            progressDialog1.setMessage("Loading...");
            progressDialog1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog1.show();
            progressDialog1.setCancelable(false);
        }
        @Override
        protected void onPostExecute(String r) {
            progressDialog1.dismiss();
            if(isSuccess)
            {
                // A match unlocks both password fields and the register button.
                txtpass.setEnabled(true);
                txtcpass.setEnabled(true);
                register_btn.setEnabled(true);
                txtpass.requestFocus();
            }

            else
            {
                Toast.makeText(register_form.this, r, Toast.LENGTH_LONG).show();
            }
        }
        @Override
        protected String doInBackground(String... strings) {
            Connection con = null;
            try {
                String crno = txtcrno.getText().toString();
                String doa = txtdoa.getText().toString();
                if (crno.trim().equals("")) {
                    z = "Please Enter Personal No";
                    isSuccess = false;
                } else {
                    con = connectionClass.CONN();
                    if (con == null) {
                        z = "Check Your Internet Access!";
                        isSuccess = false;
                    } else {
                        String query1 = "Select * from ACCOUNT where P_NO=?";
                        PreparedStatement stmt = con.prepareStatement(query1);
                        stmt.setString(1, crno);
                        ResultSet rs = stmt.executeQuery();
                        if (rs.next()) {
                            // The stored date is formatted with the same pattern the picker writes
                            // (two-digit day, three-letter English month, four-digit year), so
                            // equal dates give equal strings.
                            String getdoa = dateFormatter.format(rs.getDate("D_O_A"));
                            // The comparison is exact text after trimming, including the month's
                            // letter case.
                            if (doa.trim().equals(getdoa.trim())) {
                                z = "Match Found";
                                isSuccess = true;
                                con.close();

                            } else {
                                z = "Please Enter Correct Date of Admission";
                                isSuccess = false;
                                con.close();
                            }
                        } else {
                            z = "Invaild Personal No!";
                            isSuccess = false;
                            con.close();
                        }

                    }
                }
            } catch (Exception ex) {
                isSuccess = false;
                z = ex.getMessage();
            } finally {
                ConnectionClass.close(con);
            }
            return z;
    }
    }
    /**
     * Validates the form and inserts the new login row; on success it returns the confirmation
     * text shown before switching to LoginActivity.
     */
    public class RegPno extends AsyncTask<String, String, String>
    {
        String z = "";
        Boolean isSuccess = false;
        @Override
        protected void onPreExecute()
        {
            progressDialog= new ProgressDialog(register_form.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            progressDialog.setCancelable(false);
        }
        @Override
        protected void onPostExecute(String r) {
            progressDialog.dismiss();
            if(isSuccess)

            {
                Toast.makeText(register_form.this, r, Toast.LENGTH_LONG).show();
                Toast.makeText(register_form.this, "Redirecting to Login Section", Toast.LENGTH_LONG).show();
                Intent i1 = new Intent(register_form.this, LoginActivity.class);
                startActivity(i1);
                // finish removes this form, so going back from the login screen does not return
                // here.
                finish();

            }

            else
            {
                Toast.makeText(register_form.this, r, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected String doInBackground(String... strings)
        {
            String crno = txtcrno.getText().toString();
            String  Pass=txtpass.getText().toString();
            // Each of the five fields must be non-empty; only the personal number is trimmed
            // before its check.
            if (crno.trim().equals("")|| txtcname.getText().toString().equals("")|| txtdoa.getText().toString().equals("") || txtpass.getText().toString().equals("") || txtcpass.getText().toString().equals(""))
            {
                isSuccess = false;
                z = "With Blank Values Cannot Register.";
            }
            else if (!Pass.equals(txtcpass.getText().toString()))
            {
                isSuccess = false;
                z = "Password and Confirm Password Mismatch!";
            }
            else
            {
                Connection con1 = null;
                try {
                    con1 = connectionClass1.CONN1();
                    if (con1 == null) {
                        isSuccess = false;
                        z = "Check Your Internet Access!";
                    } else {
                        // Values go in by column position: the personal number as user name, the
                        // password as typed, and the fixed text 'Member' as the third column.
                        String query = "insert into LOGIN_WEB values(?,?,'Member')";
                        PreparedStatement stmt = con1.prepareStatement(query);
                        stmt.setString(1, crno);
                        stmt.setString(2, Pass);
                        stmt.execute();
                        // The message quotes the registered number, e.g. P No.:-'1234' Register
                        // Successfully.
                        z = "P No.:-'"+crno+"' Register Successfully.";
                        isSuccess = true;
                        con1.close();
                    }
                }
                catch (Exception ex)
                {
                    isSuccess = false;
                    // A failed insert leaves isSuccess false, and the exception message is shown
                    // as the toast.
                    z = ex.getMessage();
                }
                finally
                {
                    ConnectionClass.close(con1);
                }

            }
            return z;
        }
    }
    /**
     * Builds the date picker once, opening at today's date, and shows it on each tap of the date
     * field.
     */
    private void setDateTimeField() {
        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // The picker's month is zero-based like Calendar's, so it passes straight through;
                // the current time of day stays in newDate but is not part of the formatted text.
                newDate.set(year, month, dayOfMonth);
                // Setting the text fires the date watcher, which schedules finddoa.
                txtdoa.setText(dateFormatter.format(newDate.getTime()));
            }
        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        txtdoa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromDatePickerDialog.show();
            }
        });
    }
}
