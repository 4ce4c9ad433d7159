/*
 * Robolectric tests for shared helpers, used the way their callers use them: shell command
 * results, timestamp formatting, RSA encryption of the user name checked against the server and a
 * screen that sends it, a layout-based slide bar on the main tabs, and the custom toast. setUp
 * signs in and waits for the server as the other test classes do, because the RSA test and the
 * screens send requests.
 */
package com.zalvilix.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.zalvilix.doctor.Interface.GetRSAKey;
import com.zalvilix.doctor.activity.Withdraw_Activity;
import com.zalvilix.doctor.custom.RSAPub;
import com.zalvilix.doctor.docapplication.MainActivity;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.utils.RSAEncryptUtil;
import com.zalvilix.doctor.utils.ShellUtils;
import com.zalvilix.doctor.utils.TimeStampUtil;
import com.zalvilix.doctor.utils.ToastUtil;
import com.zalvilix.doctor.view.IndicatorViewPager.view.indicator.ScrollIndicatorView;
import com.zalvilix.doctor.view.IndicatorViewPager.view.indicator.slidebar.LayoutBar;
import com.zalvilix.doctor.view.IndicatorViewPager.view.indicator.slidebar.ScrollBar;

/** Job 21: the public helpers as their callers use them. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        Host.signIn();
    }

    @Test(timeout = 60000)
    public void shellRunsCommandsAndReportsExitCodeAndTexts() {
        // Three commands run in one shell. Stdout and stderr are collected separately, and the
        // result is the exit code left by the last command, false, which is 1.
        ShellUtils.CommandResult r = ShellUtils.execCmd(new String[]{"echo out", "echo err >&2", "false"}, false, true);
        assertEquals(1, r.result);
        assertEquals("out", r.successMsg);
        assertEquals("err", r.errorMsg);
        // A single command with its output collected exits 0 and gives its one output line.
        r = ShellUtils.execCmd("echo hi", false);
        assertEquals(0, r.result);
        assertEquals("hi", r.successMsg);
        // The quoted script exits 3; with output collection turned off, successMsg stays null.
        r = ShellUtils.execCmd(Arrays.asList("sh -c 'exit 3'"), false, false);
        assertEquals(3, r.result);
        assertNull(r.successMsg);
        // An empty command list gives a result of -1.
        assertEquals(-1, ShellUtils.execCmd(new ArrayList<String>(), false).result);
        // more output than a pipe holds is read in full
        assertEquals(200000, ShellUtils.execCmd("yes 0123456789 | head -n 20000", false, true).successMsg.length());
    }

    @Test
    public void timeStampsInSecondsFormatByPattern() {
        // 2024-05-12 12:00 UTC: the same day in the time zones from UTC-11 to UTC+11
        assertEquals("2024-05-12", TimeStampUtil.TimeStampToData2("1715515200"));
        assertEquals("2024/05", TimeStampUtil.TimeStampToData("1715515200", "yyyy/MM"));
    }

    @Test
    public void rsaEncryptedUserNameIsAcceptedByServerAndRsaPubFetchesSameKey() throws Exception {
        final String[] sent = new String[1];
        RSAEncryptUtil.getInstance().getRSA("doctor01", new GetRSAKey() {
            @Override
            public void onSuccess(String result) {
                sent[0] = result;
            }
        });
        // The key is fetched over the network, so the callback arrives on another thread and is
        // polled for while the main looper runs.
        Host.until(() -> sent[0] != null);
        assertEquals(172, sent[0].length()); // Base64 of one 1024-bit block

        // The withdraw screen sends the encrypted user name; an amount over any balance is refused only after it decrypts.
        Activity wd = Robolectric.buildActivity(Withdraw_Activity.class, new Intent(RuntimeEnvironment.getApplication(),
                Withdraw_Activity.class).putExtra("money", "1000.00")).setup().get();
        final TextView card = (TextView) wd.findViewById(R.id.tv_card_info);
        Host.until(() -> card.getText().length() > 0);
        ((EditText) wd.findViewById(R.id.et_wd_money)).setText("99999999");
        wd.findViewById(R.id.btn_wd_confirm).performClick();
        Host.until(() -> "提现金额超出余额".equals(ShadowToast.getTextOfLatestToast()));

        // Reads the private key field by reflection to compare it with what RSAPub fetches for the
        // same user.
        Field key = RSAEncryptUtil.class.getDeclaredField("key");
        key.setAccessible(true);
        assertEquals(key.get(RSAEncryptUtil.getInstance()), RSAPub.getPublicKey("doctor01")); // the fetched key itself
    }

    @Test
    public void layoutBarDrawsUnderSelectedTabLikeColorBar() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("KEY", 0)).setup().get();
        // Idles once so the tab strip is laid out and has a width before the bar is set.
        shadowOf(Looper.getMainLooper()).idle();
        ScrollIndicatorView tabs = (ScrollIndicatorView) main.findViewById(R.id.tab_fragment_index);
        LayoutBar bar = new LayoutBar(main, R.layout.activity_start, ScrollBar.Gravity.CENTENT_BACKGROUND);
        tabs.setScrollBar(bar);
        // Drawing the strip is what sizes the slide view, so its size is read only after this
        // draw.
        tabs.draw(new Canvas(Bitmap.createBitmap(tabs.getWidth(), tabs.getHeight(), Bitmap.Config.ARGB_8888)));
        View tab = tabs.getItemView(tabs.getCurrentItem());
        assertTrue(tab.getWidth() > 0);
        // The layout bar takes both the width and the height of the selected tab.
        assertEquals(tab.getWidth(), bar.getSlideView().getWidth());
        assertEquals(tab.getHeight(), bar.getSlideView().getHeight());
    }

    @Test
    public void customToastShowsTextAndIcon() {
        // The text and icon must land in the toast's own layout, and the toast is placed at the
        // top.
        ToastUtil.showToast(RuntimeEnvironment.getApplication(), "订单已提交", R.mipmap.icon_suc);
        Toast t = ShadowToast.getLatestToast();
        assertEquals("订单已提交", ((TextView) t.getView().findViewById(R.id.tv_toast)).getText().toString());
        assertNotNull(((ImageView) t.getView().findViewById(R.id.iv_toast)).getDrawable());
        assertEquals(Gravity.TOP, t.getGravity());
    }
}
