/*
 * Robolectric tests that drive the main screen's me tab and the screens its rows open against the
 * server on the proxy port, checking texts, dialogs, toasts, started intents and stored state.
 * Before each test, setUp rebinds the app to the server and stores the seeded signed-in account.
 * Helpers at the end wrap the common steps: until advances looper time between checks, type and
 * choose fill the edit and choice dialogs, and save and submit press a screen's button and wait
 * for its reply. The profile test and the password test change server data and put it back at
 * their end.
 */
package com.zalvilix.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvilix.doctor.activity.AppointIllActivity;
import com.zalvilix.doctor.activity.ChangePwdActivity;
import com.zalvilix.doctor.activity.InfoActivity;
import com.zalvilix.doctor.activity.LoginActivity;
import com.zalvilix.doctor.activity.RecentActivity;
import com.zalvilix.doctor.activity.SetActivity;
import com.zalvilix.doctor.activity.TipActivity;
import com.zalvilix.doctor.adapter.HorizontalAdapter;
import com.zalvilix.doctor.docapplication.MainActivity;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.AppointIllEntity;
import com.zalvilix.doctor.utils.SharedUtil;
import com.zalvilix.doctor.view.HorizontalListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13-16 and 20: the me tab and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CenterTest {

    @Before
    public void setUp() throws Exception {
        // prepare must come first: it hands xUtils this test's Application and waits until the
        // proxy port accepts connections, before any screen sends a request.
        Host.prepare();
        Host.signIn();
    }

    @Test
    public void meTabShowsProfileRegistersImCountsUnreadAndOpensEveryRow() throws Exception {
        // The KEY extra 2 opens the main screen on the me tab; a successful password change sends
        // back this same value.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("KEY", 2)).setup();
        final MainActivity a = c.get();
        final ImageView avatar = (ImageView) a.findViewById(R.id.iv_center_favicon);
        // Waits for both the loaded avatar and a stored token, so the profile reply has been
        // applied before the texts are read.
        until(() -> avatar.getDrawable() != null && !SharedUtil.getInstance().getToken(a).isEmpty());
        assertEquals("李明 主治医师 评论 12 关注 35 8", text(a, R.id.tv_center_name) + " " + text(a, R.id.tv_center_professional)
                + " " + text(a, R.id.tv_center_com) + " " + text(a, R.id.tv_center_focus) + " " + text(a, R.id.tv_center_nuo));
        Bitmap photo = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        // Transparent corners (alpha 0) and an opaque centre show that the avatar went through the
        // circle crop.
        assertEquals(0, Color.alpha(photo.getPixel(0, 0)));
        assertEquals(255, Color.alpha(photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2)));

        assertEquals("暂无新消息", text(a, R.id.tv_news));
        // Delivers two bare messages through the IM service; afterwards the label should count two
        // and the red dot should show.
        NIMClient.getService(NIMClient.Service.class).receive(Arrays.<IMMessage>asList(new IMMessage() {
        }, new IMMessage() {
        }));
        assertEquals("2个新消息", text(a, R.id.tv_news));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_point).getVisibility());

        // rows[i] must open screens[i], because the two arrays are matched by index. The back row
        // comes last since it signs the user out.
        int[] rows = {R.id.ll_center_tip, R.id.ll_center_im, R.id.ll_center_resume, R.id.ll_center_appoint, R.id.ll_center_set, R.id.ll_center_back};
        Class<?>[] screens = {TipActivity.class, RecentActivity.class, InfoActivity.class, AppointIllActivity.class, SetActivity.class, LoginActivity.class};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes each intent it returns, so every click is checked
            // against its own start.
            assertEquals(screens[i].getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
        // The back row, clicked last, leaves the logout toast and a cleared login flag.
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertFalse(SharedUtil.getInstance().getUserLoginState(a));
        // a closed screen no longer takes messages
        TextView news = (TextView) a.findViewById(R.id.tv_news);
        // After destroy, one more message must not reach the old label, so it keeps the count of
        // two.
        c.pause().stop().destroy();
        NIMClient.getService(NIMClient.Service.class).receive(Arrays.<IMMessage>asList(new IMMessage() {
        }));
        assertEquals("2个新消息", news.getText().toString());
    }

    @Test
    public void infoLoadsEditsFromDialogsAndListsAndSaves() throws Exception {
        // The phone text is waited on as the sign that the profile reply has been applied.
        final InfoActivity a = open(InfoActivity.class);
        until(() -> text(a, R.id.tv_mi_phone).length() > 0);
        assertEquals("李明 请选择 主治医师", text(a, R.id.tv_mi_name) + " " + text(a, R.id.tv_mi_sex) + " " + text(a, R.id.tv_mi_position));
        // type taps a row, fills the edit dialog and confirms it; each change shows on screen
        // before save sends it.
        type(a, R.id.ll_info_name, "王明");
        type(a, R.id.ll_info_phone, "13900000009");
        type(a, R.id.ll_info_email, "wang@doctor-service.example");
        // choose returns the offered entries in order, so these asserts also check the lists.
        // Index 1 picks the second sex entry and index 0 the first position.
        assertEquals("男 女", choose(a, R.id.ll_info_sex, 1));
        assertEquals("主任医师 副主任医师 主治医师 医师 医士", choose(a, R.id.ll_info_position, 0));
        // save waits for the screen to finish and then checks the success toast.
        save(a);

        // A fresh screen loads the profile from the server again, so matching texts prove the
        // edits were stored and not only shown.
        final InfoActivity b = open(InfoActivity.class);
        until(() -> text(b, R.id.tv_mi_name).equals("王明"));
        assertEquals("女 主任医师 13900000009 wang@doctor-service.example", text(b, R.id.tv_mi_sex) + " " + text(b, R.id.tv_mi_position)
                + " " + text(b, R.id.tv_mi_phone) + " " + text(b, R.id.tv_mi_email));
        // put the profile back (an unset sex cannot be chosen again)
        type(b, R.id.ll_info_name, "李明");
        // Restores the seeded name, phone, email and position (index 2) so later tests start from
        // the same profile. The sex stays as changed.
        type(b, R.id.ll_info_phone, "13800138000");
        type(b, R.id.ll_info_email, "doctor01@doctor-service.example");
        choose(b, R.id.ll_info_position, 2);
        save(b);
    }

    @Test
    public void infoTextDialogsRefuseEmptyValues() throws Exception {
        final InfoActivity a = open(InfoActivity.class);
        until(() -> text(a, R.id.tv_mi_phone).length() > 0);
        // Each pair holds a row to tap and the label that row edits.
        for (int[] row : new int[][]{{R.id.ll_info_name, R.id.tv_mi_name}, {R.id.ll_info_phone, R.id.tv_mi_phone}, {R.id.ll_info_email, R.id.tv_mi_email}}) {
            String before = text(a, row[1]);
            // A single space counts as empty: the dialog stays open with the warning toast, and
            // the label keeps its old text.
            Dialog d = type(a, row[0], " ");
            assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
            assertTrue(d.isShowing());
            assertEquals(before, text(a, row[1]));
            // Cancel closes the still-open dialog so that the next row's dialog becomes the latest
            // one.
            d.findViewById(R.id.btn_cancel).performClick();
        }
    }

    @Test
    public void appointIllGroupsByDepartmentAndShowsQrCode() throws Exception {
        final AppointIllActivity a = open(AppointIllActivity.class);
        final ViewGroup list = (ViewGroup) a.findViewById(R.id.lv_ill_list);
        // The seeded data gives three department groups; waiting on the child count also waits for
        // the list's layout.
        until(() -> list.getChildCount() == 3);
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Builds "department: item price ...;" for each group, so one assert covers grouping,
            // order and the price texts.
            seen.append(text(list.getChildAt(i), R.id.tv_list_dep)).append(':');
            ViewGroup items = (ViewGroup) list.getChildAt(i).findViewById(R.id.hlv_ill);
            for (int k = 0; k < items.getChildCount(); k++) {
                seen.append(' ').append(text(items.getChildAt(k), R.id.tv_il_ill)).append(' ').append(text(items.getChildAt(k), R.id.tv_il_price));
            }
            seen.append(';');
        }
        assertEquals("内科: 高血压 1887 慢性支气管炎 1200;外科: 腰椎间盘突出 不高于8000;耳鼻喉科: 慢性鼻窦炎 不高于10000;", seen.toString());
        // an item view reused for an item without texts keeps none of the previous item's
        ViewGroup items = (ViewGroup) list.getChildAt(0).findViewById(R.id.hlv_ill);
        // Pairs a real item with one parsed from empty JSON, whose fields are all unset.
        HorizontalAdapter h = new HorizontalAdapter(a, new ArrayList<>(Arrays.asList(((HorizontalListView) items).getAdapter().getItem(0),
                new Gson().fromJson("{}", AppointIllEntity.DataBean.MbListBean.class))));
        // The view made for item 0 is fed back as convertView for item 1, so the adapter must
        // reset all three texts for the empty item.
        View reused = h.getView(1, h.getView(0, null, items), items);
        assertEquals("", text(reused, R.id.tv_il_ill) + text(reused, R.id.tv_il_category) + text(reused, R.id.tv_il_treat));

        ((ViewGroup) list.getChildAt(1).findViewById(R.id.hlv_ill)).getChildAt(0).findViewById(R.id.iv_zxing).performClick();
        // The QR button opens a popup, and Robolectric keeps the latest popup the application
        // showed.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ImageView code = (ImageView) pop.getContentView().findViewById(R.id.iv_bm_pop);
        Bitmap bm = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // Reads every pixel into an ARGB array, the form RGBLuminanceSource takes, so that ZXing
        // can decode the code from the bitmap.
        int[] px = new int[bm.getWidth() * bm.getHeight()];
        bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        // The decoded link must carry the signed-in doctor id and the id of the tapped item.
        assertEquals("http://www.doctor-service.example/index.php/wechat/appoint?doc_id=37&mb_id=8601", new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)))).getText());
        // The popup's back image must dismiss it.
        pop.getContentView().findViewById(R.id.iv_back).performClick();
        assertFalse(pop.isShowing());
    }

    @Test
    public void passwordChangeIsNeededAtTheNextLogin() throws Exception {
        SetActivity s = open(SetActivity.class);
        s.findViewById(R.id.ll_set_change).performClick();
        // Host.next starts the password screen that the settings row asked for, with the same
        // intent.
        ChangePwdActivity c = (ChangePwdActivity) Host.next();
        // The stored password from before the change, compared below to show that the stored value
        // was replaced.
        String before = SharedUtil.getInstance().getUserPwd(c);
        try {
            assertEquals("密码修改成功", submit(c, "123456", "654321", "654321"));
            Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals(2, main.getIntExtra("KEY", 0));
            String after = SharedUtil.getInstance().getUserPwd(c);
            // The stored value must change and must not hold the new password as plain text.
            assertFalse(after.equals(before) || after.contains("654321"));

            // Login with the old password must now fail, and with the new one it must succeed,
            // which finishes the login screen.
            LoginActivity l = open(LoginActivity.class);
            ((EditText) l.findViewById(R.id.et_password)).setText("123456");
            l.findViewById(R.id.btn_login).performClick();
            until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
            ((EditText) l.findViewById(R.id.et_password)).setText("654321");
            l.findViewById(R.id.btn_login).performClick();
            until(() -> l.isFinishing());
        } finally {
            // Changes the password back even when an assert above fails, so the seeded login keeps
            // working for later tests.
            assertEquals("密码修改成功", submit(open(ChangePwdActivity.class), "654321", "123456", "123456"));
        }
    }

    @Test
    public void passwordChangeNeedsAllFieldsTheOldPasswordAndMatchingNewOnes() throws Exception {
        ChangePwdActivity c = open(ChangePwdActivity.class);
        String before = SharedUtil.getInstance().getUserPwd(c);
        // A blank old password, each empty new field, a wrong old password and a mismatched
        // confirmation each give their own toast.
        assertEquals("请输入原密码", submit(c, " ", "654321", "654321"));
        assertEquals("请输入新密码", submit(c, "123456", "", "654321"));
        assertEquals("请确认新密码", submit(c, "123456", "654321", ""));
        assertEquals("原密码错误", submit(c, "111111", "654321", "654321"));
        assertEquals("两次输入的新密码不一致", submit(c, "123456", "654321", "654322"));
        // None of the refused submits starts a screen or touches the stored password.
        assertNull(shadowOf(c).getNextStartedActivity());
        assertEquals(before, SharedUtil.getInstance().getUserPwd(c));
    }

    @Test
    public void recentShowsItsTitleBarAndBackClosesIt() throws Exception {
        RecentActivity r = open(RecentActivity.class);
        // The title bar's left text carries this screen's title.
        assertEquals("我的消息", text(r, R.id.tv_left));
        assertTrue(r.findViewById(R.id.tv_left).isShown());
        // The left area acts as the back button and finishes the screen.
        r.findViewById(R.id.ll_left).performClick();
        assertTrue(r.isFinishing());
    }

    /** Host.until with the clock moving, so delayed messages (Picasso's batches, layout) run. */
    private static void until(final Callable<Boolean> condition) throws Exception {
        // Host.until idles and sleeps 20 ms between rounds; this idleFor adds 100 ms of looper
        // time to each round before the check.
        Host.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    private static <T extends Activity> T open(Class<T> cls) {
        // setup runs the lifecycle through resume and makes the screen visible, so it is laid out
        // before the test reads it.
        return Robolectric.buildActivity(cls).setup().get();
    }

    private static String text(Object root, int id) {
        // Takes an activity or a view as root, so list items, dialogs and popups can be read the
        // same way as screens.
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        // Throws ClassCastException when the id does not belong to a TextView.
        return ((TextView) v).getText().toString();
    }

    private static Dialog type(Activity a, int row, String value) {
        a.findViewById(row).performClick();
        // The dialog opened by the tap is taken to be the latest dialog shown.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_input)).setText(value);
        d.findViewById(R.id.btn_confirm).performClick();
        // Returns the dialog so callers can check whether it stayed open.
        return d;
    }

    /** Picks item i of the row's single-choice list; returns the items offered. */
    private static String choose(Activity a, int row, int i) {
        a.findViewById(row).performClick();
        // The offered entries are read before the click; the click then dismisses the dialog,
        // which is checked below.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = d.getListView().getAdapter();
        StringBuilder s = new StringBuilder();
        for (int k = 0; k < items.getCount(); k++) {
            s.append(k > 0 ? " " : "").append(items.getItem(k));
        }
        shadowOf(d).clickOnItem(i);
        assertFalse(d.isShowing());
        return s.toString();
    }

    private static void save(final InfoActivity a) throws Exception {
        a.findViewById(R.id.tv_right_button).performClick();
        // A finishing screen is the sign that the save reply was handled, so the toast is read
        // only after it.
        until(() -> a.isFinishing());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * fields must hold exactly three values, in the order old, new and confirm.
     */
    private static String submit(ChangePwdActivity c, String... fields) throws Exception {
        int[] ids = {R.id.et_cp_oldPwd, R.id.et_cp_newPwd, R.id.et_cp_affirmPwd};
        for (int i = 0; i < 3; i++) {
            ((EditText) c.findViewById(ids[i])).setText(fields[i]);
        }
        // Counts the toasts before the tap, because a reply may repeat the last toast's text, and
        // only a rising count shows a new one arrived.
        final int shown = ShadowToast.shownToastCount();
        c.findViewById(R.id.btn_cp_confirm).performClick();
        until(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }
}
