/*
 * Exercises the screens opened from rows of the main screen's "to treat" page: further
 * examination, diagnosis, and the temporary appointment reached from diagnosis. setUp signs in and
 * waits until the RSA key reaches its callback. open picks a row and stores its order number and
 * patient name in mNo and mName, then starts the screen. Tests check those values on the new
 * screen and, after submitting, find the order by mNo on another page of a freshly built main
 * screen. The private helpers wrap list, popup, dialog and spinner handling, idling the main
 * looper or waiting through Host.until where work is posted.
 */
package com.zalvilix.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.zalvilix.doctor.Interface.GetRSAKey;
import com.zalvilix.doctor.activity.DiagnosedActivity;
import com.zalvilix.doctor.activity.FurtherExActivity;
import com.zalvilix.doctor.activity.TempActivity;
import com.zalvilix.doctor.docapplication.MainActivity;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.utils.RSAEncryptUtil;
import com.zalvilix.doctor.view.IndicatorViewPager.view.indicator.ScrollIndicatorView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7-9: further examination, diagnosis and temporary appointment, opened from the "to treat" tab's rows. */
@RunWith(RobolectricTestRunner.class)
public class TreatmentTest {

    /**
     * Order number of the row open() clicked; later assertions locate that order's row on other
     * pages by it.
     */
    private String mNo;
    /**
     * Patient name of that row, compared with the name header on the opened screen.
     */
    private String mName;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        Host.signIn();
        // The screens encrypt the order number with the stand-in's key: wait until the app holds it.
        final String[] key = {null};
        // A one-element array holds the key because the anonymous callback can only capture
        // effectively final locals.
        RSAEncryptUtil.getInstance().getRSA("", new GetRSAKey() {
            @Override
            public void onSuccess(String s) {
                key[0] = s;
            }
        });
        Host.until(() -> key[0] != null);
    }

    @Test
    public void furtherExaminationRecordsTheChecks() throws Exception {
        // true asks for a row whose further-examination button is visible, since that is the
        // button clicked.
        Activity a = open(R.id.btn_mt_next, true);
        assertTrue(a instanceof FurtherExActivity);
        assertEquals(mName, text(a, R.id.tv_fe_name));
        ListView checks = a.findViewById(R.id.lv_fe_examine);
        click(checks, 0, R.id.iv_item_add);
        click(checks, 0, R.id.iv_item_add);
        // The name and content cells each open a text popup, which popup() fills and confirms.
        click(checks, 1, R.id.ll_item_name);
        popup("血常规");
        click(checks, 1, R.id.ll_item_pro);
        popup("排除感染");
        click(checks, 2, R.id.iv_item_add);
        assertEquals(2, checks.getCount());
        View row = checks.getAdapter().getView(1, null, checks);
        assertEquals("血常规", ((TextView) row.findViewById(R.id.tv_item_name)).getText().toString());
        type(a, R.id.et_fe_mainSay, "鼻塞两周");
        type(a, R.id.et_fe_money, "200");
        Host.submitBeforeKey(a, "dNumber", R.id.btn_fe_confirm);
        a.findViewById(R.id.btn_fe_confirm).performClick();
        finished(a, "检查项目已提交");
        // The stand-in recorded the checks: the row stays, without its "further examination" button.
        View after = row(page(main(), 1, R.id.lv_treatment), mNo);
        assertEquals(View.GONE, after.findViewById(R.id.btn_mt_next).getVisibility());
    }

    @Test
    public void furtherExaminationRules() throws Exception {
        Activity a = open(R.id.btn_mt_next, true);
        ListView checks = a.findViewById(R.id.lv_fe_examine);
        click(checks, 0, R.id.iv_item_add);
        click(checks, 1, R.id.ll_item_name);
        popup("血常规");
        // Each toast matches one click. The first click fails on the empty chief complaint. Money
        // "0" then fails the greater-than-zero rule. With "50" the check item, which still lacks
        // its content, fails last.
        String[] toasts = {"主诉必填", "预交费用必须大于0", "检查项目必须要填"};
        // Each money value is typed after its toast, so it is seen by the next click; the final ""
        // is typed after the last click and never checked.
        String[] money = {"0", "50", ""};
        for (int i = 0; i < toasts.length; i++) {
            a.findViewById(R.id.btn_fe_confirm).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            type(a, R.id.et_fe_mainSay, "鼻塞两周");
            type(a, R.id.et_fe_money, money[i]);
        }
        // Rows missing the item or its content are dropped, so nothing was sent: the order can still be cancelled.
        a.findViewById(R.id.btn_fe_cancel).performClick();
        // The cancel button opens a reason popup; its confirm refuses an empty reason and keeps
        // the popup showing.
        PopupWindow p = latestPopup();
        p.getContentView().findViewById(R.id.btn_pop_confirm).performClick();
        assertEquals("原因不能不写", ShadowToast.getTextOfLatestToast());
        assertTrue(p.isShowing());
        ((EditText) p.getContentView().findViewById(R.id.et_reason)).setText("患者已转院");
        p.getContentView().findViewById(R.id.btn_pop_confirm).performClick();
        finished(a, "订单已取消");
        // Page 4 holds cancelled orders; the typed reason "患者已转院" shows there with "医生" in front
        // of it.
        View cancelled = row(page(main(), 4, R.id.lv_cancel), mNo);
        assertEquals("医生患者已转院", ((TextView) cancelled.findViewById(R.id.tv_mc_reason)).getText().toString());
    }

    @Test
    public void diagnosisMovesTheOrderToPayMethod() throws Exception {
        // false prefers a row with the further-examination button hidden; open() falls back to the
        // first row.
        final Activity a = open(R.id.btn_mt_confirm, false);
        assertTrue(a instanceof DiagnosedActivity);
        final ListView eff = a.findViewById(R.id.lv_effect);
        ListView par = a.findViewById(R.id.lv_pardon);
        // The agreement entries load asynchronously, so the list is awaited before any field is
        // read.
        Host.until(() -> eff.getCount() > 0);
        assertEquals(mName, text(a, R.id.tv_di_name));
        // Entries are shown with their 1-based position and "、" in front, e.g. "1、…".
        assertTrue(text(a, R.id.et_di_firm_effect).startsWith("1、"));
        assertTrue(par.getCount() > 0);
        String price = text(a, R.id.et_di_firm_price);
        // The price is either prefilled as a whole number or left empty with a range hint such as
        // "￥6000-10000".
        assertTrue(price.isEmpty() ? hint(a, R.id.et_di_firm_price).matches("￥\\d+-\\d+") : price.matches("\\d+"));
        assertTrue(hint(a, R.id.et_di_firm_cycle).matches("\\d+天"));
        int shown = eff.getCount();
        // A delete only takes effect after the confirmation dialog is accepted, so the count drops
        // by one only after confirmDialog.
        click(eff, 0, R.id.btn_ip_del);
        confirmDialog();
        assertEquals(shown - 1, eff.getCount());
        // The picker lists the doctor's diseases; a pick reloads the agreement of that disease.
        a.findViewById(R.id.btn_di_appointment).performClick();
        // The picker is awaited until it is the latest dialog, because the disease list arrives
        // asynchronously.
        Host.until(() -> ShadowDialog.getLatestDialog() instanceof OptionsPickerView);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The NumberPicker is found by searching the dialog's view tree.
        NumberPicker picker = picker(d.getWindow().getDecorView());
        String[] ills = picker.getDisplayedValues();
        assertEquals(4, ills.length);
        assertTrue(ills[0].startsWith("慢性鼻窦炎"));
        // A fixed-price disease fills in its price; a disease with a price range then clears it.
        for (int i = 0; i < ills.length; i++) {
            // Only an entry starting with "高血压" moves the picker; for every other index
            // setValue(getValue()) keeps the current one. For example, if entry 2 matches, the
            // value ends at 2.
            picker.setValue(ills[i].startsWith("高血压") ? i : picker.getValue());
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // That disease has a fixed price, so the field fills with 1887 once its agreement is
        // loaded.
        Host.until(() -> "1887".equals(text(a, R.id.et_di_firm_price)));
        final AlertDialog first = d;
        a.findViewById(R.id.btn_di_appointment).performClick();
        // The test waits for a dialog other than the first, so it does not reuse the already
        // dismissed picker.
        Host.until(() -> ShadowDialog.getLatestDialog() != first);
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        picker = picker(d.getWindow().getDecorView());
        picker.setValue(0);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Picking disease 0 reloads its agreement, which has 3 effect entries, a price range hint
        // and a 21-day cycle hint.
        Host.until(() -> eff.getCount() == 3);
        assertEquals(ills[0], text(a, R.id.tv_di_ill));
        assertEquals("", text(a, R.id.et_di_firm_price));
        assertEquals("￥6000-10000", hint(a, R.id.et_di_firm_price));
        assertEquals("21天", hint(a, R.id.et_di_firm_cycle));
        // Entries: edit the first, add one, delete a pardon after confirming.
        click(eff, 0, R.id.btn_ip_note);
        popup("鼻塞明显减轻");
        a.findViewById(R.id.ll_eff_add).performClick();
        popup("睡眠改善");
        assertEquals(4, eff.getCount());
        assertEquals("1、鼻塞明显减轻", rowText(eff, 0));
        assertEquals("4、睡眠改善", rowText(eff, 3));
        click(par, 0, R.id.btn_ip_del);
        confirmDialog();
        assertEquals(1, par.getCount());
        // fill writes the same placeholder text into each field, which is enough to pass the
        // non-empty checks.
        fill(a, R.id.et_di_mainSay, R.id.et_di_nowDisease, R.id.et_di_physicalEx, R.id.et_di_diagnosis);
        type(a, R.id.et_di_firm_price, "8000");
        type(a, R.id.et_di_firm_cycle, "21天");
        a.findViewById(R.id.btn_di_installment).performClick();
        finished(a, "诊断已提交");
        View moved = row(page(main(), 2, R.id.lv_pay_total), mNo);
        assertEquals("8000", ((TextView) moved.findViewById(R.id.tv_mp_price)).getText().toString());
        assertEquals("慢性鼻窦炎", ((TextView) moved.findViewById(R.id.tv_mp_ill)).getText().toString());
    }

    @Test
    public void diagnosisRequiredFieldsAndEntryPositions() throws Exception {
        final Activity a = open(R.id.btn_mt_confirm, false);
        final ListView eff = a.findViewById(R.id.lv_effect);
        ListView par = a.findViewById(R.id.lv_pardon);
        Host.until(() -> eff.getCount() > 0);
        // The prefilled price is cleared so the price check is reached in the sequence.
        type(a, R.id.et_di_firm_price, "");
        int[] fields = {R.id.et_di_mainSay, R.id.et_di_nowDisease, R.id.et_di_physicalEx, R.id.et_di_diagnosis,
                R.id.et_di_firm_price, R.id.et_di_firm_cycle};
        String[] toasts = {"主诉必填", "现病史必填", "体格检查必填", "诊断必填", "价格不能为空", "周期不能为空"};
        // The toasts come in the order the screen checks its fields; after each one, required()
        // fills that field with "1".
        required(a, R.id.btn_di_installment, fields, toasts);
        // without the agreement reply (not arrived, or failed) nothing is sent
        Field agreement = a.getClass().getDeclaredField("mIllData");
        agreement.setAccessible(true);
        Object reply = agreement.get(a);
        agreement.set(a, null);
        a.findViewById(R.id.btn_di_installment).performClick();
        assertEquals("诊断信息未加载，请稍后再试", ShadowToast.getTextOfLatestToast());
        agreement.set(a, reply);
        // All effect entries are deleted one by one, each after confirmation, to reach the
        // empty-effects rule.
        while (eff.getCount() > 0) {
            click(eff, 0, R.id.btn_ip_del);
            confirmDialog();
        }
        a.findViewById(R.id.btn_di_installment).performClick();
        assertEquals("约定疗效不能为空", ShadowToast.getTextOfLatestToast());
        // Adding (position past the end) appends; editing a row's position changes that row, prefilled with its text.
        a.findViewById(R.id.ll_eff_add).performClick();
        // An empty popup text is refused with a toast, and the next popup call types into the
        // latest popup again.
        popup("");
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        popup("A");
        a.findViewById(R.id.ll_eff_add).performClick();
        popup("B");
        // Editing row 1 opens the popup prefilled with that row's text, "B", before it is replaced
        // with "C".
        click(eff, 1, R.id.btn_ip_note);
        assertEquals("B", ((TextView) latestPopup().getContentView().findViewById(R.id.et_fe_text)).getText().toString());
        popup("C");
        // The count stays 2, so the edit replaced row 1 and did not add a row.
        assertEquals(2, eff.getCount());
        assertEquals("1、A", rowText(eff, 0));
        assertEquals("2、C", rowText(eff, 1));
        while (par.getCount() > 0) {
            click(par, 0, R.id.btn_ip_del);
            confirmDialog();
        }
        // Effects are present now, but the pardon list is empty, so the pardon rule is the one
        // that fires.
        a.findViewById(R.id.btn_di_installment).performClick();
        assertEquals("谅解不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void temporaryAppointmentMovesTheOrderOn() throws Exception {
        Activity d = open(R.id.btn_mt_confirm, false);
        // The diagnosis screen's right title button opens the temporary appointment for the same
        // order.
        d.findViewById(R.id.tv_right_button).performClick();
        Activity a = Host.next();
        assertTrue(a instanceof TempActivity);
        assertEquals(mName, text(a, R.id.tv_tp_name));
        // The sub-department choices depend on the department, so the department is picked first.
        spinner(a, R.id.sp_department, "外科");
        spinner(a, R.id.sp_sDepartment, "骨科");
        assertEquals("骨科", text(a, R.id.sp_sDepartment));
        type(a, R.id.et_ill, "腰肌劳损");
        fill(a, R.id.et_di_diagnosis, R.id.et_di_mainSay, R.id.et_di_nowDisease, R.id.et_di_physicalEx);
        type(a, R.id.et_di_firm_price, "3000");
        type(a, R.id.et_di_firm_cycle, "14天");
        a.findViewById(R.id.ll_eff_add).performClick();
        popup("腰痛缓解");
        a.findViewById(R.id.ll_par_add).performClick();
        popup("需配合康复训练");
        Host.submitBeforeKey(a, "dNumber", R.id.btn_di_installment);
        a.findViewById(R.id.btn_di_installment).performClick();
        finished(a, "临时预约已提交");
        // After submitting, the flow returns to the main screen with rb_main_other checked.
        Activity m = Host.next();
        assertTrue(m instanceof MainActivity);
        assertTrue(((RadioButton) m.findViewById(R.id.rb_main_other)).isChecked());
        // Page 2 lists orders awaiting payment; the moved order shows the disease typed into
        // et_ill.
        View moved = row(page(m, 2, R.id.lv_pay_total), mNo);
        assertEquals("腰肌劳损", ((TextView) moved.findViewById(R.id.tv_mp_ill)).getText().toString());
    }

    @Test
    public void temporaryAppointmentRules() throws Exception {
        Activity d = open(R.id.btn_mt_confirm, false);
        d.findViewById(R.id.tv_right_button).performClick();
        Activity a = Host.next();
        spinner(a, R.id.sp_department, "内科");
        spinner(a, R.id.sp_sDepartment, "呼吸内科");
        // The placeholder resets the sub-departments to their own placeholder only.
        spinner(a, R.id.sp_department, "科室");
        assertEquals("子科室", text(a, R.id.sp_sDepartment));
        a.findViewById(R.id.sp_sDepartment).performClick();
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        ShadowDialog.getLatestDialog().dismiss();
        int[] fields = {R.id.et_ill, R.id.et_di_diagnosis, R.id.et_di_mainSay, R.id.et_di_nowDisease,
                R.id.et_di_physicalEx, R.id.et_di_firm_price, R.id.et_di_firm_cycle};
        String[] toasts = {"约定病种不能为空", "diagnosis不能为空", "mainSay不能为空", "nowDisease不能为空",
                "physicalEx不能为空", "金额不能为空", "周期不能为空", "约定疗效不能为空"};
        // There are 7 fields and 8 toasts, so the last toast, about the empty effects, is checked
        // with every field filled.
        required(a, R.id.btn_di_installment, fields, toasts);
        a.findViewById(R.id.ll_eff_add).performClick();
        popup("腰痛缓解");
        a.findViewById(R.id.btn_di_installment).performClick();
        assertEquals("谅解不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    /**
     * Builds a new main screen on each call, so each page() lookup sees freshly loaded lists.
     */
    private static Activity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Turns the main screen's order tab to a page; returns its list once it shows rows. */
    private static ListView page(final Activity main, int page, final int listId) throws Exception {
        // Tab item views may exist only after layout, so the test waits for the requested page's
        // view before clicking it.
        final ScrollIndicatorView tabs = main.findViewById(R.id.tab_fragment_main);
        Host.until(() -> tabs.getItemView(page) != null);
        tabs.getItemView(page).performClick();
        // The list is awaited until it exists and has rows, since page contents load after the
        // click.
        Host.until(() -> main.findViewById(listId) != null && ((ListView) main.findViewById(listId)).getCount() > 0);
        return main.findViewById(listId);
    }

    /** Clicks a button of a "to treat" row whose next button shows (or, preferably, hides); returns the started screen. */
    private Activity open(int button, boolean nextShown) throws Exception {
        ListView lv = page(main(), 1, R.id.lv_treatment);
        View pick = null;
        // Returns the first row whose button visibility matches nextShown. For false, row 0 is
        // kept as a fallback until a hidden row turns up. Rows [visible, hidden] give row 1; rows
        // [visible, visible] give row 0.
        for (int i = 0; i < lv.getCount(); i++) {
            View r = lv.getAdapter().getView(i, null, lv);
            if ((r.findViewById(R.id.btn_mt_next).getVisibility() == View.VISIBLE) == nextShown) {
                pick = r;
                break;
            }
            if (!nextShown && pick == null) {
                pick = r;
            }
        }
        // The number and name are read before the click, because the click starts another screen.
        mNo = ((TextView) pick.findViewById(R.id.tv_mt_No)).getText().toString();
        mName = ((TextView) pick.findViewById(R.id.tv_mt_name)).getText().toString();
        pick.findViewById(button).performClick();
        return Host.next();
    }

    /**
     * findViewsWithText matches text that contains the value, ignoring case, so the first row
     * containing it wins; it returns null if none does.
     */
    private static View row(ListView lv, String text) {
        for (int i = 0; i < lv.getCount(); i++) {
            View r = lv.getAdapter().getView(i, null, lv);
            ArrayList<View> found = new ArrayList<>();
            r.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return r;
            }
        }
        return null;
    }

    /**
     * Clicks on a fresh row view from the adapter rather than a laid-out child, then idles so work
     * posted by the click runs.
     */
    private static void click(ListView lv, int position, int id) {
        lv.getAdapter().getView(position, null, lv).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a row's shown entry, e.g. "1、A", including its position prefix.
     */
    private static String rowText(ListView lv, int position) {
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.tv_ip_content)).getText().toString();
    }

    /**
     * The latest popup window shown in the application, as recorded by Robolectric.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Types into the text popup now showing and confirms it. */
    private static void popup(String text) {
        // Acts on whichever popup was shown last, so it must run right after the tap that opened
        // it.
        View v = latestPopup().getContentView();
        ((EditText) v.findViewById(R.id.et_fe_text)).setText(text);
        v.findViewById(R.id.btn_pop_fe_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the "确定" button of the delete confirmation. */
    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The idle lets the list refresh that the button posts take effect before counts are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a MySpinner until its list holds the item, then picks it. */
    private static void spinner(final Activity a, final int id, final String item) throws Exception {
        // Returning false dismisses the dialog, so the next attempt opens a fresh one with the
        // list as loaded by then.
        Host.until(() -> {
            a.findViewById(id).performClick();
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView lv = d.getListView();
            for (int i = 0; i < lv.getCount(); i++) {
                // Items are compared with equals, so the list must hold the plain strings.
                if (item.equals(lv.getItemAtPosition(i))) {
                    lv.performItemClick(null, i, i);
                    return true;
                }
            }
            d.dismiss();
            return false;
        });
    }

    /** Submits with each required field left empty in turn, filling it after its toast shows. */
    private static void required(Activity a, int submit, int[] fields, String[] toasts) {
        // There can be more toasts than fields; each extra toast is checked with every listed
        // field already filled.
        for (int i = 0; i < toasts.length; i++) {
            a.findViewById(submit).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            if (i < fields.length) {
                type(a, fields[i], "1");
            }
        }
    }

    private static void finished(final Activity a, String toast) throws Exception {
        // The test waits for the screen to finish, since the submit reply is asynchronous, and
        // only then reads the toast.
        Host.until(a::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void fill(Activity a, int... ids) {
        for (int id : ids) {
            type(a, id, "检查记录");
        }
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String hint(Activity a, int id) {
        // String.valueOf turns a missing hint into "null", so the comparisons never throw.
        return String.valueOf(((TextView) a.findViewById(id)).getHint());
    }

    /**
     * Depth-first search of the view tree; returns the first NumberPicker found, or null if there
     * is none.
     */
    private static NumberPicker picker(View v) {
        if (v instanceof NumberPicker) {
            return (NumberPicker) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            NumberPicker p = picker(((ViewGroup) v).getChildAt(i));
            if (p != null) {
                return p;
            }
        }
        return null;
    }
}
