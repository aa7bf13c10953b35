/*
 * Checks each home_screen section for member 1001 against rows written straight into the test
 * database. The setup adds a full ACCOUNT row and opens Main2Activity; each test then adds that
 * section's rows, presses its button and compares the figures and list rows shown. Amounts appear
 * with the rupee sign, thousands separators and two decimals, and dates as day, month abbreviation
 * and year. List rows are compared as the texts of each row joined with '|', with empty texts left
 * out, which is how an unset value drops out of a row.
 */
package com.example.SocietyMgmtSystemApp;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// The ten sections of home_screen, each opened through its button for member 1001
public class SectionsTest extends AppTestBase {

    /**
     * Three loan rows shared by the four loan tests, inserted out of serial order; serial 1 falls
     * before the account year that StandIns sets, so it is left out of the lists.
     */
    private static final String LOAN_ROWS = " VALUES (1, '1001', '2026-03-31', 'Salary', 2500.00, 900.00, 90000.00),"
            + " (3, '1001', '2026-05-31', 'Cash', 5000.00, 750.00, 80000.00), (2, '1001', '2026-04-30', 'Salary', 2500.00, 800.00, 85000.00)";
    /**
     * The expected list: the two in-year rows ordered by date, serial 2 before serial 3.
     */
    private static final List<String> LOAN_LIST = Arrays.asList(
            "30-Apr-2026|Salary|₹ 2,500.00|₹ 800.00|₹ 85,000.00", "31-May-2026|Cash|₹ 5,000.00|₹ 750.00|₹ 80,000.00");

    /**
     * Kept so a test can recreate the activity as on a configuration change.
     */
    private ActivityController<Main2Activity> controller;
    private Main2Activity activity;

    @Before
    public void addMember() throws Exception {
        StandIns.db("INSERT INTO ACCOUNT VALUES ('1001', 'PR-77', 'Asha Rao', '2015-06-10', '1980-02-14', 'Ravi Rao', 'Meena Rao',"
                + " 'Wife', 'Accounts', 'Senior Clerk', 'asha@members.example', '9800000001', 40, 4000.00, 25000.00, 12345.50,"
                + " 80000.00, 2500.00, 15000.00, 1000.00, 30000.00, 1500.00, 5000.00, 500.00)");
        Intent member = new Intent().putExtra("Username", "1001").putExtra("Custname", "Asha Rao");
        controller = Robolectric.buildActivity(Main2Activity.class, member).setup();
        activity = controller.get();
        // Lets home_screen's commit take effect so its buttons can be found.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void memberDetails() throws Exception {
        StandIns.db("INSERT INTO FD_MAIN VALUES ('1001', 501, 10000.00, 12, 7.00, '2027-01-15', '1'), ('1001', 400, 5000.00, 12, 6.50, '2025-01-15', '0')",
                "INSERT INTO RD_MAIN VALUES ('1001', 'RD-9', 12000, 1000), ('1001', 'RD-12', 0, 500)");
        click(activity, R.id.btn_member_details);
        assertEquals("Member Details Section", activity.getTitle().toString());
        // Every ACCOUNT column in order, then the total of fixed deposit 501, the only one with
        // status '1', and the recurring total of 12,000, to which RD-12 adds 0; instalment amounts
        // show no decimals.
        assertEquals(Arrays.asList("1001", "PR-77", "Asha Rao", "10-Jun-2015", "14-Feb-1980", "Ravi Rao", "Meena Rao", "Wife",
                "Accounts", "Senior Clerk", "asha@members.example", "9800000001", "40", "₹ 4,000.00", "₹ 25,000.00", "₹ 12,345.50",
                "₹ 80,000.00", "₹ 2,500", "₹ 15,000.00", "₹ 1,000", "₹ 30,000.00", "₹ 1,500", "₹ 5,000.00", "₹ 500",
                "₹ 10,000.00", "₹ 12,000.00"), texts(activity.findViewById(R.id.mem_pno).getParent()));
    }

    @Test
    public void memberDetailsOfAnUnknownMember() throws Exception {
        StandIns.db("DELETE FROM ACCOUNT");
        click(activity, R.id.btn_member_details);
        // With no ACCOUNT row the section reports the member as invalid.
        assertEquals("Invalid Credentials!", toast());
    }

