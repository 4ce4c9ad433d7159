/*
 * Robolectric tests for the one-off and instalment payment screens, which are opened from the
 * first row on page 2 of the main tab's pager. open records that row's number and price, clicks
 * one of its buttons, and takes the new screen from Host.next. It then waits through reflection
 * until the screen's dNumber field is set. The tests type values through popups and pick dates
 * through dialogs, checking toasts and row texts. submitted checks that the screen closes and that
 * the order then appears on page 3.
 */
package com.zalvilix.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.zalvilix.doctor.docapplication.MainActivity;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.ObligationsEntity;
import com.zalvilix.doctor.utils.SharedUtil;

/** Jobs 10-11: one-off payment and instalments, opened from the "pay method to agree" tab. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Both are filled by open from the chosen row; submitted looks for dnumber, and instalments
     * splits price.
     */
    private String dnumber;
    private String price;
    /**
     * The payment screen from the latest open call; row, click, submit and submitted all act on
     * it.
     */
    private Activity a;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        Host.signIn();
    }

    @Test
    public void oneOffPayment() throws Exception {
        open(R.id.btn_mp_confirm);
        assertEquals(price, text(a, R.id.tv_pm_price));
        View flag = a.findViewById(R.id.ll_pm_flag);
        assertEquals(View.VISIBLE, flag.getVisibility());
        // The false radio hides the flag area and the true one shows it again.
        a.findViewById(R.id.rb_pm_false).performClick();
        assertEquals(View.GONE, flag.getVisibility());
        a.findViewById(R.id.rb_pm_true).performClick();
        assertEquals(View.VISIBLE, flag.getVisibility());
        // An empty prepaid amount is refused with a toast before anything is sent.
        submit(R.id.btn_pm_confirm, "预交金额不能为空");
        ((EditText) a.findViewById(R.id.et_pm_money)).setText("500");
        Host.submitBeforeKey(a, "dNumber", R.id.btn_pm_confirm);
        submitted(R.id.btn_pm_confirm);
    }

    @Test
    public void instalments() throws Exception {
        open(R.id.btn_mp_next);
        // For example, a price of "6600" gives "3300.0".
        String half = "" + Double.parseDouble(price) / 2;
        edit(0, R.id.ll_ii_money, half);
        edit(0, R.id.ll_ii_ybMoney, "100");
        // Starting from one row, the three adds make four rows and the delete removes the last,
        // leaving the three asserted below.
        click(0, R.id.btn_ii_add);
        click(1, R.id.btn_ii_add);
        click(2, R.id.btn_ii_add);
        click(3, R.id.btn_delete);
        assertEquals(3, ((ListView) a.findViewById(R.id.lv_instalment)).getChildCount());
        // Rows 0 and 2 each hold half the price, and row 1 keeps zero.
        edit(2, R.id.ll_ii_money, half);
        click(2, R.id.cb_false);
        click(2, R.id.ll_ii_date);
        // pick sets today plus 30 days, which day(30) formats for the check below.
        pick(30);
        assertEquals("￥" + half, text(row(2), R.id.tv_ii_money));
        assertEquals(day(30), text(row(2), R.id.tv_ii_date));
        // the zero-money row in the middle is left out, or the stand-in would refuse it
        submitted(R.id.btn_im_confirm);
    }

    @Test
    public void instalmentDateRules() throws Exception {
        open(R.id.btn_mp_next);
        click(0, R.id.ll_ii_date);
        // Yesterday is refused, and the row keeps today's date.
        pick(-1);
        assertEquals("分期时间不能小于当前时间", ShadowToast.getTextOfLatestToast());
        assertEquals(day(0), text(row(0), R.id.tv_ii_date));
        click(0, R.id.ll_ii_date);
        pick(10);
        // Row 0 now has today plus 10; the added row starts at today, earlier than row 0.
        click(0, R.id.btn_ii_add);
        // the added period defaults to today, before the first: submitting is refused and nothing is sent
        edit(0, R.id.ll_ii_money, "100");
        edit(1, R.id.ll_ii_money, "100");
        ShadowLog.clear();
        submit(R.id.btn_im_confirm, "日期不能小于上一期");
        // No "install" log entry means the refused submit sent no request.
        assertTrue(ShadowLog.getLogsForTag("install").isEmpty());
        click(1, R.id.ll_ii_date);
        // After the refusal a different dialog is open, which pick(20) then answers.
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        pick(5);
        assertEquals("日期不能小于上一期", ShadowToast.getTextOfLatestToast());
        assertEquals(day(0), text(row(1), R.id.tv_ii_date));
        assertNotSame(first, ShadowDialog.getLatestDialog());
        pick(20);
        assertEquals(day(10), text(row(0), R.id.tv_ii_date));
        assertEquals(day(20), text(row(1), R.id.tv_ii_date));
    }

    @Test
    public void instalmentMoneyAndDeposit() throws Exception {
        open(R.id.btn_mp_next);
        submit(R.id.btn_im_confirm, "请填写分期详情");
        // An empty amount is refused, both for the money and for the deposit.
        edit(0, R.id.ll_ii_money, "");
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        edit(0, R.id.ll_ii_ybMoney, "");
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        edit(0, R.id.ll_ii_money, "300");
        // With cb_false, the deposit equals the 300 typed above and the flag area hides; cb_true
        // sets the deposit to 0.0 and shows the flag area.
        click(0, R.id.cb_false);
        assertTrue(((CompoundButton) row(0).findViewById(R.id.cb_false)).isChecked());
        assertEquals(View.GONE, row(0).findViewById(R.id.ll_ii_flag).getVisibility());
        assertEquals("￥300.0", text(row(0), R.id.tv_ii_ybMoney));
        click(0, R.id.cb_true);
        assertTrue(((CompoundButton) row(0).findViewById(R.id.cb_true)).isChecked());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.ll_ii_flag).getVisibility());
        assertEquals("￥0.0", text(row(0), R.id.tv_ii_ybMoney));
    }

    @Test
    public void noDeposit() throws Exception {
        // Saving this value before the screens open hides the deposit and flag areas on both
        // payment screens.
        SharedUtil.getInstance().saveYb(RuntimeEnvironment.getApplication(), "无");
        open(R.id.btn_mp_next);
        assertEquals(View.GONE, row(0).findViewById(R.id.ll_ii_yb).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.ll_ii_flag).getVisibility());
        // open builds a new MainActivity each time, so the one-off screen is reached from a fresh
        // list.
        open(R.id.btn_mp_confirm);
        assertEquals(View.GONE, a.findViewById(R.id.ll_pm_yb).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_pm_flag).getVisibility());
        // the agreed price itself is sent as prepaid
        submitted(R.id.btn_pm_confirm);
    }

    /** Opens the order-management tab on a page and waits for its list to show rows. */
    private static ListView list(int page, int listId) throws Exception {
        // A new MainActivity is built on every call, on the main tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("KEY", 1)).setup().get();
        final ViewPager vp = (ViewPager) main.findViewById(R.id.vp_fragment_main);
        // the pager gets its pages once the badge counts arrive
        Host.until(() -> vp.getAdapter() != null);
        vp.setCurrentItem(page);
        // getChildCount counts laid-out rows, so this waits until rows are actually on screen.
        Host.until(() -> main.findViewById(listId) != null && ((ListView) main.findViewById(listId)).getChildCount() > 0);
        return (ListView) main.findViewById(listId);
    }

    /** Clicks a button of the first "pay method to agree" row; the screen it opens, ready to submit. */
    private void open(int button) throws Exception {
        // The first on-screen row of the "pay method to agree" list.
        View row = list(2, R.id.lv_pay_total).getChildAt(0);
        dnumber = text(row, R.id.tv_mp_No);
        price = text(row, R.id.tv_mp_price);
        row.findViewById(button).performClick();
        a = Host.next();
        // The field is read through reflection, and the wait lasts until the screen has set it.
        final Field f = a.getClass().getDeclaredField("dNumber");
        f.setAccessible(true);
        Host.until(() -> f.get(a) != null);
        if (button == R.id.btn_mp_next) {
            // The instalment screen is ready once its money text shows the row's price.
            Host.until(() -> price.equals(text(a, R.id.tv_in_money)));
        }
    }

    private void submit(int button, String toast) throws Exception {
        a.findViewById(button).performClick();
        // Running the main looper's pending tasks lets the toast show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Submits, sees the screen close and the order in the "patient to pay" tab. */
    private void submitted(int button) throws Exception {
        a.findViewById(button).performClick();
        // The screen must finish before the order is looked for on page 3.
        Host.until(() -> a.isFinishing());
        assertEquals("付款方式已提交", ShadowToast.getTextOfLatestToast());
        ListView lv = list(3, R.id.lv_obligations);
        boolean found = false;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // |= keeps looking through every row and ends true if any row holds the number.
            found |= dnumber.equals(((ObligationsEntity.DataBean) lv.getAdapter().getItem(i)).getDnumber());
        }
        assertTrue(found);
    }

    private View row(int i) {
        // Idling first makes the children reflect the latest click or edit.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) a.findViewById(R.id.lv_instalment)).getChildAt(i);
    }

    private void click(int i, int id) {
        row(i).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a value into the popup that a row part opens and confirms it. */
    private void edit(int i, int id, String value) {
        click(i, id);
        // The popup that the click above opened.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) pop.findViewById(R.id.et_fe_text)).setText(value);
        pop.findViewById(R.id.btn_pop_fe_confirm).performClick();
    }

    /** Sets the shown date picker to today plus the given days and confirms. */
    private static void pick(int days) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, e.g. January 31 plus 1 gives February 1.
        c.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) find(d.getWindow().getDecorView())).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v) {
        // Depth-first; returns the first DatePicker found, or null.
        if (v instanceof DatePicker) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i));
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    private static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // The same yyyy-MM-dd form the rows show, in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static String text(Object parent, int id) {
        // parent may be an Activity or a View, and the lookup goes by its type.
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
