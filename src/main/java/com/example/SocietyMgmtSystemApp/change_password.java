/*
 * Lets a logged-in member change their password. Each of the three password fields has a
 * tap-to-reveal icon on its right, with its own visibility flag. On the button press it opens a
 * ConnectionClass1 connection and checks the old password against the member's LOGIN_WEB row. If
 * the new and confirmation fields match, it updates PASS_WORD for that user. Each outcome is shown
 * as a toast.
 */
package com.example.SocietyMgmtSystemApp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class change_password extends Fragment {
    TextView openbalamt, closebalamt;
    Calendar nowdate = Calendar.getInstance();
    int year = nowdate.get(Calendar.YEAR);
    int month = nowdate.get(Calendar.MONTH);
    DecimalFormat ICF = new DecimalFormat("###,###,##0.##");
    DecimalFormat ICFD = new DecimalFormat("###,###,##0.00");
    SimpleDateFormat sdf;
    Calendar star_date, end_date;
    /**
     * Holds a ConnectionClass1; its CONN1() supplies the connection used for both the LOGIN_WEB
     * check and the update.
     */
    ConnectionClass1 connectionClass;
    String Uname;
    ProgressDialog progressDialog;
    List<Map<String, String>> data = null;
    ListView ls;
    EditText oldpass, newpass, connewpass;
    Button chpass;
    /**
     * One flag per field, so each reveal icon toggles its own field; all start false, meaning
     * masked.
     */
    boolean passvis, newpassvis, connewpassvis;

    public change_password() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        oldpass = rootView.findViewById(R.id.choldpassword);
        newpass = rootView.findViewById(R.id.chnewpassword);
        connewpass = rootView.findViewById(R.id.chconpassword);
        chpass = rootView.findViewById(R.id.btnchpass);

        oldpass.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int right = 2;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables() is the right-hand drawable. A lift whose
                    // raw X lies within that icon's width from the field's right edge switches
                    // between masked and plain text and swaps the eye icon.
                    if (event.getRawX() >= oldpass.getRight() - oldpass.getCompoundDrawables()[right].getBounds().width()) {
                        // The selection end is kept across the change of transformation method so
                        // the cursor stays in place.
                        int selection = oldpass.getSelectionEnd();
                        if (passvis) {
                            oldpass.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.baseline_visibility_off_24, 0);
                            oldpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            passvis = false;
                        } else {
                            oldpass.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.baseline_visibility_24, 0);
                            oldpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            passvis = true;
                        }
                        oldpass.setSelection(selection);
                        // The icon tap is consumed here; other touches return false and get the
                        // field's normal handling.
                        return true;
                    }
                }
                return false;
            }
        });

        // Same toggle as the old-password field, driven by newpassvis.
        newpass.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int right = 2;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= newpass.getRight() - newpass.getCompoundDrawables()[right].getBounds().width()) {
                        int selection = newpass.getSelectionEnd();
                        if (newpassvis) {
                            newpass.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.baseline_visibility_off_24, 0);
                            newpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            newpassvis = false;
                        } else {
                            newpass.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.baseline_visibility_24, 0);
                            newpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            newpassvis = true;
                        }
                        newpass.setSelection(selection);
                        return true;
                    }
                }
                return false;
            }
        });

        // Same toggle again, driven by connewpassvis.
        connewpass.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int right = 2;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= connewpass.getRight() - connewpass.getCompoundDrawables()[right].getBounds().width()) {
                        int selection = connewpass.getSelectionEnd();
                        if (connewpassvis) {
                            connewpass.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.baseline_visibility_off_24, 0);
                            connewpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            connewpassvis = false;
                        } else {
                            connewpass.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.baseline_visibility_24, 0);
                            connewpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            connewpassvis = true;
                        }
                        connewpass.setSelection(selection);
                        return true;
                    }
                }
                return false;
            }
        });


        connectionClass = new ConnectionClass1();
        // Member number passed by the host activity, used as USER_NAME in both the check and the
        // update.
        Uname = getActivity().getIntent().getStringExtra("Username");
        chpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check and update run directly in the click handler, so each toast can be
                // shown straight from here.
                Connection con = null;
                try {
                    con = connectionClass.CONN1();
                    if (con == null) {
                        Toast.makeText(getActivity(), "Check Your Internet Access!", Toast.LENGTH_LONG).show();
                    } else {
                        // The old password must match the stored one for this user with Login_Type
                        // 'Member' before anything changes.
                        String query = "Select * From LOGIN_WEB where USER_NAME=? and PASS_WORD=? and Login_Type='Member'";
                        PreparedStatement stmt = con.prepareStatement(query);
                        stmt.setString(1, Uname.toString());
                        stmt.setString(2, oldpass.getText().toString());
                        ResultSet rs = stmt.executeQuery();
                        if (rs.next()) {
                            // Comparison is exact and case-sensitive, and two empty fields count
                            // as matching.
                            if (newpass.getText().toString().equals(connewpass.getText().toString())) {
                                // Limited to this user's Member login row, the same row the check
                                // above matched.
                                String str2 = "update LOGIN_WEB set PASS_WORD=? where USER_NAME=?  and Login_Type='Member'";
                                PreparedStatement pt = con.prepareStatement(str2);
                                pt.setString(1, newpass.getText().toString());
                                pt.setString(2, Uname.toString());
                                // If execute() throws, the success toast is skipped and the catch
                                // shows the exception message instead.
                                pt.execute();
                                Toast.makeText(getActivity(), "Password Changed Successfully.", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), "New password and Confirm Password Mistmatch!", Toast.LENGTH_LONG).show();
                            }
                            con.close();
                        } else {
                            // A wrong old password closes the connection and changes nothing.
                            con.close();
                            Toast.makeText(getActivity(), "Please provide correct old password!", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                } finally {
                    // Runs on every path, including when CONN1() or a statement threw, so the
                    // connection is always handed to ConnectionClass.close.
                    ConnectionClass.close(con);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Change Password Section");
    }
}
