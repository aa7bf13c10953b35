/*
 * Shows a member's article loan for the current account year. onCreateView reads the member number
 * from the host activity's "Username" extra. It then queries ACCOUNT and ART_LOAN directly and
 * fills the two balance views. Next it starts load_arttrans, which loads that year's ART_LOAN rows
 * in the background into the shared data list. onPostExecute binds that list to the ListView
 * through a SimpleAdapter.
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

public class art_loan_details_main extends Fragment {
    TextView openbalamt, closebalamt;
    Calendar nowdate = Calendar.getInstance();
    int year = nowdate.get(Calendar.YEAR);
    int month = nowdate.get(Calendar.MONTH);
    DecimalFormat ICF = new DecimalFormat("###,###,##0.##");
    /**
     * Amounts show digit grouping and exactly two decimals, so 1234567.5 becomes 1,234,567.50.
     */
    DecimalFormat ICFD = new DecimalFormat("###,###,##0.00");

    SimpleDateFormat sdf;
    Calendar star_date, end_date;
    ConnectionClass connectionClass;
    String Uname;
    ProgressDialog progressDialog;
    /**
     * One map per transaction row, keyed by the adapter's from-names; rebuilt by
     * load_arttrans.doInBackground and read by its onPostExecute.
     */
    List<Map<String, String>> data = null;
    ListView ls;


    public art_loan_details_main() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_art_details, container, false);
        // Locale.US keeps the month abbreviation in English whatever the device locale is.
        sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        connectionClass = new ConnectionClass();
        Uname = getActivity().getIntent().getStringExtra("Username");
        openbalamt = rootView.findViewById(R.id.txtartopbalamt);
        closebalamt = rootView.findViewById(R.id.txtartclosebalamt);
        Connection con = null;
        try {
            con = connectionClass.CONN();
            if (con == null) {
                Toast.makeText(getActivity(), "Check Your Internet Access!", Toast.LENGTH_LONG).show();
            } else {
                // Openbal is the balance on the year's first ART_LOAN row (lowest sl_no) plus the
                // amount paid on that row, which gives the balance before that payment; for
                // example bal_amount 9000 and LOAN_PAID 1000 give 10000. If the member has no row
                // in the ACCOUNT_YEAR SDATE–EDATE window, the subqueries yield NULL and so does
                // Openbal.
                String query = "select OPEN_BAL_ART,((select top 1 bal_amount from ART_LOAN where P_NO=? and ART_DATE between (select SDATE from ACCOUNT_YEAR) and (select EDATE from ACCOUNT_YEAR) order by sl_no)+(select top 1 LOAN_PAID from ART_LOAN where P_NO=? and ART_DATE between (select SDATE from ACCOUNT_YEAR) and (select EDATE from ACCOUNT_YEAR) order by sl_no))as Openbal from Account where P_NO=?";
                PreparedStatement stmt = con.prepareStatement(query);
                // The same member number fills all three placeholders.
                stmt.setString(1, Uname.toString());
                stmt.setString(2, Uname.toString());
                stmt.setString(3, Uname.toString());
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    // A null column clears the view. Non-null text is parsed as a Double, so a
                    // non-numeric value throws, and the catch below shows it as a toast.
                    if (rs.getString("Openbal") == null) {
                        openbalamt.setText(null);
                    } else {
                        openbalamt.setText("₹ " + ICFD.format(new Double(rs.getString("Openbal"))));
                    }

                    // The ACCOUNT column OPEN_BAL_ART is the value shown in the closebalamt view.
                    if (rs.getString("OPEN_BAL_ART") == null) {
                        closebalamt.setText(null);
                    } else {
                        closebalamt.setText("₹ " + ICFD.format(new Double(rs.getString("OPEN_BAL_ART"))));
                    }

                    con.close();
                } else {
                    // No ACCOUNT row for this number is reported as invalid credentials.
                    con.close();
                    Toast.makeText(getActivity(), "Invalid Credentials!", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            ConnectionClass.close(con);
        }

        // The transaction list loads asynchronously, so this method returns the view while
        // load_arttrans may still be running.
        ls = rootView.findViewById(R.id.arttranlist);
        load_arttrans loadarttrans = new load_arttrans();
        loadarttrans.execute("");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Article Loan Details");
    }

    /**
     * Loads the transaction rows on a background thread; z and isSuccess carry the outcome to
     * onPostExecute.
     */
    public class load_arttrans extends AsyncTask<String, String, String> {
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
        protected void onPostExecute(String s) {
            // The fragment may be detached by the time the task ends, so it returns before
            // touching the dialog or the adapter.
            if (getActivity() == null) return;
            progressDialog.dismiss();
            if (isSuccess) {
                // Each map key binds to the view id at the same position: date, particulars,
                // amount paid, interest, then balance.
                SimpleAdapter sa = new SimpleAdapter(getActivity(), data, R.layout.art_trans_rows,
                        new String[]{"art_date", "art_part", "art_amtpaid", "art_int", "art_bal"},
                        new int[]{R.id.txtarttrandate, R.id.txtarttranpart, R.id.txtarttranamtp, R.id.txtarttranint, R.id.txtarttranbalamt});
                ls.setAdapter(sa);
            } else {
                Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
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
                    // Same account-year window and sl_no order as the opening-balance subqueries,
                    // so the first row listed is the one Openbal was derived from.
                    String query = "select ART_DATE,CASH_RECOVERY,LOAN_PAID,INTEREST,BAL_AMOUNT from ART_LOAN where P_NO=? and ART_DATE between (select SDATE from ACCOUNT_YEAR) and (select EDATE from ACCOUNT_YEAR) order by sl_no";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, Uname.toString());
                    ResultSet rs = stmt.executeQuery();
                    data = new ArrayList<Map<String, String>>();
                    if (rs != null) {
                        while (rs.next()) {
                            Map<String, String> datum = new HashMap<String, String>();
                            // Null columns go into the map as null without formatting; others are
                            // formatted as dates or rupee amounts.
                            datum.put("art_date", rs.getDate("ART_DATE") == null ? null : sdf.format(rs.getDate("ART_DATE")).toString());
                            // CASH_RECOVERY is passed through as raw text, with no amount
                            // formatting.
                            datum.put("art_part", rs.getString("CASH_RECOVERY"));
                            datum.put("art_amtpaid", rs.getString("LOAN_PAID") == null ? null : "₹ " + ICFD.format(new Double(rs.getString("LOAN_PAID"))));
                            datum.put("art_int", rs.getString("INTEREST") == null ? null : "₹ " + ICFD.format(new Double(rs.getString("INTEREST"))));
                            datum.put("art_bal", rs.getString("BAL_AMOUNT") == null ? null : "₹ " + ICFD.format(new Double(rs.getString("BAL_AMOUNT"))));
                            data.add(datum);
                        }
                        con.close();
                        z = "Data Loaded";
                        isSuccess = true;
                    } else {
                        con.close();
                        z = "No Data found!";
                        isSuccess = false;
                    }
                }
            } catch (Exception ex) {
                z = ex.getMessage();
                isSuccess = false;
            } finally {
                ConnectionClass.close(con);
            }
            return z;
        }
    }
}
