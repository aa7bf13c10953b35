/*
 * Shows a member's recurring deposits as a grand total in a text view and one list row per
 * deposit. The member number comes from the hosting activity's intent extra "Username" and is
 * bound as P_NO in both queries against RD_MAIN, and both queries skip rows whose RDAMT is zero.
 * The total is read synchronously inside onCreateView. After that, load_rdtrans fetches the rows
 * in the background, stores them in the shared data field and binds them to the list in
 * onPostExecute. Each connection is handed to ConnectionClass.close in a finally block.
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

public class rd_details_main extends Fragment {
    ListView ls;
    ConnectionClass connectionClass;
    SimpleDateFormat sdf;
    ProgressDialog progressDialog;
    Calendar star_date,end_date;
    /**
     * Member number bound as P_NO; it is set in onCreateView before load_rdtrans starts, so the
     * task's query can rely on it.
     */
    String Uname;
    TextView rdtotalamt;
    Calendar nowdate = Calendar.getInstance();
    int year = nowdate.get(Calendar.YEAR);
    int month = nowdate.get(Calendar.MONTH);
    DecimalFormat ICF = new DecimalFormat("###,###,##0.##");
    /**
     * Groups thousands and always prints two decimals, so 1234.5 becomes "1,234.50" and 0 becomes
     * "0.00".
     */
    DecimalFormat ICFD = new DecimalFormat("###,###,##0.00");
    /**
     * Filled by load_rdtrans.doInBackground with one map per deposit and read by onPostExecute to
     * build the adapter; it stays null until the first query runs.
     */
    List<Map<String, String>> data = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View myFragmentView = inflater.inflate(R.layout.fragment_rd_details, container, false);
        sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        connectionClass = new ConnectionClass();
        Uname = getActivity().getIntent().getStringExtra("Username");
    rdtotalamt = myFragmentView.findViewById(R.id.txttotrdamt);
        Connection con = null;
        try {
            con = connectionClass.CONN();
            if (con == null) {
                Toast.makeText(getActivity(), "Check Your Internet Access!", Toast.LENGTH_LONG).show();
            } else {
                // SUM returns one value, which is null when no non-zero deposit matches; the
                // branch below handles that case.
                String query = "Select sum(RDAMT) as TotalRD From RD_MAIN where P_NO=? and RDAMT<>'0'";
                PreparedStatement stmt = con.prepareStatement(query);
                stmt.setString(1, Uname.toString());
                ResultSet rd_total_amt_rs = stmt.executeQuery();
                if (rd_total_amt_rs.next()) {
                    // A null sum means no matching deposit, so the total text is cleared rather
                    // than formatted.
                    if (rd_total_amt_rs.getString("TotalRD") == null)
                    {
                        rdtotalamt.setText(null);
                    }
                    else
                        {
                        // The sum arrives as a string, is parsed to a double and formatted with
                        // ICFD, so 15000 is shown as "₹ 15,000.00".
                        rdtotalamt.setText("₹ " + ICFD.format(new Double(rd_total_amt_rs.getString("TotalRD"))));
                        }
                    con.close();
                } else {
                    con.close();
                    Toast.makeText(getActivity(), "Invalid Credentials!", Toast.LENGTH_LONG).show();
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure, including a sum that does not parse, only produces a toast; the list
            // load below still starts.
            Toast.makeText(getActivity(),ex.getMessage(),Toast.LENGTH_LONG).show();
        }
        finally
        {
            ConnectionClass.close(con);
        }
        ls = myFragmentView.findViewById(R.id.rdtranlist);
        // Started only after ls is looked up, because onPostExecute sets the adapter on it.
        new load_rdtrans().execute("");
        return myFragmentView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Recurring Deposit Details");
    }
    /**
     * Background loader for the per-deposit rows; z carries the message, and isSuccess decides
     * whether onPostExecute binds the list or shows z.
     */
    public class load_rdtrans extends AsyncTask<String, String, String>
    {
        String z = "";
        Boolean isSuccess = false;
        @Override
        protected void onPreExecute()
        {
            progressDialog= new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(String r) {
            // The fragment may be detached by the time the query finishes; with no activity there
            // is no context for the adapter or toast, so nothing is updated.
            if (getActivity() == null) return;
            progressDialog.dismiss();
            if(isSuccess)
            {
                // Keys and view ids pair up by position: serial number, deposit number, total
                // amount, instalment amount and months.
                SimpleAdapter ADA = new SimpleAdapter(getActivity(), data,R.layout.rd_trans_rows,
                        new String[]{"rd_slno","rd_rdno","rd_totamt","rd_intalamt","rd_month"},
                        new int[]{R.id.txtrdtranslno, R.id.txtrdtranrdno, R.id.txtrdtrantotamt,
                                R.id.txtrdtranminstamt,R.id.txtrdtranmonth});
                ls.setAdapter(ADA);
            }
            else
            {
                Toast.makeText(getActivity(), r, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected String doInBackground(String... params)
        {
            Connection con = null;
            try {
                con = connectionClass.CONN();
                if (con == null) {
                    z = "Check Your Internet Access!";
                    isSuccess = false;
                }
                else {
                    // ROW_NUMBER ordered by RDNO numbers the rows 1, 2, 3 in deposit-number order,
                    // and RDMONTH divides the deposit amount by the instalment, e.g. 12000 / 1000
                    // gives 12.
                    String query = "select ROW_NUMBER() over(order by RDNO) as rdsl_no,RDNO,RDAMT,RDINST,(RDAMT/RDINST) as RDMONTH from RD_MAIN where P_NO=? and RDAMT<>'0'";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, Uname.toString());
                    ResultSet rd_trans_rs = stmt.executeQuery();
                    // A fresh list on each run replaces any earlier result before rows are added.
                    data = new ArrayList<Map<String, String>>();
                    if (rd_trans_rs != null) {
                        while (rd_trans_rs.next()) {
                            Map<String, String> rows = new HashMap<String, String>();
                            rows.put("rd_slno", rd_trans_rs.getString("rdsl_no"));
                            rows.put("rd_rdno", rd_trans_rs.getString("RDNO"));
                            // An amount stays null when its column is null; otherwise it is
                            // formatted like the total, e.g. 500 gives "₹ 500.00".
                            rows.put("rd_totamt",rd_trans_rs.getString("RDAMT") == null ? null : "₹ "+ICFD.format(new Double(rd_trans_rs.getString("RDAMT"))));
                            rows.put("rd_intalamt",rd_trans_rs.getString("RDINST") == null ? null : "₹ "+ICFD.format(new Double(rd_trans_rs.getString("RDINST"))));
                            // The quotient is shown in the form the database returns it, with "
                            // Months" appended, e.g. 12 becomes "12 Months".
                            rows.put("rd_month", rd_trans_rs.getString("RDMONTH")+" Months");
                            data.add(rows);
                        }
                        con.close();
                        z = "Data Loaded";
                        isSuccess = true;
                    }
                    else
                    {
                        con.close();
                        z="No Data found!";
                        isSuccess = false;
                    }
                }
            }
            catch (Exception ex)
            {
                // The exception message becomes the toast text in onPostExecute.
                z = ex.getMessage();
                isSuccess = false;
            }
            finally
            {
                ConnectionClass.close(con);
            }
            return z;
        }
    }

}
