/*
 * Shows a member's special loan: an opening balance for the current account year, the value of
 * OPEN_BAL_SPEC, and that year's loan transactions. onCreateView uses the "Username" intent extra
 * as P_NO and runs one combined query on the calling thread for both header values. It then starts
 * load_spectrans to read SPEC_LOAN rows in the background. Both the header's opening figure and
 * the transaction list are limited to dates between SDATE and EDATE of ACCOUNT_YEAR.
 */
package com.example.SocietyMgmtSystemApp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class spec_loan_details_main extends Fragment {
    ConnectionClass connectionClass;
    String Uname;
    TextView openbalamt, closebalamt;

    Calendar nowdate=Calendar.getInstance();
    int year=nowdate.get(Calendar.YEAR);
    int month=nowdate.get(Calendar.MONTH);
    Calendar star_date,end_date;
    DecimalFormat ICF=new DecimalFormat("###,###,##0.##");
    /**
     * Two fixed decimals with groups of three, e.g. 9000 prints as 9,000.00.
     */
    DecimalFormat ICFD=new DecimalFormat("###,###,##0.00");



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate.inflate(R.layout.fragment_spec_details, container, false);
        sdf=new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        connectionClass = new ConnectionClass();

        Intent intent=getActivity().getIntent();
        Uname=intent.getStringExtra("Username");


        openbalamt=view.findViewById(R.id.txtspecopbalamt);
        closebalamt=view.findViewById(R.id.txtspecclosebalamt);


        Connection connect = null;
        try {
            connect = connectionClass.CONN();
            if (connect == null) {
                Toast.makeText(getActivity(), "Check Your Internet Access!", Toast.LENGTH_LONG).show();
            } else {
                // Openbal rebuilds the balance before the year's first entry: the earliest in-year
                // row by sl_no gives bal_amount plus LOAN_PAID, e.g. 9000 plus 1000 yields 10000.
                // TOP 1 keeps each subquery to one value; if the member has no row in the year,
                // the sum is NULL and the view is cleared.
                String query = "select OPEN_BAL_SPEC," +
                        "((select top 1 bal_amount from SPEC_LOAN where P_NO=? and SPEC_DATE between (select SDATE from ACCOUNT_YEAR) " +
                        "and (select EDATE from ACCOUNT_YEAR) order by sl_no)+(select top 1 LOAN_PAID from SPEC_LOAN where P_NO=? and " +
                        "SPEC_DATE between (select SDATE from ACCOUNT_YEAR) and (select EDATE from ACCOUNT_YEAR) order by sl_no))as Openbal " +
                        "from Account where P_NO=?";
                PreparedStatement stmt = connect.prepareStatement(query);
                // Three placeholders, all bound to the same member: the two subqueries first, then
                // the outer Account filter.
                stmt.setString(1, Uname.toString());
                stmt.setString(2, Uname.toString());
                stmt.setString(3, Uname.toString());
                ResultSet rs = stmt.executeQuery();
                // No Account row gives the credentials toast and both header views keep their
                // layout text.
                if (rs.next()) {

                    if(rs.getString("Openbal")==null){
                        openbalamt.setText(null);
                    }else{
                        // Openbal fills openbalamt, e.g. 10000 shows as the rupee sign plus
                        // 10,000.00.
                        openbalamt.setText(  "\u20B9 "+ICFD.format(new Double(rs.getString("Openbal"))));
                    }

                    if(rs.getString("OPEN_BAL_SPEC")==null){
                        closebalamt.setText(null);
                    }else{
                        // OPEN_BAL_SPEC from Account fills closebalamt; a non-numeric value throws
                        // into the catch toast.
                        closebalamt.setText(  "\u20B9 "+ICFD.format(new Double(rs.getString("OPEN_BAL_SPEC"))));
                    }

                    connect.close();

                } else {

                    connect.close();
                    Toast.makeText(getActivity(),"Invalid Credentials!",Toast.LENGTH_LONG).show();
                }

            }
        } catch (Exception ex)
        {
            Toast.makeText(getActivity(),ex.getMessage(),Toast.LENGTH_LONG).show();
        } finally {
            ConnectionClass.close(connect);
        }

        ls=view.findViewById(R.id.spectranlist);
        // ls is assigned first because onPostExecute sets the adapter on it; sdf and Uname, used
        // by the task, are already set above.
        new spec_loan_details_main.load_spectrans().execute("");
        return view;
    }

    @Override
    public void  onViewCreated(View view,Bundle savedInstanceState)
    {
        super.onViewCreated(view,savedInstanceState);
        getActivity().setTitle("Special Loan Details");
    }



    ProgressDialog progressDialog;
    SimpleDateFormat sdf;
    ListView ls;
    /**
     * Replaced with a new list by each doInBackground run and read by onPostExecute for the
     * adapter; each map is one row.
     */
    List<Map<String, String>> data = null;


    /**
     * z is the message returned to onPostExecute, and isSuccess picks there between binding the
     * rows and toasting z.
     */
    public class load_spectrans extends AsyncTask<String,String,String>
    {
        String z=  "";
        Boolean isSuccess=false;


        @Override
        protected void onPreExecute() {
            progressDialog=new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // Non-cancelable, so the spinner stays until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(String s){
            // If the fragment was detached before the load ended, this returns before touching the
            // dialog or the list.
            if (getActivity() == null) return;
            progressDialog.dismiss();
            if (isSuccess==true) {

                // Keys and view ids pair by position: spec_amtpaid fills txtspectranamtp and
                // spec_int fills txtspectranint.
                SimpleAdapter adapter = new SimpleAdapter(getActivity(), data, R.layout.spec_trans_rows,
                        new String[]{"spec_date", "spec_part", "spec_amtpaid", "spec_int", "spec_bal"},
                        new int[]{R.id.txtspectrandate, R.id.txtspectranpart, R.id.txtspectranamtp, R.id.txtspectranint, R.id.txtspectranbalamt});
                ls.setAdapter(adapter);
            }
            else
                Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
        }

        @Override
        protected String doInBackground(String... args) {
            Connection connect = null;
            try {
                connect = connectionClass.CONN();
                if (connect == null) {
                    z = "Check Your Internet Access!";
                    isSuccess=false;
                } else {
                    // Same ACCOUNT_YEAR window as the header's Openbal, in sl_no order, so the
                    // first list row is the one that Openbal is computed from.
                    String query = "select SPEC_DATE,CASH_RECOVERY,LOAN_PAID,INTEREST,BAL_AMOUNT from SPEC_LOAN where P_NO=? and SPEC_DATE between (select SDATE from ACCOUNT_YEAR) " +
                            "and (select EDATE from ACCOUNT_YEAR) order by sl_no";
                    PreparedStatement stmt = connect.prepareStatement(query);
                    stmt.setString(1, Uname.toString());
                    ResultSet rs = stmt.executeQuery();
                    data = new ArrayList<>();
                    if(rs!=null) {

                        while (rs.next())
                        {
                            Map<String, String> datanum = new HashMap<String, String>();
                            datanum.put("spec_date", rs.getDate("SPEC_DATE") == null ? null : sdf.format(rs.getDate("SPEC_DATE")).toString());
                            // CASH_RECOVERY is shown raw as the particulars column; NULL dates and
                            // amounts stay null and leave their cells empty.
                            datanum.put("spec_part", rs.getString("CASH_RECOVERY"));
                            datanum.put("spec_amtpaid", rs.getString("LOAN_PAID") == null ? null : "\u20B9 "+ICFD.format(new Double(rs.getString("LOAN_PAID"))));
                            datanum.put("spec_int", rs.getString("INTEREST") == null ? null : "\u20B9 "+ICFD.format(new Double(rs.getString("INTEREST"))));
                            datanum.put("spec_bal",rs.getString("BAL_AMOUNT") == null ? null : "\u20B9 "+ICFD.format(new Double(rs.getString("BAL_AMOUNT"))));
                            data.add(datanum);

                        }
                        connect.close();
                        z = "Data Loaded";
                        // Also reached with zero rows in the year, which binds an empty list
                        // rather than showing a message.
                        isSuccess = true;
                    }
                    else{
                        connect.close();
                        z = "No Data found!";
                        isSuccess = false;
                    }
                }
            }
            catch (Exception ex)
            {
                // Any exception, such as a non-numeric amount, drops the whole list and toasts its
                // message.
                z=ex.getMessage();
                isSuccess = false;
            }
            finally
            {
                ConnectionClass.close(connect);
            }
            return z;
        }
    }
}
