/*
 * Shows a member's compulsory deposit balance and its ledger entries. onCreateView reads the
 * member number from the activity's "Username" intent extra and queries the Account opening
 * balance into the header text. It then starts load_cdtrans, whose doInBackground fills the shared
 * data list with formatted string maps. onPostExecute binds that list to the ListView through a
 * SimpleAdapter. Each step opens its own connection from ConnectionClass, and errors reach the
 * user only as toasts.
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class compdep_details_main extends Fragment {

    DecimalFormat ICF = new DecimalFormat("###,###,##0.##");
    /**
     * Formats money with thousands grouping and exactly two decimals, so 1234567.5 becomes
     * "1,234,567.50"; callers prefix it with the rupee sign.
     */
    DecimalFormat ICFD = new DecimalFormat("###,###,##0.00");

    ListView ls;

    String Uname;
    /**
     * Built in onCreateView before the task starts, since doInBackground formats P_DATE with it;
     * Locale.US keeps the month abbreviation in English whatever the device language.
     */
    SimpleDateFormat sdf;

    /**
     * Each doInBackground run replaces this with a fresh list, and onPostExecute reads it only
     * when isSuccess is true, so the adapter never receives the initial null.
     */
    List<Map<String,String>> data = null;

    ProgressDialog progressDialog;
    ConnectionClass connectionClass;

    TextView compdepamt;

    public compdep_details_main() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cd_details, container, false);

        sdf = new SimpleDateFormat("dd-MMM-yyyy",Locale.US);

        connectionClass = new ConnectionClass();
        // A missing "Username" extra leaves Uname null, so Uname.toString() throws in both queries
        // and the catch blocks turn that into a toast.
        Uname = getActivity().getIntent().getStringExtra("Username");

        compdepamt = v.findViewById(R.id.txtcompdepamt);

        Connection con = null;
        // The balance query runs on the calling thread inside onCreateView, so the header text is
        // already set when the view is returned.
        try {
            con = connectionClass.CONN();
            if (con == null) {
                Toast.makeText(getActivity(), "Check Your Internet Access!", Toast.LENGTH_LONG).show();
            } else {
                String query = "select OPEN_BAL_PROV from Account where P_NO=?";
                PreparedStatement stmt = con.prepareStatement(query);
                stmt.setString(1, Uname.toString());
                ResultSet rs = stmt.executeQuery();

                // A member number with no Account row returns no row here, and that case is
                // reported as "Invalid Credentials!".
                if(rs.next()){
                    if(rs.getString("OPEN_BAL_PROV")==null)
                    {
                        compdepamt.setText(null);
                    }
                    else {
                        // The column is read as text and parsed to Double, so "2500" shows as the
                        // rupee sign then "2,500.00"; a non-numeric value throws
                        // NumberFormatException into the catch.
                        compdepamt.setText("\u20B9 " + ICFD.format(new Double(rs.getString("OPEN_BAL_PROV"))));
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
            // This runs on every path, including when CONN returned null or a query threw, so the
            // connection always reaches ConnectionClass.close.
            ConnectionClass.close(con);
        }

        // ls must be assigned before the task starts because onPostExecute sets its adapter.
        ls = v.findViewById(R.id.cdtranlist);

        load_cdtrans load_cdtrans = new load_cdtrans();
        load_cdtrans.execute("");

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle("Compulsory Deposit Details");
    }

    public class load_cdtrans extends AsyncTask<String,String,String>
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
            // Once the fragment is detached, getActivity returns null and the method exits before
            // touching the dialog, the list or a toast.
            if (getActivity() == null) return;
            progressDialog.dismiss();

            if (isSuccess)
            {
                SimpleAdapter adapter = new SimpleAdapter(getActivity(),data,
                        R.layout.cd_trans_rows,
                        new String[] { "cd_date","cd_part","cd_amt","cd_bal"},
                        new int[] {R.id.txtcdtrandate,R.id.txtcdtranpart,R.id.txtcdtranamtp,R.id.txtcdtranbalamt});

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

                    // Ordering by Sl_NO keeps the list rows in ledger entry order.
                    String query = "select SL_No,P_DATE,PARTICULARS,AMOUNT_PAID,BALANCE from PROVIDEND where P_NO=? order by Sl_NO";

                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, Uname.toString());
                    ResultSet rs = stmt.executeQuery();

                    data = new ArrayList<Map<String,String>>();

                    // An empty result still takes this branch, so a member with no entries gets
                    // isSuccess true and an empty list instead of a message.
                    if (rs != null) {

                        while (rs.next()) {

                            Map<String, String> datanum = new HashMap<String, String>();
                            // Null dates and amounts map to null values instead of being
                            // formatted, so one empty column does not fail the whole load.
                            datanum.put("cd_date", rs.getDate("P_DATE") == null ? null : sdf.format(rs.getDate("P_DATE")).toString());
                            datanum.put("cd_part", rs.getString("PARTICULARS"));
                            datanum.put("cd_amt", rs.getString("AMOUNT_PAID") == null ? null : "\u20B9 "+ICFD.format(new Double(rs.getString("AMOUNT_PAID"))));
                            datanum.put("cd_bal", rs.getString("BALANCE") == null ? null : "\u20B9 "+ICFD.format(new Double(rs.getString("BALANCE"))));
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
                ConnectionClass.close(con);
            }

            return z;
        }
    }
}