    @Test
    public void shares() throws Exception {
        StandIns.db("INSERT INTO SHARES VALUES (2, '1001', '2026-05-04', 'R-145', 15, 5, 40, 4000.00), (1, '1001', '2025-05-02', 'R-101', 30, 0, 30, 3000.00)");
        click(activity, R.id.btn_shares_sec);
        assertEquals("40", text(R.id.txtshopshares));
        assertEquals("₹ 4,000.00", text(R.id.txtshamt));
        // Listed oldest first although inserted newest first; the header figures 40 and 4,000
        // match the ACCOUNT row.
        assertEquals(Arrays.asList("02-May-2025|R-101|0|30|30|₹ 3,000.00", "04-May-2026|R-145|5|15|40|₹ 4,000.00"), rows(R.id.shtranlist));
    }

    @Test
    public void compulsoryDeposit() throws Exception {
        StandIns.db("INSERT INTO PROVIDEND VALUES (1, '1001', '2026-04-30', 'April deduction', 1000.00, 24000.00)");
        click(activity, R.id.btn_cd_sec);
        assertEquals("₹ 25,000.00", text(R.id.txtcompdepamt));
        assertEquals(Arrays.asList("30-Apr-2026|April deduction|₹ 1,000.00|₹ 24,000.00"), rows(R.id.cdtranlist));
    }

    @Test
    public void savingBank() throws Exception {
        StandIns.db("INSERT INTO SAV_BANK VALUES (1, '1001', '2026-06-12', 'Withdrawal', 0.00, 2654.50, 12345.50)");
        click(activity, R.id.btn_sav_bank_sec);
        assertEquals("₹ 12,345.50", text(R.id.txtsbamt));
        assertEquals(Arrays.asList("12-Jun-2026|Withdrawal|₹ 0.00|₹ 2,654.50|₹ 12,345.50"), rows(R.id.sbtranlist));
    }

    @Test
    public void ordinaryLoan() throws Exception {
        StandIns.db("INSERT INTO ORD_LOAN" + LOAN_ROWS);
        click(activity, R.id.btn_ord_loan_sec);
        // 87,500 matches the earliest listed row's balance of 85,000 plus its 2,500 instalment;
        // the closing figure equals the ACCOUNT row's ordinary loan balance, which here is also
        // the last row's 80,000.
        assertEquals("₹ 87,500.00", text(R.id.txtordopbalamt));
        assertEquals("₹ 80,000.00", text(R.id.txtordclosebalamt));
        assertEquals(LOAN_LIST, rows(R.id.ordtranlist));
    }

    @Test
    public void emergencyLoan() throws Exception {
        StandIns.db("INSERT INTO EMER_LOAN" + LOAN_ROWS);
        click(activity, R.id.btn_emer_loan_sec);
        assertEquals("₹ 87,500.00", text(R.id.txtemeropbalamt));
        // The closing figure is the ACCOUNT row's emergency balance, 15,000, not the last loan
        // row's 80,000.
        assertEquals("₹ 15,000.00", text(R.id.txtemerclosebalamt));
        assertEquals(LOAN_LIST, rows(R.id.emertranlist));
    }

    @Test
    public void specialLoan() throws Exception {
        StandIns.db("INSERT INTO SPEC_LOAN" + LOAN_ROWS);
        click(activity, R.id.btn_spec_loan_sec);
        assertEquals("₹ 87,500.00", text(R.id.txtspecopbalamt));
        assertEquals("₹ 30,000.00", text(R.id.txtspecclosebalamt));
        assertEquals(LOAN_LIST, rows(R.id.spectranlist));
    }

    @Test
    public void articleLoan() throws Exception {
        StandIns.db("INSERT INTO ART_LOAN" + LOAN_ROWS, "UPDATE ART_LOAN SET INTEREST = NULL WHERE SL_NO = 3");
        click(activity, R.id.btn_art_loan_sec);
        assertEquals("₹ 87,500.00", text(R.id.txtartopbalamt));
        assertEquals("₹ 5,000.00", text(R.id.txtartclosebalamt));
        // With the interest of serial 3 set to NULL, its row shows no interest text, which texts
        // leaves out.
        assertEquals(Arrays.asList(LOAN_LIST.get(0), "31-May-2026|Cash|₹ 5,000.00|₹ 80,000.00"), rows(R.id.arttranlist));
    }

