/*
 * Robolectric tests that drive MainActivity's index tab and order-management tab through their
 * pagers, tab headers, list rows, dialogs and popups, then check the texts, badges, toasts and
 * logged requests that result. Each test first calls open with a KEY extra, which sets the shared
 * field a and waits for the first page's list to fill. The helpers list, tab, badge, text and
 * click then reach views by id, and Host.until waits for asynchronous answers before anything is
 * read. Host.prepare and Host.signIn run before every test.
 */
package com.zalvilix.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;
import com.zalvilix.doctor.adapter.NonPayAdapter;
import com.zalvilix.doctor.docapplication.MainActivity;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.OrderEntity;

/** Jobs 4, 5, 6 and 12: the index tab's payment lists, the order tabs, their badges, sorting, confirm and cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class OrderListsTest {

    /**
     * list compares a pager id with this one to pick mMainFragment as the host; any other id makes
     * it use mIndexFragment.
     */
    private static final int VP = R.id.vp_fragment_main;
    /**
     * Set by open, and directly in orderTabsShowWhenTheirCountsFail; list and pager read it, so
     * open must run before them.
     */
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        // prepare runs before signIn, and both run before every test.
        Host.prepare();
        Host.signIn();
    }

    @Test
    public void indexTabShowsPaymentStatesAndSorts() throws Exception {
        open(0);
        Fragment host = a.mIndexFragment;
        // Detaching and reattaching the index fragment first means the lists checked below are the
        // ones rebuilt in its fresh view.
        recreate(host, R.id.vp_fragment_index);
        // Page 0 is checked with contains, so its row order does not matter here; pages 1 and 2
        // are compared in their exact order.
        List<String> unpaid = texts(list(R.id.vp_fragment_index, 0), R.id.tv_mp_price);
        assertTrue(unpaid.toString(), unpaid.contains("6000  (1/3期)") && unpaid.contains("1887  (一次性支付)"));
        assertEquals("[9600  (2/3期), 6600  (患者已支付待确认)]", texts(list(R.id.vp_fragment_index, 1), R.id.tv_mp_price).toString());
        assertEquals("[3600  (已完成), 1887  (已完成)]", texts(list(R.id.vp_fragment_index, 2), R.id.tv_mp_price).toString());
        // a row reused for an order without disease texts keeps none of the previous order's
        ListView lv = list(R.id.vp_fragment_index, 0);
        // The adapter gets one real row plus a bean parsed from JSON that holds only nowdate, so
        // that bean has no disease, category or treatment text.
        NonPayAdapter np = new NonPayAdapter(a, new ArrayList<>(Arrays.asList(lv.getAdapter().getItem(0),
                new Gson().fromJson("{nowdate: '0'}", OrderEntity.DataBean.class))), 1);
        // The view returned for row 0 is passed back as convertView for row 1, so the bare bean is
        // bound into a reused row.
        View reused = np.getView(1, np.getView(0, null, lv), lv);
        for (int id : new int[]{R.id.tv_mp_ill, R.id.tv_mp_category, R.id.tv_mp_treat}) {
            assertEquals("", ((TextView) reused.findViewById(id)).getText().toString());
        }
        // On the index tab the due-time column is checked after a top pick and the time column
        // after a bottom pick.
        for (int page = 0; page < 3; page++) {
            sortCycle(host, R.id.tab_fragment_index, R.id.vp_fragment_index, page, R.id.tv_mp_due_time, R.id.tv_mp_time);
        }
    }

    @Test
    public void orderTabsShowStagesBadgesAndSort() throws Exception {
        open(1);
        Fragment host = a.mMainFragment;
        recreate(host, VP);
        // One row per tab, 0 to 4: order-number id, then the id checked after a top sort, then the
        // id checked after a bottom sort.
        int[][] ids = {{R.id.order_No, R.id.tv_order_time, R.id.tv_order_due_time}, {R.id.tv_mt_No, R.id.tv_mt_time, R.id.tv_mt_due_time},
                {R.id.tv_mp_No, R.id.tv_mp_time, R.id.tv_mp_due_time}, {R.id.tv_mo_No, R.id.tv_mo_time, R.id.tv_mo_due_time},
                {R.id.tv_mc_No, R.id.tv_mc_time, R.id.tv_mc_due_time}};
        // Holds numbers across all five tabs; Set.add returns false on a repeat, which fails the
        // assertion and names that number.
        Set<String> seen = new HashSet<>();
        for (int t = 0; t < 5; t++) {
            // Selecting the tab through its header moves the pager before list waits for that
            // page's rows.
            tab(host, R.id.tab_fragment_main, t).performClick();
            ListView lv = list(VP, t);
            // each order shows on one tab only: the one of its stage
            for (String no : texts(lv, ids[t][0])) {
                assertTrue(no, seen.add(no));
            }
            View badge = tab(host, R.id.tab_fragment_main, t).findViewById(R.id.rl_tab_flag);
            // the first three badges count their stage's orders; the last two have no count and hide
            assertEquals(t < 3, badge.getVisibility() == View.VISIBLE);
            if (t < 3) {
                // For example, a page with three rows must show "3" on its badge.
                assertEquals(String.valueOf(lv.getAdapter().getCount()), badge(host, t));
            }
            // Unlike the index tab, the time column goes with a top pick and the due-time column
            // with a bottom pick.
            sortCycle(host, R.id.tab_fragment_main, VP, t, ids[t][1], ids[t][2]);
        }
    }

    @Test
    @Config(qualifiers = "en-rUS") // a morning pick is sent as am on a device in any language
    public void confirmTabPicksConfirmsAndCancels() throws Exception {
        open(1);
        Fragment host = a.mMainFragment;
        // Both badges are read before any action; parseInt throws if a badge text is not a number.
        int toConfirm = Integer.parseInt(badge(host, 0)), toTreat = Integer.parseInt(badge(host, 1));
        ListView lv = list(VP, 0);
        final String no = text(lv, 0, R.id.order_No);
        assertEquals("", text(lv, 0, R.id.tv_order_cycle)); // no cycle is agreed before the diagnosis

        click(lv, 0, R.id.btn_row_number);
        Dialog d = ShadowDialog.getLatestDialog();
        // The picker value 6 is expected to show as 7, on the button and as dsort=7 in the
        // request.
        find(d.getWindow().getDecorView(), NumberPicker.class).setValue(6);
        ok(d);
        assertEquals("排号:7", text(lv, 0, R.id.btn_row_number));

        click(lv, 0, R.id.tv_change_date);
        d = ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 means May and the row shows 2024-05-01.
        find(d.getWindow().getDecorView(), DatePicker.class).updateDate(2024, 4, 1);
        TimePicker tp = find(d.getWindow().getDecorView(), TimePicker.class);
        // 09:30 is a morning time, so yue_noon=am is expected even under the en-rUS qualifier.
        tp.setHour(9);
        tp.setMinute(30);
        ok(d);
        assertEquals("2024-05-01 09:30  ", text(lv, 0, R.id.tv_order_due_time));

        // With the log cleared, get(0) for the "confirm" tag below is this confirmation's request.
        ShadowLog.clear();
        // A different adapter object on the pager is the sign that the badges were refreshed and
        // the pages rebuilt.
        final Object before = pager().getAdapter();
        click(lv, 0, R.id.btn_confirm_order);
        // the stand-in's answer refreshes the badges, which rebuilds the pager
        Host.until(() -> pager().getAdapter() != before);
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("订单已提交", ((TextView) toast.findViewById(R.id.tv_toast)).getText().toString());
        ImageView icon = (ImageView) toast.findViewById(R.id.iv_toast);
        assertEquals(R.mipmap.icon_suc, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Each expected key=value pair is checked as a substring of the logged message.
        String sent = ShadowLog.getLogsForTag("confirm").get(0).msg;
        for (String v : new String[]{"dnumber=" + no, "yue_date=2024-05-01", "yue_time=09:30", "yue_noon=am", "dsort=7"}) {
            assertTrue(sent, sent.contains(v));
        }
        // Confirming moves one order from the first stage to the second, so one badge drops by one
        // and the other rises by one.
        assertEquals(String.valueOf(toConfirm - 1), badge(host, 0));
        assertEquals(String.valueOf(toTreat + 1), badge(host, 1));
        tab(host, R.id.tab_fragment_main, 1).performClick();
        lv = list(VP, 1);
        // If the order were missing, indexOf would give -1 and reading that row would fail.
        int i = texts(lv, R.id.tv_mt_No).indexOf(no);
        assertEquals("2024-05-01 09:30", text(lv, i, R.id.tv_mt_due_time));
        assertEquals("排号: 7", text(lv, i, R.id.tv_mt_row_number));

        tab(host, R.id.tab_fragment_main, 0).performClick();
        lv = list(VP, 0);
        assertFalse(texts(lv, R.id.order_No).contains(no));
        // the next order, confirmed with nothing picked, is sent with its own date, not the last one's
        String next = text(lv, 0, R.id.order_No);
        // The due-time text splits on spaces; its first part is expected as yue_date and its
        // second as yue_noon, while yue_time falls back to 08:00.
        String[] own = text(lv, 0, R.id.tv_order_due_time).split(" ");
        ShadowLog.clear();
        final Object again = pager().getAdapter();
        click(lv, 0, R.id.btn_confirm_order);
        Host.until(() -> pager().getAdapter() != again);
        sent = ShadowLog.getLogsForTag("confirm").get(0).msg;
        for (String v : new String[]{"dnumber=" + next, "yue_date=" + own[0], "yue_time=08:00", "yue_noon=" + own[1]}) {
            assertTrue(sent, sent.contains(v));
        }
        // The confirmation rebuilt the pager, so the list is looked up again.
        tab(host, R.id.tab_fragment_main, 0).performClick();
        lv = list(VP, 0);
        String gone = text(lv, 0, R.id.order_No);
        click(lv, 0, R.id.btn_cancel_order);
        cancelWith("医生出诊调整");
        // Three orders have left the first tab: two confirmed and one cancelled.
        assertEquals(String.valueOf(toConfirm - 3), badge(host, 0));
        // The reason entered above is shown after the doctor marker, which here repeats the same
        // word.
        assertCancelled(host, gone, "医生医生出诊调整");
    }

    @Test
    public void obligationsTabCancelsAndCancelledTabTellsWhoAndWhy() throws Exception {
        open(1);
        Fragment host = a.mMainFragment;
        tab(host, R.id.tab_fragment_main, 3).performClick();
        ListView lv = list(VP, 3);
        // The last row is cancelled here; the first row is used by cancelNeedsAReason.
        int last = lv.getAdapter().getCount() - 1;
        String no = text(lv, last, R.id.tv_mo_No);
        click(lv, last, R.id.btn_mo_confirm);
        cancelWith("患者要求退约");
        ListView cancelled = assertCancelled(host, no, "医生患者要求退约");
        // The cancelled tab already holds an order cancelled for another reason, which must still
        // be listed.
        assertTrue(texts(cancelled, R.id.tv_mc_reason).contains("患者个人原因无法前往"));
        tab(host, R.id.tab_fragment_main, 3).performClick();
        // The cancelled order must no longer be on the tab it came from.
        assertFalse(texts(list(VP, 3), R.id.tv_mo_No).contains(no));
    }

    @Test
    public void cancelNeedsAReason() throws Exception {
        open(1);
        Fragment host = a.mMainFragment;
        // On tab 0 the cancel button opens the reason popup; on tab 3 it is btn_mo_confirm that
        // opens it.
        for (int t : new int[]{0, 3}) {
            tab(host, R.id.tab_fragment_main, t).performClick();
            ListView lv = list(VP, t);
            click(lv, 0, t == 0 ? R.id.btn_cancel_order : R.id.btn_mo_confirm);
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ((EditText) pop.getContentView().findViewById(R.id.et_reason)).setText(t == 0 ? "" : "   ");
            pop.getContentView().findViewById(R.id.btn_pop_confirm).performClick();
            // The same 300 ms pause and settle step that list uses, so the toast is read only
            // after the click's work has run.
            Thread.sleep(300);
            Host.until(() -> true);
            assertEquals("原因不能不写", ShadowToast.getTextOfLatestToast());
            // A refused reason keeps the popup open; only the close icon dismisses it.
            assertTrue(pop.isShowing());
            pop.getContentView().findViewById(R.id.iv_pop_cancel).performClick();
            assertFalse(pop.isShowing());
        }
    }

    @Test
    public void orderTabsShowWhenTheirCountsFail() throws Exception {
        // Port 0 binds any free port; try-with-resources closes the socket after the test.
        try (ServerSocket s = new ServerSocket(0)) {
            // every count request fails: the tabs and lists show all the same, without badges
            final ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("KEY", 1));
            // Every count request made during setup is accepted and then closed without a reply.
            for (Socket r : held(s, () -> c.setup())) {
                r.close();
            }
            a = c.get();
            // Rows must still appear even though no counts arrived.
            list(VP, 0);
            assertEquals(View.GONE, tab(a.mMainFragment, R.id.tab_fragment_main, 0).findViewById(R.id.rl_tab_flag).getVisibility());
        }
    }

    /** Runs the step with the app pointed at a server that takes requests and never answers; returns those requests. */
    private static List<Socket> held(ServerSocket s, Runnable step) throws Exception {
        // The old proxy port is kept and put back in finally, however the loop ends.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
        List<Socket> in = new ArrayList<>();
        try {
            step.run();
            // The timeout is set after the step, so accept gives up two seconds after the last
            // connection; that SocketTimeoutException is how the loop ends normally.
            s.setSoTimeout(2000);
            while (true) {
                in.add(s.accept());
            }
        } catch (SocketTimeoutException e) {
            return in;
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void orderTabLeftBeforeItsCountsArrive() throws Exception {
        // This screen is created, started, stopped and destroyed before its requests are answered,
        // so their replies can arrive during open below.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("KEY", 1)).create().start().stop().destroy();
        // the left screen's answer comes while this one loads
        open(1);
    }

    /** Takes the fragment's view down and makes it anew, as when it comes back from the back stack. */
    private void recreate(Fragment f, int pager) throws Exception {
        // commitNow applies each transaction at once, so the old view is gone before attach builds
        // a new one.
        a.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        // Waits until page 0 of the rebuilt pager has rows.
        list(pager, 0);
    }

    /** Types the reason into the open popup and sends it; the popup closes on the stand-in's answer. */
    private void cancelWith(String reason) throws Exception {
        // The latest popup is the one the row's button just opened; it is final so the lambda
        // below can read it.
        final PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        final Object before = pager().getAdapter();
        ((EditText) pop.getContentView().findViewById(R.id.et_reason)).setText(reason);
        pop.getContentView().findViewById(R.id.btn_pop_confirm).performClick();
        // Both must hold: the popup has closed, and the pager has a new adapter after the refresh.
        Host.until(() -> !pop.isShowing() && pager().getAdapter() != before);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Switches to tab 4, finds the order's row by number and checks its reason text; the list is
     * returned for more checks. A missing number makes indexOf return -1, and reading that row
     * fails.
     */
    private ListView assertCancelled(Fragment host, String no, String reason) throws Exception {
        tab(host, R.id.tab_fragment_main, 4).performClick();
        ListView lv = list(VP, 4);
        int i = texts(lv, R.id.tv_mc_No).indexOf(no);
        assertEquals(reason, text(lv, i, R.id.tv_mc_reason));
        return lv;
    }

    /** Popup rows: top twice (nowdate desc, asc), bottom three times (appointment desc, asc, desc). */
    private void sortCycle(Fragment host, int tabs, int pager, int page, int nowId, int yueId) throws Exception {
        tab(host, tabs, page).performClick();
        final ListView lv = list(pager, page);
        // Each pair is {top row picked, descending expected}, in the order the Javadoc gives.
        boolean[][] steps = {{true, true}, {true, false}, {false, true}, {false, false}, {false, true}};
        for (boolean[] s : steps) {
            // An array holds the count because the anonymous observer can only read effectively
            // final locals.
            final int[] changed = {0};
            DataSetObserver o = new DataSetObserver() {
                @Override
                public void onChanged() {
                    changed[0]++;
                }
            };
            // Registering before the pick means its notification cannot be missed; unregistering
            // afterwards keeps the next step's count apart.
            lv.getAdapter().registerDataSetObserver(o);
            host.getView().findViewById(R.id.ll_right).performClick();
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertEquals("预约时间", ((TextView) pop.getContentView().findViewById(R.id.tv_sort_bottom)).getText().toString());
            pop.getContentView().findViewById(s[0] ? R.id.ll_sort_top : R.id.ll_sort_bottom).performClick();
            assertFalse(pop.isShowing());
            Host.until(() -> changed[0] > 0);
            lv.getAdapter().unregisterDataSetObserver(o);
            // Strings compare character by character, which orders same-format timestamps
            // correctly, e.g. "2024-05-01 09:30" after "2024-04-30 18:00".
            List<String> col = texts(lv, s[0] ? nowId : yueId);
            for (int i = 1; i < col.size(); i++) {
                int c = col.get(i - 1).compareTo(col.get(i));
                // Equal neighbours pass in either direction, since c is 0.
                assertTrue(page + " " + col, s[1] ? c >= 0 : c <= 0);
            }
        }
    }

    private void open(int key) throws Exception {
        // setup drives the activity to resumed; KEY 0 opens the index tab, any other key the main
        // tab's pager.
        a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("KEY", key)).setup().get();
        list(key == 0 ? R.id.vp_fragment_index : VP, 0);
    }

    /** The list on a pager's page once the stand-in's rows show in the host's pager (both of its start requests answered). */
    private ListView list(final int pager, int page) throws Exception {
        // FragmentPagerAdapter tags its pages "android:switcher:" + container id + ":" + item id,
        // and the item id is the position unless the adapter overrides it.
        final String tag = "android:switcher:" + pager + ":" + page;
        final Fragment host = pager == VP ? a.mMainFragment : a.mIndexFragment;
        Host.until(() -> {
            Fragment f = host.getChildFragmentManager().findFragmentByTag(tag);
            // The parent check rejects a page fragment still attached to an earlier pager view,
            // e.g. one left behind by recreate.
            return f != null && f.getView() != null && f.getView().getParent() == host.getView().findViewById(pager)
                    && find(f.getView(), ListView.class).getAdapter().getCount() > 0;
        });
        // Once rows show, a short pause and one more settle step let late updates land before the
        // list is returned.
        Thread.sleep(300);
        Host.until(() -> true);
        // The fragment is looked up again rather than kept from inside the lambda.
        return find(host.getChildFragmentManager().findFragmentByTag(tag).getView(), ListView.class);
    }

    private ViewPager pager() {
        return (ViewPager) a.mMainFragment.getView().findViewById(VP);
    }

    private static View tab(Fragment host, int tabs, int i) {
        // The tab layout's first child is the strip holding the tab views, and i picks one by
        // position.
        return ((ViewGroup) ((ViewGroup) host.getView().findViewById(tabs)).getChildAt(0)).getChildAt(i);
    }

    private static String badge(Fragment host, int i) {
        return ((TextView) tab(host, R.id.tab_fragment_main, i).findViewById(R.id.tv_num)).getText().toString();
    }

    private static void ok(Dialog d) throws Exception {
        ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(() -> true);
    }

    private static void click(ListView lv, int i, int id) throws Exception {
        // getView with a null convertView inflates a new row bound to item i, so the click reaches
        // that row's listener without any on-screen view.
        lv.getAdapter().getView(i, null, lv).findViewById(id).performClick();
        Host.until(() -> true);
    }

    private static String text(ListView lv, int i, int id) {
        // Like click, this reads from a newly inflated row each call.
        return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
    }

    private static List<String> texts(ListView lv, int id) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            l.add(text(lv, i, id));
        }
        return l;
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Searches depth first and returns the first match in pre-order, or null if no view of
        // that type is found.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}
