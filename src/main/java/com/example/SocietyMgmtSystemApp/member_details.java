/*
 * Loads one member's account record from the database and fills the member details screen with it.
 * onViewCreated reads the member number from the hosting activity's "Username" intent extra and
 * binds every TextView. It then shows a non-cancelable spinner and runs a single parameterized
 * query on the calling thread, using a connection from ConnectionClass.CONN. The one result row
 * supplies personal fields as plain text and balances as formatted currency, and the FD and RD
 * totals come from aggregate subqueries in the same statement. A missing connection, a missing row
 * and any thrown exception each end in a Toast, and the spinner is dismissed after the connection
 * is released.
 */
package com.example.SocietyMgmtSystemApp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class member_details extends Fragment
{
    /**
     * These are the output views, one per displayed field. All of them are bound in onViewCreated
     * before the query runs, because the result handling writes to them directly.
     */
    TextView mempno;
    TextView mempayno;
    TextView memname;
    TextView memdoa;
    TextView memdob;
    TextView memfname;
    TextView memnom_name;
    TextView memnomrel;
    TextView memdept;
    TextView memdesig;
    TextView mememail;
    TextView memmob;
    TextView memopsh;
    TextView memshamt;
    TextView memcdamt;
    TextView memsbamt;
    TextView memordamt;
    TextView memordinstal;
    TextView mememeramt;
    TextView mememerinstal;
    TextView memspecamt;
    TextView memspecinstal;
    TextView memartamt;
    TextView memartinstal;
    TextView memrdamt;
    TextView memfdamt;
    ConnectionClass connectionClass;
    /**
     * The member number fills every placeholder in the query. It is also shown as-is in mem_pno,
     * in place of a column value.
     */
    String Uname = "";
    ProgressDialog progressDialog;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_member_details,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Member Details Section");
        // Dates show as a two-digit day, a three-letter English month and a four-digit year.
        // Locale.US keeps the month names the same whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        // IPF drops zero decimals and ICF always keeps two: 1234.5 becomes 1,234.5 and 1,234.50,
        // and 12.0 becomes 12 and 12.00. Grouping is in threes throughout, because it is taken
        // from the last separator in the pattern.
        DecimalFormat IPF = new DecimalFormat("###,###,##0.##");
        DecimalFormat ICF = new DecimalFormat("###,###,##0.00");
        connectionClass = new ConnectionClass();
        //Receiving username from the activity's intent
        Uname = getActivity().getIntent().getStringExtra("Username");

        //Value Assigning
        mempno = view.findViewById(R.id.mem_pno);
        mempayno = view.findViewById(R.id.mem_payno);
        memname = view.findViewById(R.id.mem_name);
        memdoa = view.findViewById(R.id.mem_doa);
        memdob = view.findViewById(R.id.mem_dob);
        memfname = view.findViewById(R.id.mem_faname);
        memnom_name = view.findViewById(R.id.mem_nom_name);
        memnomrel = view.findViewById(R.id.mem_rel_nom_name);
        memdept = view.findViewById(R.id.mem_dept);
        memdesig = view.findViewById(R.id.mem_desig);
        mememail = view.findViewById(R.id.mem_emailid);
        memmob = view.findViewById(R.id.mem_mobno);
        memopsh = view.findViewById(R.id.mem_opsh);
        memshamt = view.findViewById(R.id.mem_shamt);
        memcdamt = view.findViewById(R.id.mem_cdamt);
        memsbamt = view.findViewById(R.id.mem_sbamt);
        memordamt = view.findViewById(R.id.mem_ordamt);
        memordinstal = view.findViewById(R.id.mem_ordinstal);
        mememeramt = view.findViewById(R.id.mem_emeramt);
        mememerinstal = view.findViewById(R.id.mem_emerinstal);
        memspecamt = view.findViewById(R.id.mem_specamt);
        memspecinstal = view.findViewById(R.id.mem_specinstal);
        memartamt = view.findViewById(R.id.mem_artamt);
        memartinstal = view.findViewById(R.id.mem_artinstal);
        memfdamt = view.findViewById(R.id.mem_fdamt);
        memrdamt = view.findViewById(R.id.mem_rdamt);

        //Value Assigning End

        //Progress dialog
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog appears before the query and is dismissed at the end of this method, after
        // the finally block.
        progressDialog.show();
        // Back cannot dismiss the dialog, so it stays up until the explicit dismiss below.
        progressDialog.setCancelable(false);

    Connection con = null;
    try
        {
        con = connectionClass.CONN();
        // CONN reports failure by returning null rather than by throwing, so that case gets its
        // own message and the query is skipped.
        if(con == null)
        {
            Toast.makeText(getActivity(),"Check Your Internet Access!",Toast.LENGTH_LONG).show();
        }
        else
        {
            // All three placeholders take the member number. SUM over no matching rows yields
            // NULL, so a member with no FD whose ACCOUNT_STATUS is '1', or with no nonzero RD
            // amount, gets a NULL total, and the checks below show that as a blank field. select *
            // returns every Account column, so the column names read below must match that table.
            String query = "select *,(Select sum(AMOUNT) From FD_MAIN where P_NO=? and ACCOUNT_STATUS='1') as TotalFD," +
                    "(Select sum(RDAMT) From RD_MAIN where P_NO=? and RDAMT<>'0') as TotalRD from Account where P_NO=?";
            PreparedStatement stmt = con.prepareStatement(query);
            // Uname.toString() throws a NullPointerException when the intent has no "Username"
            // extra, and the catch block then shows that exception's message.
            stmt.setString(1, Uname.toString());
            stmt.setString(2, Uname.toString());
            stmt.setString(3, Uname.toString());
            ResultSet rs = stmt.executeQuery();
            // Only the first row is read. No row means the member number matched no account.
            if(rs.next())
            {
                mempno.setText(Uname.toString());
                mempayno.setText(rs.getString("PAY_ROLL_NO"));
                memname.setText(rs.getString("NAME"));
                // A null date is passed through as null, which leaves the TextView empty instead
                // of making format throw.
                memdoa.setText(rs.getDate("D_O_A") == null ? null : sdf.format(rs.getDate("D_O_A")));
                memdob.setText(rs.getDate("D_O_B") == null ? null : sdf.format(rs.getDate("D_O_B")));
                memfname.setText(rs.getString("FATHER_S_NAME"));
                memnom_name.setText(rs.getString("NOMINEE"));
                memnomrel.setText(rs.getString("REL_NOMINEE"));
                memdept.setText(rs.getString("DEPARTMENT"));
                memdesig.setText(rs.getString("DESIGNATION"));
                mememail.setText(rs.getString("EMAIL_ID"));
                memmob.setText(rs.getString("SMS_MOB_NO"));

                // Every amount field below follows the same rule: a NULL column, or a value that
                // getInt reads as 0, blanks the field; otherwise the string is parsed as a Double
                // and formatted. The opening-shares count uses IPF with no currency sign, so 25.0
                // shows as 25.
                if(rs.getString("OPENING_SHARES") == null)
                {
                    memopsh.setText(null);
                }
                else {
                    if (rs.getInt("OPENING_SHARES") == 0) {
                        memopsh.setText(null);
                    } else {
                        memopsh.setText(IPF.format(new Double(rs.getString("OPENING_SHARES"))));
                    }
                }

                if(rs.getString("SHARES_AMOUNT") == null)
                {
                    memshamt.setText(null);
                }
                else
                    {
                        if (rs.getInt("SHARES_AMOUNT") == 0)
                        {
                            memshamt.setText(null);
                        }
                        else
                        {
                            // Money amounts get a rupee sign, a space and ICF's fixed two
                            // decimals, so 1500 shows as ₹ 1,500.00.
                            memshamt.setText("\u20B9 " + ICF.format(new Double(rs.getString("SHARES_AMOUNT"))));
                        }
                }

                if(rs.getString("OPEN_BAL_PROV") == null)
                {
                    memcdamt.setText(null);
                }
                else
                {
                    if (rs.getInt("OPEN_BAL_PROV") == 0)
                    {
                        memcdamt.setText(null);
                    }
                    else
                    {
                        memcdamt.setText("\u20B9 " + ICF.format(new Double(rs.getString("OPEN_BAL_PROV"))));
                    }
                }

                if(rs.getString("OPEN_BAL_SAV") == null)
                {
                    memsbamt.setText(null);
                }
                else
                {
                    if (rs.getInt("OPEN_BAL_SAV") == 0)
                    {
                        memsbamt.setText(null);
                    }
                    else
                    {
                        memsbamt.setText("\u20B9 " + ICF.format(new Double(rs.getString("OPEN_BAL_SAV"))));
                    }
                }

                if(rs.getString("OPEN_BAL_ORD") == null)
                {
                    memordamt.setText(null);
                }
                else
                {
                    if (rs.getInt("OPEN_BAL_ORD") == 0)
                    {
                        memordamt.setText(null);
                    }
                    else
                    {
                        memordamt.setText("\u20B9 " + ICF.format(new Double(rs.getString("OPEN_BAL_ORD"))));
                    }
                }

                if(rs.getString("INS_AMT_ORD") == null)
                {
                    memordinstal.setText(null);
                }
                else
                {
                    // The installment's zero test reads the loan balance column OPEN_BAL_ORD, not
                    // INS_AMT_ORD, so an installment is shown only while that loan's balance reads
                    // as nonzero. The other three loan pairs below follow the same pattern.
                    if (rs.getInt("OPEN_BAL_ORD") == 0)
                    {
                        memordinstal.setText(null);
                    }
                    else
                    {
                        // Installments are formatted with IPF after the rupee sign, so 750.0 shows
                        // as ₹ 750, while balances keep two decimals.
                        memordinstal.setText("\u20B9 " + IPF.format(new Double(rs.getString("INS_AMT_ORD"))));
                    }
                }

                if(rs.getString("OPEN_BAL_EMER") == null)
                {
                    mememeramt.setText(null);
                }
                else
                {
                    if (rs.getInt("OPEN_BAL_EMER") == 0)
                    {
                        mememeramt.setText(null);
                    }
                    else
                    {
                        mememeramt.setText("\u20B9 " + ICF.format(new Double(rs.getString("OPEN_BAL_EMER"))));
                    }
                }

                if(rs.getString("INS_AMT_EMER") == null)
                {
                    mememerinstal.setText(null);
                }
                else
                {
                    if (rs.getInt("OPEN_BAL_EMER") == 0)
                    {
                        mememerinstal.setText(null);
                    }
                    else
                    {
                        mememerinstal.setText("\u20B9 " + IPF.format(new Double(rs.getString("INS_AMT_EMER"))));
                    }
                }

                if(rs.getString("OPEN_BAL_SPEC") == null)
                {
                    memspecamt.setText(null);
                }
                else
                {
                    if (rs.getInt("OPEN_BAL_SPEC") == 0)
                    {
                        memspecamt.setText(null);
                    }
                    else
                    {
                        memspecamt.setText("\u20B9 " + ICF.format(new Double(rs.getString("OPEN_BAL_SPEC"))));
                    }
                }

                if(rs.getString("INS_AMT_SPEC") == null)
                {
                    memspecinstal.setText(null);
                }
                else
                {
                    if (rs.getInt("OPEN_BAL_SPEC") == 0)
                    {
                        memspecinstal.setText(null);
                    }
                    else
                    {
                        memspecinstal.setText("\u20B9 " + IPF.format(new Double(rs.getString("INS_AMT_SPEC"))));
                    }
                }

                if(rs.getString("OPEN_BAL_ART") == null)
                {
                    memartamt.setText(null);
                }
                else
                {
                    if (rs.getInt("OPEN_BAL_ART") == 0)
                    {
                        memartamt.setText(null);
                    }
                    else
                    {
                        memartamt.setText("\u20B9 " + ICF.format(new Double(rs.getString("OPEN_BAL_ART"))));
                    }
                }

                if(rs.getString("INS_AMT_ART") == null)
                {
                    memartinstal.setText(null);
                }
                else
                {
                    if (rs.getInt("OPEN_BAL_ART") == 0)
                    {
                        memartinstal.setText(null);
                    }
                    else
                    {
                        memartinstal.setText("\u20B9 " + IPF.format(new Double(rs.getString("INS_AMT_ART"))));
                    }
                }

                // TotalFD and TotalRD are aliases for the query's subqueries, not Account columns.
                if(rs.getString("TotalFD") == null)
                {
                    memfdamt.setText(null);
                }
                else
                {
                    if (rs.getInt("TotalFD") == 0)
                    {
                        memfdamt.setText(null);
                    }
                    else
                    {
                        memfdamt.setText("\u20B9 " + ICF.format(new Double(rs.getString("TotalFD"))));
                    }
                }

                if(rs.getString("TotalRD") == null)
                {
                    memrdamt.setText(null);
                }
                else
                {
                    if (rs.getInt("TotalRD") == 0)
                    {
                        memrdamt.setText(null);
                    }
                    else
                    {
                        memrdamt.setText("\u20B9 " + ICF.format(new Double(rs.getString("TotalRD"))));
                    }
                }

                con.close();
            }
            else
            {
                // When no row is found, the unknown member number is reported as invalid
                // credentials.
                con.close();
                Toast.makeText(getActivity(),"Invalid Credentials!",Toast.LENGTH_LONG).show();
            }
        }
    }
        catch (Exception ex)
                {
                    // Any SQL or parsing failure, including a NumberFormatException from a
                    // non-numeric amount string, is reported with its message. Fields filled
                    // before the failure keep their values.
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                finally
                {
                    // This runs on every path, including when CONN returned null, in which case
                    // ConnectionClass.close receives null.
                    ConnectionClass.close(con);
                }
        // The dismiss sits after the try statement, so the spinner closes whether the load
        // succeeded or failed.
        progressDialog.dismiss();
    }
}
