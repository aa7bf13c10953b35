/*
 * Shows a member's ordinary loan for the current accounting year: the opening and closing
 * balances, plus a list of that year's loan transactions. onCreateView reads the member number
 * from the activity intent, runs the balance query directly on the calling thread, and then starts
 * the load_ordtrans AsyncTask for the list. That task shows a spinner and collects the rows on a
 * background thread into the shared data field. Back on the main thread, it binds them to the
 * ListView through a SimpleAdapter. Both queries bound the year by the SDATE and EDATE of
 * ACCOUNT_YEAR.
 */
package com.example.SocietyMgmtSystemApp;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

public class ord_loan_details_main extends Fragment
{
    ListView ls;
    TextView openbalamt;
    TextView closebalamt;
    ConnectionClass connectionClass;
    String Uname = "";
    ProgressDialog progressDialog;
    Calendar nowdate = Calendar.getInstance();
    int year = nowdate.get(Calendar.YEAR), month = nowdate.get(Calendar.MONTH);
    SimpleDateFormat sdf;
    DecimalFormat ICF = new DecimalFormat("###,###,##0.##");
    DecimalFormat ICFD = new DecimalFormat("###,###,##0.00");
    Calendar star_date,end_date;
    /**
     * doInBackground fills this list and onPostExecute reads it. AsyncTask runs the two in that
     * order, so the list is complete before the adapter sees it.
     */
    List<Map<String, String>> data = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_ord_details,container,false);
        // sdf is created before the task starts because doInBackground formats dates with it.
        sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        connectionClass = new ConnectionClass();
        //Receiving username from the activity's intent
        Uname = getActivity().getIntent().getStringExtra("Username");

        //Value Assigning
        openbalamt = view.findViewById(R.id.txtordopbalamt);
        closebalamt = view.findViewById(R.id.txtordclosebalamt);

        //Open Balance Assigning
        Connection con = null;
        try
        {
            con = connectionClass.CONN();
            if(con == null)
            {
                Toast.makeText(getActivity(),"Check Your Internet Access!",Toast.LENGTH_LONG).show();
            }
            else
            {
                // Openbal rebuilds the opening balance from the year's first transaction by sl_no:
                // its remaining balance plus the amount paid in it, so 9,000 + 1,000 shows as ₹
                // 10,000.00. With no transaction in the year, both subqueries are NULL, the sum is
                // NULL and the field stays blank. The year bounds are scalar subqueries, so
                // ACCOUNT_YEAR must hold a single row, or the server raises an error, which is
                // shown as a Toast.
                String query = "select OPEN_BAL_ORD,((select top 1 bal_amount from Ord_LOAN where P_NO=? and O_DATE between (select SDATE from ACCOUNT_YEAR) " +
                        "and (select EDATE from ACCOUNT_YEAR) order by sl_no)+(select top 1 LOAN_PAID from Ord_LOAN where P_NO=? and O_DATE " +
                        "between (select SDATE from ACCOUNT_YEAR) and (select EDATE from ACCOUNT_YEAR) order by sl_no))as Openbal from Account where P_NO=?";
                PreparedStatement stmt = con.prepareStatement(query);
                stmt.setString(1, Uname.toString());
                stmt.setString(2, Uname.toString());
                stmt.setString(3, Uname.toString());
                ResultSet rs = stmt.executeQuery();
                if(rs.next())
                {
                    if(rs.getString("Openbal") == null)
                    {
                        openbalamt.setText(null);
                    }
                    else
                        {
                            openbalamt.setText("\u20B9 " + ICFD.format(new Double(rs.getString("Openbal"))));
                        }

                            if(rs.getString("OPEN_BAL_ORD") == null)
                            {
                                closebalamt.setText(null);
                            }
                            else
                                {
                                    // The closing figure is Account's OPEN_BAL_ORD, the same
                                    // column member_details shows as the ordinary loan amount.
                                    closebalamt.setText("\u20B9 " + ICFD.format(new Double(rs.getString("OPEN_BAL_ORD"))));
                                }

                    con.close();
                }
                else
                {
                    con.close();
                    Toast.makeText(getActivity(),"Invalid Credentials!",Toast.LENGTH_LONG).show();
                }
            }
        }
        catch (Exception ex)
        {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        finally
        {
            ConnectionClass.close(con);
        }

        // The ListView is bound before the task starts, so onPostExecute can set the adapter on
        // it.
        ls = view.findViewById(R.id.ordtranlist);

        // doInBackground does not read the empty-string argument.
        new load_ordtrans().execute("");

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Ordinary Loan Details");
    }

    public class load_ordtrans extends AsyncTask<String,String,String>
    {
        /**
         * z holds the status or error text from doInBackground. onPostExecute receives it as r and
         * shows it only when the load failed.
         */
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute()
        {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            progressDialog.setCancelable(false);

        }

        @Override
        protected void onPostExecute(String r)
        {
            // If the fragment was detached while the query ran, the method returns before touching
            // the dialog or the list.
            if (getActivity() == null) return;
            progressDialog.dismiss();

            if (isSuccess)
            {
                // The key array and the id array pair up by position: ord_date goes to
                // txtordtrandate, ord_bal to txtordtranbalamt, and so on.
                SimpleAdapter adapter = new SimpleAdapter(getActivity(), data, R.layout.ord_trans_rows,
                        new String[]{"ord_date","ord_part","ord_amtpaid","ord_int","ord_bal"},
                        new int[]{R.id.txtordtrandate,R.id.txtordtranpart,R.id.txtordtranamtp,
                                R.id.txtordtranint,R.id.txtordtranbalamt});
                ls.setAdapter(adapter);
            }
            else
            {
                Toast.makeText(getActivity(),r,Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected String doInBackground(String... params)
        {
            Connection con = null;
            try
            {
                con = connectionClass.CONN();
                if(con == null)
                {
                    z = "Check Your Internet Access!";
                    isSuccess = false;
                }
                else
                {
                    // This uses the same year window and sl_no order as the balance query, so the
                    // first row listed is the one Openbal was built from.
                    String query = "select O_DATE,CASH_RECOVERY,LOAN_PAID,INTEREST,BAL_AMOUNT from Ord_LOAN where P_NO=? and O_DATE between " +
                            "(select SDATE from ACCOUNT_YEAR) and (select EDATE from ACCOUNT_YEAR) order by sl_no";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, Uname.toString());
                    ResultSet rs = stmt.executeQuery();
                    // Each run starts a new list. An empty result leaves it empty but still counts
                    // as success, so the screen shows no rows and no message.
                    data = new ArrayList<>();
                    if (rs != null)
                    {
                        while (rs.next())
                        {
                            Map<String, String> datum = new HashMap<String, String>();
                            // Each row becomes a map keyed by the adapter's names. A null column
                            // stays null and shows as empty text.
                            datum.put("ord_date", rs.getDate("O_DATE") == null ? null : sdf.format(rs.getDate("O_DATE")).toString());

                            // CASH_RECOVERY is shown as stored, with no currency formatting.
                            datum.put("ord_part", rs.getString("CASH_RECOVERY"));
                            datum.put("ord_amtpaid",  rs.getString("LOAN_PAID") == null ? null : "\u20B9 " + ICFD.format(new Double(rs.getString("LOAN_PAID"))));
                            datum.put("ord_int",  rs.getString("INTEREST") == null ? null : "\u20B9 " + ICFD.format(new Double(rs.getString("INTEREST"))));
                            datum.put("ord_bal", rs.getString("BAL_AMOUNT") == null ? null : "\u20B9 " + ICFD.format(new Double(rs.getString("BAL_AMOUNT"))));
                            data.add(datum);
                        }
                        con.close();
                        z = "Data Loaded";
                        isSuccess = true;
                    }
                    else
                    {
                        con.close();
                        z = "No Data found!";
                        isSuccess = false;

                    }
                }
            }
            catch (Exception ex)
            {
                // Any exception, including a NumberFormatException from an amount string, becomes
                // the Toast text. data may then be partly filled, but onPostExecute does not bind
                // it because isSuccess is false.
                z = ex.getMessage();
                isSuccess = false;
            }
            finally
            {
                // This runs on every path, including when CONN returned null.
                ConnectionClass.close(con);
            }
            return z;
        }
    }
}