    @Test
    public void rowsLoadedWhileTheScreenTurnsShowOnTheNewScreen() throws Exception {
        StandIns.db("INSERT INTO ORD_LOAN" + LOAN_ROWS);
        List<Runnable> loads = new ArrayList<>();
        // AsyncTasks are queued instead of run, so the load started by the button is still pending
        // when the activity is recreated.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        click(activity, R.id.btn_ord_loan_sec);
        activity = controller.recreate().get();
        shadowOf(getMainLooper()).idle();
        // Runs a copy of the queue, so tasks queued meanwhile don't change the list being walked;
        // the rows must appear on the recreated activity.
        new ArrayList<>(loads).forEach(Runnable::run);
        shadowOf(getMainLooper()).idle();
        assertEquals(LOAN_LIST, rows(R.id.ordtranlist));
    }

    @Test
    public void fixedDeposits() throws Exception {
        StandIns.db("INSERT INTO FD_MAIN VALUES ('1001', 502, 20000.00, 24, 7.50, '2027-08-01', '1'),"
                + " ('1001', 501, 10000.00, 12, 7.00, '2027-01-15', '1'), ('1001', 400, 5000.00, 12, 6.50, '2025-01-15', '0')");
        click(activity, R.id.btn_fd_sec);
        // Only the status '1' deposits count, 20,000 plus 10,000; deposit 400 with status '0' is
        // left out, and the rest are numbered in order of deposit number.
        assertEquals("₹ 30,000.00", text(R.id.txttotfdamt));
        assertEquals(Arrays.asList("1|501|₹ 10,000.00|12|7.00|15-Jan-2027", "2|502|₹ 20,000.00|24|7.50|01-Aug-2027"), rows(R.id.fdtranlist));
    }

    @Test
    public void recurringDeposits() throws Exception {
        StandIns.db("INSERT INTO RD_MAIN VALUES ('1001', 'RD-9', 12000, 1000), ('1001', 'RD-7', 0, 500)");
        click(activity, R.id.btn_rd_sec);
        assertEquals("₹ 12,000.00", text(R.id.txttotrdamt));
        // RD-7, with nothing deposited, is left out; 12 Months matches 12,000 over the 1,000
        // instalment.
        assertEquals(Arrays.asList("1|RD-9|₹ 12,000.00|₹ 1,000.00|12 Months"), rows(R.id.rdtranlist));
    }

    @Test
    public void memberWithNoOtherRowsSeesEmptyValues() throws Exception {
        StandIns.db("DELETE FROM ACCOUNT", "INSERT INTO ACCOUNT (P_NO, NAME, D_O_A, DEPARTMENT, OPEN_BAL_ORD, INS_AMT_ORD) VALUES"
                + " ('1001', 'Asha Rao', '2015-06-10', 'Accounts', 0, 2500.00)");
        click(activity, R.id.btn_member_details);
        // Columns left NULL show empty texts, which texts drops, so only four values remain.
        assertEquals("1001|Asha Rao|10-Jun-2015|Accounts", String.join("|", texts(activity.findViewById(R.id.mem_pno).getParent())));
        // A fresh activity from the same intent starts again at home_screen and its section
        // buttons.
        activity = Robolectric.buildActivity(Main2Activity.class, activity.getIntent()).setup().get();
        click(activity, R.id.btn_ord_loan_sec);
        // No loan rows: the opening balance stays blank while the closing balance shows the
        // ACCOUNT row's 0.
        assertEquals("", text(R.id.txtordopbalamt));
        assertEquals("₹ 0.00", text(R.id.txtordclosebalamt));
        assertEquals(0, rows(R.id.ordtranlist).size());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<String> rows(int listId) {
        ListView list = activity.findViewById(listId);
        // ListView children exist only after the shadow lays out the adapter's rows.
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join("|", texts(list.getChildAt(i))));
        }
        return rows;
    }

    // The texts that the TextViews in a view group show, empty ones left out
    private static List<String> texts(Object group) {
        List<String> texts = new ArrayList<>();
        // The group comes from getParent, a ViewParent, hence Object; every child must be a
        // TextView or the cast fails.
        for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
            String text = ((TextView) ((ViewGroup) group).getChildAt(i)).getText().toString();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return texts;
    }
}
