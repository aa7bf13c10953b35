/*
 * Shows one member's savings bank opening balance and a list of that member's savings
 * transactions. onCreateView takes the "Username" extra from the host activity's intent as the
 * P_NO key and reads OPEN_BAL_SAV from Account on the calling thread. It then starts load_sbtrans,
 * which reads Sav_BANK rows in the background and binds them to the list. The task relies on sdf,
 * connectionClass, Uname and ls, which onCreateView sets before calling execute.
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

public class savbank_details_main extends Fragment {
    ConnectionClass connectionClass;
    String Uname;
    TextView savbankamt;

    DecimalFormat ICF=new DecimalFormat("###,###,##0.##");
    /**
     * Always two decimals with groups of three: 1234567.5 becomes 1,234,567.50, using the default
     * locale's separators.
     */
    DecimalFormat ICFD=new DecimalFormat("###,###,##0.00");



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate.inflate(R.layout.fragment_sb_details, container, false);
        // Locale.US keeps the month abbreviation in English whatever the device language; the
        // background task reuses this instance.
        sdf=new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        connectionClass = new ConnectionClass();

        Intent intent=getActivity().getIntent();
        Uname=intent.getStringExtra("Username");


        savbankamt=view.findViewById(R.id.txtsbamt);

        Connection connect = null;
        try {
            connect = connectionClass.CONN();
            if (connect == null) {
                Toast.makeText(getActivity(), "Check Your Internet Access!", Toast.LENGTH_LONG).show();
            } else {
                String query = "select OPEN_BAL_SAV from Account where P_NO=?";
                PreparedStatement stmt = connect.prepareStatement(query);
                stmt.setString(1, Uname.toString());
                ResultSet rs = stmt.executeQuery();
                // Only the first matching Account row is read; no match gives the credentials
                // toast and leaves the balance text as laid out.
                if (rs.next()) {

                    // A NULL balance clears the text; otherwise the string is parsed as a Double,
                    // so 1500 shows as the rupee sign plus 1,500.00, and a non-numeric value
                    // throws into the catch toast.
                    if(rs.getString("OPEN_BAL_SAV")==null){
                        savbankamt.setText(null);
                    }else{
                        savbankamt.setText(  "\u20B9 "+ICFD.format(new Double(rs.getString("OPEN_BAL_SAV"))));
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
        ls=view.findViewById(R.id.sbtranlist);
        // ls has to be assigned before execute because onPostExecute binds the adapter to it.
        new savbank_details_main.load_sbtrans().execute("");
        return view;
    }

    @Override
    public void  onViewCreated(View view,Bundle savedInstanceState)
    {
        super.onViewCreated(view,savedInstanceState);
        getActivity().setTitle("Saving Bank Details");
    }



    ProgressDialog progressDialog;
    SimpleDateFormat sdf;
    ListView ls;
    /**
     * Replaced by doInBackground on each load and handed to the adapter in onPostExecute; each map
     * is one transaction row.
     */
    List<Map<String, String>> data = null;


    /**
     * z carries the message returned to onPostExecute, and isSuccess decides there between binding
     * the list and toasting that message.
     */
    public class load_sbtrans extends AsyncTask<String,String,String>
    {
        String z=  "";
        Boolean isSuccess=false;


        @Override
        protected void onPreExecute() {
            progressDialog=new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // Not cancelable, so the spinner stays until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(String s){
            // If the fragment is no longer attached when the load ends, this returns before
            // touching the dialog or the list.
            if (getActivity() == null) return;
            progressDialog.dismiss();
            if (isSuccess==true) {
                // Keys and view ids pair by position, e.g. sb_dep fills txtsbtrandep; a null value
                // in the map leaves that view empty.
                SimpleAdapter adapter = new SimpleAdapter(getActivity(), data, R.layout.sb_trans_rows,
                        new String[]{"sb_date", "sb_part", "sb_dep", "sb_with", "sb_bal"},
                        new int[]{R.id.txtsbtrandate, R.id.txtsbtranpart, R.id.txtsbtrandep, R.id.txtsbtranwith, R.id.txtsbtranbalamt});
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
                    String query = "select SL_No,SAV_DATE,PARTICULARS,DEPOSIT,WITHDRAWAL,BALANCE from Sav_BANK where P_NO=? order by Sl_NO";
                    PreparedStatement stmt = connect.prepareStatement(query);
                    stmt.setString(1, Uname.toString());
                    ResultSet rs = stmt.executeQuery();
                    // When no rows match, the list stays empty but isSuccess still becomes true,
                    // so an empty list is bound rather than a message shown.
                    data = new ArrayList<>();
                    if(rs!=null) {

                        while (rs.next())
                        {
                            Map<String, String> datanum = new HashMap<String, String>();
                            datanum.put("sb_date", rs.getDate("SAV_DATE") == null ? null : sdf.format(rs.getDate("SAV_DATE")).toString());
                            datanum.put("sb_part", rs.getString("PARTICULARS"));
                            // NULL amounts stay null in the map; others get the rupee sign and two
                            // decimals, e.g. 250 becomes 250.00.
                            datanum.put("sb_dep", rs.getString("DEPOSIT") == null ? null : "\u20B9 "+ICFD.format(new Double(rs.getString("DEPOSIT"))));
                            datanum.put("sb_with", rs.getString("WITHDRAWAL") == null ? null : "\u20B9 "+ICFD.format(new Double(rs.getString("WITHDRAWAL"))));
                            datanum.put("sb_bal",rs.getString("BALANCE") == null ? null : "\u20B9 "+ICFD.format(new Double(rs.getString("BALANCE"))));
                            data.add(datanum);

                        }
                        connect.close();
                        z = "Data Loaded";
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
                // Any exception, including one from parsing a non-numeric amount, drops the whole
                // load and its message becomes the toast text.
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
