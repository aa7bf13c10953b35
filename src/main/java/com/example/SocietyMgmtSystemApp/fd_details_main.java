/*
 * Shows a member's fixed deposits: their total in the header and one row per deposit in a list.
 * onCreateView synchronously sums AMOUNT over the member's FD_MAIN rows whose ACCOUNT_STATUS is
 * '1' and formats the sum into the header text. It then starts load_fdtrans, which on a worker
 * thread builds the shared data list from the same filtered rows. onPostExecute binds that list to
 * the ListView. Both queries open their own connection from ConnectionClass and close it in a
 * finally block.
 */
package com.example.SocietyMgmtSystemApp;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class fd_details_main extends Fragment {

    DecimalFormat ICF = new DecimalFormat("###,###,##0.##");
    DecimalFormat ICFD = new DecimalFormat("###,###,##0.00");

    ListView ls;

    String Uname;
    SimpleDateFormat sdf;

    List<Map<String,String>> data = null;

    ProgressDialog progressDialog;
    ConnectionClass connectionClass;

    TextView fdtotalamt;

    //Variable for current Date and Time
    Calendar nowdate = Calendar.getInstance();
    int year = nowdate.get(Calendar.YEAR);
    int month = nowdate.get(Calendar.MONTH);

    Calendar star_date;
    Calendar end_date;

    public fd_details_main() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fd_details, container, false);

        sdf = new SimpleDateFormat("dd-MMM-yyyy",Locale.US);

        connectionClass = new ConnectionClass();
        Uname = getActivity().getIntent().getStringExtra("Username");

        fdtotalamt = v.findViewById(R.id.txttotfdamt);

        Connection con = null;
        try {
            con = connectionClass.CONN();
            if (con == null) {
                Toast.makeText(getActivity(), "Check Your Internet Access!", Toast.LENGTH_LONG).show();
            } else {
                // SUM without GROUP BY always returns one row. For a member with no matching
                // deposits, rs.next() is therefore true, TotalFD is null and the total is cleared;
                // this query never reaches the "Invalid Credentials!" branch.
                String query = "Select sum(AMOUNT) as TotalFD From FD_MAIN where P_NO=? and ACCOUNT_STATUS='1'";
                PreparedStatement stmt = con.prepareStatement(query);
                stmt.setString(1, Uname.toString());
                ResultSet rs = stmt.executeQuery();

                if(rs.next()){

                    if(rs.getString("TotalFD")==null)
                    {
                        fdtotalamt.setText(null);
                    }
                    else {
                        // Deposits of 50000 and 25000.5 sum to 75000.5, which shows as the rupee
                        // sign then "75,000.50".
                        fdtotalamt.setText("\u20B9 " + ICFD.format(new Double(rs.getString("TotalFD"))));
                    }

                    con.close();
                }

                else {
                    con.close();
                    Toast.makeText(getActivity(), "Invalid Credentials!", Toast.LENGTH_LONG).show();
                }
            }
        }

        catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        finally
        {
            ConnectionClass.close(con);
        }

        // ls must exist before the task runs because onPostExecute sets its adapter.
        ls = v.findViewById(R.id.fdtranlist);

        load_fdtrans load_fdtrans = new load_fdtrans();
        load_fdtrans.execute("");

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle("Fixed Deposit Details");
    }

    /**
     * Fetches the deposit rows off the UI thread. z holds the outcome message and isSuccess tells
     * onPostExecute whether to bind data or toast z.
     */
    public class load_fdtrans extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(String r) {
            // Once the fragment is detached, getActivity is null and nothing further is done.
            if (getActivity() == null) return;
            progressDialog.dismiss();

            if (isSuccess)
            {
                // Each key feeds the view id at the same array position: serial, receipt, amount,
                // period, rate and due date.
                SimpleAdapter adapter = new SimpleAdapter(getActivity(),data,
                        R.layout.fd_trans_rows,
                        new String[] { "fd_slno","fd_recno","fd_amt","fd_per","fd_rateint","fd_duedate"},
                        new int[] {R.id.txtfdtranslno,R.id.txtfdtranrecno,R.id.txtfdtranamt,R.id.txtfdtranper,R.id.txtfdtranrateint,R.id.txtfdtranrendate});
                ls.setAdapter(adapter);
            }

            else {
                Toast.makeText(getActivity(), r , Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            Connection con = null;
            try {
                con = connectionClass.CONN();

                if (con == null) {
                    z = "Check Your Internet Access!";
                    isSuccess = false;
                } else {

                    // ROW_NUMBER over RECEPIT_NO numbers the filtered rows 1, 2, 3 in the same
                    // order they are listed, so fd_slno is a display serial, not a stored value.
                    // The ACCOUNT_STATUS filter matches the header query, so the listed rows are
                    // the ones summed there.
                    String query = "select ROW_NUMBER() over(order by RECEPIT_NO) as fdsl_no,RECEPIT_NO,AMOUNT,PERIOD,RATE_OF_INT,DUE_DATE from FD_Main where P_NO=? and ACCOUNT_STATUS='1' order by RECEPIT_NO";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, Uname.toString());
                    ResultSet rs = stmt.executeQuery();

                    data = new ArrayList<Map<String,String>>();

                    // No matching deposits still give isSuccess true and an empty list.
                    if (rs != null) {

                        while (rs.next()) {

                            Map<String, String> datanum = new HashMap<String, String>();
                            datanum.put("fd_slno", rs.getString("fdsl_no"));
                            datanum.put("fd_recno", rs.getString("RECEPIT_NO"));
                            datanum.put("fd_amt", rs.getString("AMOUNT") == null ? null : "\u20B9 "+ICFD.format(new Double(rs.getString("AMOUNT"))));
                            // PERIOD and RATE_OF_INT are stored as the driver's text form, without
                            // the currency formatting used for AMOUNT.
                            datanum.put("fd_per", rs.getString("PERIOD"));
                            datanum.put("fd_rateint", rs.getString("RATE_OF_INT"));
                            // A null DUE_DATE stays null; other dates use the shared dd-MMM-yyyy
                            // format.
                            datanum.put("fd_duedate", rs.getDate("DUE_DATE") == null ? null : sdf.format(rs.getDate("DUE_DATE")).toString());
                            data.add(datanum);

                        }

                        con.close();
                        z = "Data Loaded";
                        isSuccess=true;
                    }

                    else {
                        con.close();
                        z = "No Data found!";
                        isSuccess = false;
                    }
                }

            }

            catch (Exception ex) {
                isSuccess = false;
                z = ex.getMessage();
            }
            finally
            {
                // Reached on every path, so the connection is always passed to
                // ConnectionClass.close.
                ConnectionClass.close(con);
            }

            return z;
        }
    }
}
