/*
 * Shows a member's emergency loan for the current account year: an opening and a closing balance
 * in the header, and the year's entries in a list. onCreateView runs one synchronous query that
 * reads the closing figure from Account and derives the opening figure from EMER_LOAN. It then
 * starts load_emertrans, which on a worker thread fills the shared data list with maps of
 * formatted strings. onPostExecute binds that list to the ListView. The header query and the list
 * query use the same ACCOUNT_YEAR window and the same sl_no order.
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

public class emer_loan_details_main extends Fragment {

    DecimalFormat ICF = new DecimalFormat("###,###,##0.##");
    DecimalFormat ICFD = new DecimalFormat("###,###,##0.00");

    ListView ls;

    String Uname;
    SimpleDateFormat sdf;

    List<Map<String,String>> data = null;

    ProgressDialog progressDialog;
    ConnectionClass connectionClass;

    TextView openbalamt;
    TextView closebalamt;

    //Variable for current Date and Time
    Calendar nowdate = Calendar.getInstance();
    int year = nowdate.get(Calendar.YEAR);
    int month = nowdate.get(Calendar.MONTH);

    Calendar star_date;
    Calendar end_date;

    public emer_loan_details_main() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_emer_details, container, false);

        sdf = new SimpleDateFormat("dd-MMM-yyyy",Locale.US);

        connectionClass = new ConnectionClass();
        Uname = getActivity().getIntent().getStringExtra("Username");

        openbalamt = v.findViewById(R.id.txtemeropbalamt);
        closebalamt = v.findViewById(R.id.txtemerclosebalamt);

        Connection con = null;
        try {
            con = connectionClass.CONN();
            if (con == null) {
                Toast.makeText(getActivity(), "Check Your Internet Access!", Toast.LENGTH_LONG).show();
            } else {
                // Openbal adds bal_amount and LOAN_PAID from the first EMER_LOAN row of the
                // account year, giving the balance before that first payment; a row with 9000 left
                // after paying 1000 yields 10000. If either part is null, or the member has no row
                // in the year, the sum is null and the opening text is cleared.
                String query = "select OPEN_BAL_EMER," +
                        "((select top 1 bal_amount from EMER_LOAN" +
                        " where P_NO=?" +
                        " and E_DATE between (select SDATE from ACCOUNT_YEAR) and (select EDATE from ACCOUNT_YEAR) order by sl_no)" +
                        "+(select top 1 LOAN_PAID from EMER_LOAN" +
                        " where P_NO=?" +
                        " and E_DATE between (select SDATE from ACCOUNT_YEAR) and (select EDATE from ACCOUNT_YEAR) order by sl_no))as Openbal"+
                        " from Account where P_NO=?";

                // The three placeholders are the two subquery filters and then the outer Account
                // filter, in that order, so all three get the same member number.
                PreparedStatement stmt = con.prepareStatement(query);
                stmt.setString(1, Uname.toString());
                stmt.setString(2, Uname.toString());
                stmt.setString(3, Uname.toString());
                ResultSet rs = stmt.executeQuery();

                // No Account row for the number means no result row, and that case is reported as
                // "Invalid Credentials!".
                if(rs.next()){

                    if(rs.getString("Openbal")==null)
                    {
                        openbalamt.setText(null);
                    }
                    else {
                        openbalamt.setText("\u20B9 " + ICFD.format(new Double(rs.getString("Openbal"))));
                    }

                    // OPEN_BAL_EMER from Account fills the closing-balance view, while the
                    // computed Openbal fills the opening one.
                    if(rs.getString("OPEN_BAL_EMER")==null)
                    {
                        closebalamt.setText(null);
                    }
                    else {
                        closebalamt.setText("\u20B9 " + ICFD.format(new Double(rs.getString("OPEN_BAL_EMER"))));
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

        // ls must be set before the task starts because onPostExecute assigns its adapter.
        ls = v.findViewById(R.id.emertranlist);

        load_emertrans load_emertrans = new load_emertrans();
        load_emertrans.execute("");

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle("Emergency Loan Details");
    }

    /**
     * Loads the year's emergency loan entries off the UI thread. z carries the message for
     * onPostExecute, and isSuccess decides between binding the list and showing z as a toast.
     */
    public class load_emertrans extends AsyncTask<String,String,String>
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
            // A detached fragment has a null activity, so the method exits before the dialog, the
            // list or a toast is touched.
            if (getActivity() == null) return;
            progressDialog.dismiss();

            if (isSuccess)
            {
                // Keys and view ids pair by position: date, particulars, amount paid, interest and
                // balance each go to the row view at the same index.
                SimpleAdapter adapter = new SimpleAdapter(getActivity(),data,
                        R.layout.emer_trans_rows,
                        new String[] { "emer_date","emer_part","emer_amtpaid","emer_int","emer_bal"},
                        new int[] {R.id.txtemertrandate,R.id.txtemertranpart,R.id.txtemertranamtp,R.id.txtemertranint,R.id.txtemertranbalamt});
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


                    // The date window and sl_no order match the Openbal subqueries, so the first
                    // listed row is the one the opening figure is derived from. The scalar
                    // subqueries expect ACCOUNT_YEAR to hold a single row.
                    String query = "select E_DATE,CASH_RECOVERY,LOAN_PAID,INTEREST,BAL_AMOUNT from EMER_LOAN" +
                            " where P_NO=?" +
                            " and E_DATE between (select SDATE from ACCOUNT_YEAR) and (select EDATE from ACCOUNT_YEAR) order by sl_no";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, Uname.toString());
                    ResultSet rs = stmt.executeQuery();

                    data = new ArrayList<Map<String,String>>();

                    // An empty result still counts as success and shows an empty list, not a
                    // message.
                    if (rs != null) {

                        while (rs.next()) {

                            Map<String, String> datanum = new HashMap<String, String>();
                            datanum.put("emer_date", rs.getDate("E_DATE") == null ? null : sdf.format(rs.getDate("E_DATE")).toString());
                            // CASH_RECOVERY is shown in the particulars cell as raw text, without
                            // amount formatting.
                            datanum.put("emer_part", rs.getString("CASH_RECOVERY"));
                            datanum.put("emer_amtpaid", rs.getString("LOAN_PAID") == null ? null : "\u20B9 "+ICFD.format(new Double(rs.getString("LOAN_PAID"))));
                            datanum.put("emer_int", rs.getString("INTEREST") == null ? null : "\u20B9 "+ICFD.format(new Double(rs.getString("INTEREST"))));
                            datanum.put("emer_bal", rs.getString("BAL_AMOUNT") == null ? null : "\u20B9 "+ICFD.format(new Double(rs.getString("BAL_AMOUNT"))));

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
                // This runs after success, failure or a thrown exception, so the connection always
                // reaches ConnectionClass.close.
                ConnectionClass.close(con);
            }

            return z;
        }
    }
}
