/*
 * Covers the balance screen reached from the me tab, its bill list, the withdrawal screen, and the
 * card choice and add screens. tip builds a main screen on the me tab and opens the balance
 * screen. withdrawScreen and started turn the next started intent into a running
 * ActivityController, so a test can pause, stop and resume screens as if they were stacked.
 * CardAdapter.selectIndex is static and carries the chosen card between screens and tests, which
 * is why setUp and tearDown both reset it to -1. Users doctor01 and doctor02 are switched through
 * SharedUtil to reach a user with a card and one without.
 */
package com.zalvilix.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.zalvilix.doctor.activity.AddCardActivity;
import com.zalvilix.doctor.activity.ChoiceCardActivity;
import com.zalvilix.doctor.activity.SuccessActivity;
import com.zalvilix.doctor.activity.WithdrawActivity;
import com.zalvilix.doctor.activity.Withdraw_Activity;
import com.zalvilix.doctor.adapter.CardAdapter;
import com.zalvilix.doctor.docapplication.MainActivity;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.utils.SharedUtil;

/** Jobs 17-19: balance and bills, withdrawal, bank cards; from the me tab's balance row. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        Host.signIn();
        CardAdapter.selectIndex = -1;
    }

    @After
    public void tearDown() {
        CardAdapter.selectIndex = -1;
    }

    @Test
    public void balanceAndBills() throws Exception {
        Activity t = tip();
        // The balance is shown as "￥" followed by a number with exactly two decimals.
        assertTrue(text(t, R.id.tv_tip_money).matches("￥\\d+\\.\\d\\d"));
        List<String> bills = bills(t);
        // The list opens with a month header of two digits followed by "月".
        assertTrue(bills.get(0).matches("\\d\\d月"));
        // seeded bills, newest first: a month header before each run of one month
        assertTrue(String.join("|", bills).endsWith("|05月|05-12 + 300.00 打赏|05-06 + 400.00 打赏"
                + "|04月|04-20 - 300.00 提现成功|04-02 + 500.00 打赏|03月|03-18 - 200.00 提现成功|03-05 + 300.00 打赏"));
    }

    @Test
    public void withdraw() throws Exception {
        Activity t = tip();
        // substring(1) drops the "￥", e.g. "￥10.00" becomes "10.00", the form the withdrawal
        // screen shows.
        String balance = text(t, R.id.tv_tip_money).substring(1);
        final Withdraw_Activity w = withdrawScreen(t).get();
        assertEquals("当前打赏余额" + balance + "元，", text(w, R.id.tv_wd_balance));
        assertEquals("中国建设银行(5678)", text(w, R.id.tv_card_info));
        EditText amount = (EditText) w.findViewById(R.id.et_wd_money);
        // tv_wd_all copies the whole balance into the amount field.
        w.findViewById(R.id.tv_wd_all).performClick();
        assertEquals(balance, amount.getText().toString());
        amount.setText("");
        // Each submit waits for its own toast. Empty fails first, then an amount above the
        // balance, and "1.00" finally goes through.
        submit(w, "请输入提现金额");
        amount.setText("1000000");
        submit(w, "提现金额超出余额");
        amount.setText("1.00");
        submit(w, "提现申请已提交");
        Activity s = Host.next();
        assertTrue(s instanceof SuccessActivity);
        // Leaving the success screen finishes it and opens the main screen on the me tab.
        s.findViewById(R.id.ll_left).performClick();
        assertTrue(s.isFinishing());
        Activity main = Host.next();
        assertTrue(main instanceof MainActivity);
        assertTrue(((CompoundButton) main.findViewById(R.id.rb_main_center)).isChecked());
        // the stand-in lowered the balance and added the bill
        t = tip();
        // BigDecimal keeps the balance's two decimals, e.g. "10.00" minus 1 gives "9.00", matching
        // "￥9.00".
        assertEquals("￥" + new BigDecimal(balance).subtract(BigDecimal.ONE), text(t, R.id.tv_tip_money));
        List<String> bills = bills(t);
        // The new withdrawal is dated today, so today's two-digit month, e.g. "06月", heads the
        // list.
        assertEquals(new SimpleDateFormat("MM").format(new Date()) + "月", bills.get(0));
        assertTrue(bills.get(1).endsWith(" - 1.00 提现中"));
    }

    @Test
    public void chooseAndAddCard() throws Exception {
        ActivityController<Withdraw_Activity> wc = withdrawScreen(tip());
        final Withdraw_Activity w = wc.get();
        w.findViewById(R.id.tv_card_info).performClick();
        // started consumes the intent, and pausing and stopping the withdrawal screen mirrors it
        // being covered by the card list.
        ActivityController<ChoiceCardActivity> cc = started(ChoiceCardActivity.class);
        wc.pause().stop();
        final ListView lv = (ListView) cc.get().findViewById(R.id.lv_card);
        // The list's children are awaited because choose and icon work on laid-out children, not
        // adapter views.
        Host.until(() -> lv.getChildCount() > 0);
        // n counts the saved cards plus the trailing "use a new card" row.
        int n = lv.getAdapter().getCount();
        assertEquals("中国建设银行(5678)", text(lv.getChildAt(0), R.id.tv_card_name));
        assertEquals("使用新卡提现", text(lv.getChildAt(n - 1), R.id.tv_card_name));
        // Nothing is chosen yet (selectIndex -1), so confirming is refused.
        confirm(cc);
        assertEquals("请选择银行卡", ShadowToast.getTextOfLatestToast());
        choose(lv, n - 1);
        // The icons are compared by the resource id they were loaded from, so the choice shows on
        // the last row only.
        assertEquals(R.mipmap.icon_selected, icon(lv, n - 1));
        assertEquals(R.mipmap.icon_unselect, icon(lv, 0));
        confirm(cc);
        final AddCardActivity add = started(AddCardActivity.class).get();
        cc.pause().stop();
        View btn = add.findViewById(R.id.btn_add);
        btn.performClick();
        assertEquals("请输入持卡人姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_card_name)).setText("李明");
        btn.performClick();
        assertEquals("请输入持卡人卡号", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_card_number)).setText("6228480012345678901");
        btn.performClick();
        Host.until(() -> add.isFinishing());
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // Restarting and resuming the card list reloads it, adding one child for the new card.
        cc.restart().resume();
        Host.until(() -> lv.getChildCount() == n + 1);
        // The new card goes before the trailing row: with n = 2, child 1 becomes the new card and
        // the "new card" row moves to child 2.
        assertEquals("中国农业银行(8901)", text(lv.getChildAt(n - 1), R.id.tv_card_name));
        choose(lv, n - 1);
        confirm(cc);
        assertTrue(cc.get().isFinishing());
        // Resuming the withdrawal screen makes it show the card chosen in the list.
        wc.restart().resume();
        Host.until(() -> "中国农业银行(8901)".equals(text(w, R.id.tv_card_info)));
    }

    @Test
    public void noCard() throws Exception {
        // doctor02 has no saved card, so the label stays at its placeholder and only the "new
        // card" row is listed.
        SharedUtil.getInstance().saveUserName(RuntimeEnvironment.getApplication(), "doctor02");
        final Withdraw_Activity w = Robolectric.buildActivity(Withdraw_Activity.class,
                new Intent().putExtra("money", "0.00")).setup().get();
        Host.until(() -> "请选择银行卡".equals(text(w, R.id.tv_card_info)));
        ((EditText) w.findViewById(R.id.et_wd_money)).setText("1.00");
        submit(w, "请选择银行卡");
        w.findViewById(R.id.tv_card_info).performClick();
        ActivityController<ChoiceCardActivity> cc = started(ChoiceCardActivity.class);
        final ListView lv = (ListView) cc.get().findViewById(R.id.lv_card);
        Host.until(() -> lv.getChildCount() > 0);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("使用新卡提现", text(lv.getChildAt(0), R.id.tv_card_name));
        choose(lv, 0);
        confirm(cc);
        assertTrue(Host.next() instanceof AddCardActivity);

        // a choice left past the end of a shorter card list: no card is taken
        SharedUtil.getInstance().saveUserName(RuntimeEnvironment.getApplication(), "doctor01");
        // Index 3 lies past doctor01's list, so the withdrawal screen takes no card and keeps the
        // placeholder.
        CardAdapter.selectIndex = 3;
        final Withdraw_Activity w2 = Robolectric.buildActivity(Withdraw_Activity.class,
                new Intent().putExtra("money", "10.00")).setup().get();
        Host.until(() -> "请选择银行卡".equals(text(w2, R.id.tv_card_info)));
        ((EditText) w2.findViewById(R.id.et_wd_money)).setText("1.00");
        submit(w2, "请选择银行卡");
    }

    /** Opens the me tab, taps the balance row and waits for the balance. */
    private static Activity tip() throws Exception {
        // The "KEY" extra 2 opens the me tab, which holds the balance row.
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("KEY", 2)).setup().get();
        main.findViewById(R.id.ll_center_tip).performClick();
        final Activity t = Host.next();
        Host.until(() -> text(t, R.id.tv_tip_money).startsWith("￥"));
        return t;
    }

    /** The bill details from the balance screen, each entry as shown: a month header or "date money type". */
    private static List<String> bills(Activity t) throws Exception {
        // The balance screen's right title button opens the bill list.
        t.findViewById(R.id.tv_right_button).performClick();
        final ListView lv = (ListView) Host.next().findViewById(R.id.lv_wd_detail);
        Host.until(() -> lv.getAdapter().getCount() > 0);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            // Rows with ll_iw_flag2 visible are month headers; the others are joined as date,
            // money and type.
            l.add(v.findViewById(R.id.ll_iw_flag2).getVisibility() == View.VISIBLE ? text(v, R.id.tv_iw_month)
                    : text(v, R.id.tv_iw_date) + " " + text(v, R.id.tv_iw_money) + " " + text(v, R.id.tv_iw_type));
        }
        return l;
    }

    /** The withdrawal screen from the balance screen, once its card label and encrypted user name are there. */
    private static ActivityController<Withdraw_Activity> withdrawScreen(Activity t) throws Exception {
        t.findViewById(R.id.btn_tip_confirm).performClick();
        final ActivityController<Withdraw_Activity> c = started(Withdraw_Activity.class);
        // The private rsaName field is read by reflection; the screen is ready once it is set and
        // the card label is filled.
        final Field f = Withdraw_Activity.class.getDeclaredField("rsaName");
        f.setAccessible(true);
        Host.until(() -> f.get(c.get()) != null && text(c.get(), R.id.tv_card_info).length() > 0);
        return c;
    }

    private static <T extends Activity> ActivityController<T> started(Class<T> cls) {
        // getNextStartedActivity removes the intent from the queue; the same intent builds the
        // controller, so its extras reach the screen.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup();
    }

    private static void submit(Activity w, final String toast) throws Exception {
        w.findViewById(R.id.btn_wd_confirm).performClick();
        Host.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void confirm(ActivityController<ChoiceCardActivity> cc) {
        cc.get().findViewById(R.id.btn_cc_confirm).performClick();
    }

    private static void choose(ListView lv, int i) {
        // Clicks the laid-out child at i, then idles so the adapter's refresh of the selection
        // icons runs.
        lv.performItemClick(lv.getChildAt(i), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int icon(ListView lv, int i) {
        // getCreatedFromResId gives the resource id the drawable was created from, which the test
        // compares with the mipmap ids.
        return shadowOf(((ImageView) lv.getChildAt(i).findViewById(R.id.iv_card_sel)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Accepts either an Activity or a View as the parent, so one helper serves screens and list
     * rows.
     */
    private static String text(Object parent, int id) {
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
