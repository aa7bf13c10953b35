/*
 * Shows a member's share holding: opening share count, share amount, and the member's share
 * transactions. onCreateView uses the "Username" intent extra as P_NO and fills both header views
 * from the Account row on the calling thread. It then starts load_shtrans, which reads SHARES rows
 * in the background and binds them to the list in onPostExecute. Share counts use ICF, which drops
 * trailing zero decimals, while money values use ICFD with two fixed decimals and a rupee sign.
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class shares_details_main extends Fragment {
    ConnectionClass connectionClass;
    String Uname;
    TextView openshares, sharesamt;

    /**
     * Up to two decimals with no trailing zeros: 25.0 prints as 25 and 12.5 as 12.5, grouped in
     * threes.
     */
    DecimalFormat ICF=new DecimalFormat("###,###,##0.##");
    /**
     * Fixed two decimals, so 2500 prints as 2,500.00.
     */
    DecimalFormat ICFD=new DecimalFormat("###,###,##0.00");



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate.inflate(R.layout.fragment_shares_details, container, false);
        sdf=new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        connectionClass = new ConnectionClass();

        Intent intent=getActivity().getIntent();
        Uname=intent.getStringExtra("Username");


        openshares=view.findViewById(R.id.txtshopshares);
        sharesamt=view.findViewById(R.id.txtshamt);



        // The header lookup blocks onCreateView until the query returns or fails.
        Connection connect = null;
        try {
            connect = connectionClass.CONN();
            if (connect == null) {
                Toast.makeText(getActivity(), "Check Your Internet Access!", Toast.LENGTH_LONG).show();
            } else {
                String query = "select OPENING_SHARES,SHARES_AMOUNT from Account where P_NO=?";
                PreparedStatement stmt = connect.prepareStatement(query);
                stmt.setString(1, Uname.toString());
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {

                    // Each column is checked separately, so a NULL share count still lets the
                    // amount show, and vice versa.
                    if(rs.getString("OPENING_SHARES")==null){
                        openshares.setText(null);
                    }else{
                        // Counts are shown without a currency sign; an unparseable value throws
                        // and the catch toasts its message, leaving later views unset.
                        openshares.setText(ICF.format(new Double(rs.getString("OPENING_SHARES"))));
                    }

                    if(rs.getString("SHARES_AMOUNT")==null){
                        sharesamt.setText(null);
                    }else{
                        sharesamt.setText("\u20B9 "+ICFD.format(new Double(rs.getString("SHARES_AMOUNT"))));
                    }

                    connect.close();

                } else {

                    // No Account row for this P_NO ends in the credentials toast; the transaction
                    // load below still starts.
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
        ls=view.findViewById(R.id.shtranlist);
        // ls is found before execute since onPostExecute sets the adapter on it.
        new shares_details_main.load_shtrans().execute("");
        return view;
    }

    @Override
    public void  onViewCreated(View view,Bundle savedInstanceState)
    {
        super.onViewCreated(view,savedInstanceState);
        getActivity().setTitle("Shares Details");
    }



    ProgressDialog progressDialog;
    SimpleDateFormat sdf;
    ListView ls;
    /**
     * Assigned a new list by each doInBackground run and read by onPostExecute to build the
     * adapter.
     */
    List<Map<String, String>> data = null;


    public class load_shtrans extends AsyncTask<String,String,String>
    {
        String z=  "";
        Boolean isSuccess=false;


        @Override
        protected void onPreExecute() {
            progressDialog=new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(String s){
            if (getActivity() == null) return;
            progressDialog.dismiss();
            if (isSuccess==true) {
                // From-keys and to-ids pair by position, so sh_with fills txtshtranwith and sh_tot
                // fills txtshtrantotsh; reordering one array without the other mislabels columns.
                SimpleAdapter adapter = new SimpleAdapter(getActivity(), data, R.layout.sh_trans_rows,
                        new String[]{"sh_date", "sh_part", "sh_with", "sh_dep", "sh_tot", "sh_amt"},
                        new int[]{R.id.txtshtrandate, R.id.txtshtranpart, R.id.txtshtranwith, R.id.txtshtrandep,R.id.txtshtrantotsh, R.id.txtshtranbalamt});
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
                    // SL_No order lists transactions in entry order; the fetched SL_No column
                    // itself is not shown.
                    String query = "select SL_No,SH_DATE,RECEPIT,SHARES_BUY,SHARES_SELL,TOTAL_SHARES,BAL_AMOUNT from SHARES where P_NO=? order by Sl_NO";
                    PreparedStatement stmt = connect.prepareStatement(query);
                    stmt.setString(1, Uname.toString());
                    ResultSet rs = stmt.executeQuery();
                    data = new ArrayList<>();
                    if(rs!=null) {

                        while (rs.next())
                        {
                            Map<String, String> datanum = new HashMap<String, String>();
                            // NULL dates become null entries; other dates print as day, English
                            // month abbreviation and year per sdf.
                            datanum.put("sh_date", rs.getDate("SH_DATE") == null ? null : sdf.format(rs.getDate("SH_DATE")).toString());
                            datanum.put("sh_part", rs.getString("RECEPIT"));
                            // SHARES_SELL goes under sh_with and SHARES_BUY under sh_dep; all
                            // three share counts use ICF, so 10.00 reads 10.
                            datanum.put("sh_with", rs.getString("SHARES_SELL") == null ? null : ICF.format(new Double(rs.getString("SHARES_SELL"))));
                            datanum.put("sh_dep", rs.getString("SHARES_BUY") == null ? null : ICF.format(new Double(rs.getString("SHARES_BUY"))));
                            datanum.put("sh_tot",rs.getString("TOTAL_SHARES") == null ? null : ICF.format(new Double(rs.getString("TOTAL_SHARES"))));
                            // Only the balance amount carries the rupee sign and fixed decimals,
                            // e.g. 1234.5 shows as 1,234.50 after the sign.
                            datanum.put("sh_amt",rs.getString("BAL_AMOUNT") == null ? null : "\u20B9 "+ICFD.format(new Double(rs.getString("BAL_AMOUNT"))));
                            data.add(datanum);

                        }
                        connect.close();
                        z = "Data Loaded";
                        // Reached even with zero rows, so an empty list is bound instead of a
                        // message.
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
                // A failure anywhere, such as a non-numeric count, discards all rows and the
                // exception message is toasted.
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
