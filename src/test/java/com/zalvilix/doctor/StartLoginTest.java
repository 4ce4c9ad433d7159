/*
 * Drives the app's entry screens under Robolectric: the splash routing, the welcome step, login
 * validation and success, the main screen's three tabs, and logout. Every test begins with
 * Host.prepare in setUp. Tests that need a known user call Host.signIn first. Screens pass state
 * through the SharedUtil preferences, which the tests read back with the application as context.
 * startRoute advances the main looper by hand, so its assertions depend on the splash's exact
 * delay, while Host.next yields the screen a step started.
 */
package com.zalvilix.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.zalvilix.doctor.activity.LoginActivity;
import com.zalvilix.doctor.activity.StartActivity;
import com.zalvilix.doctor.activity.WelcomeActivity;
import com.zalvilix.doctor.docapplication.MainActivity;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.utils.SharedUtil;

/** Jobs 1-3: start routing, welcome, login, logout and the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

    /**
     * The Robolectric application, fetched again for each test; it serves as the context for
     * preference reads and as the source of started-activity intents.
     */
    private Application app;
    /**
     * Singleton accessor; the tests only read login state and the saved profile through it, always
     * passing app.
     */
    private final SharedUtil shared = SharedUtil.getInstance();

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        app = RuntimeEnvironment.getApplication();
    }

    /** Starts the splash and returns the screen it routes to after its 1 s wait (not yet started). */
    private Class<?> startRoute() throws Exception {
        // setup() runs create through resume, so the splash has scheduled its delayed routing
        // before the looper is advanced.
        Robolectric.buildActivity(StartActivity.class).setup();
        // 900 ms is short of the 1 s wait, so nothing may be started yet, as the null peek proves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(app).peekNextStartedActivity());
        // The extra 100 ms reaches exactly 1000 ms, when the route fires. Peek leaves the intent
        // queued, so a caller can still open that screen afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return Class.forName(shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sets text directly, with no key events, which is enough for screens that read the field on
     * click.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void startRoutesFreshInstallThroughWelcomeToLoginAndKnownUserToMain() throws Exception {
        // A fresh install has no first-run flag saved, so the splash must route to the welcome
        // screen.
        assertEquals(WelcomeActivity.class, startRoute());
        // Once the welcome screen is opened, the first-run flag reads as set, and the screen
        // opened after it is the login.
        Host.next();
        assertTrue(shared.UseThisIsNotFirst(app));
        assertEquals(LoginActivity.class, Host.next().getClass());

        // With a signed-in user the same splash skips welcome and login and routes straight to the
        // main screen.
        Host.signIn();
        assertEquals(MainActivity.class, startRoute());
    }

    @Test
    public void loginRefusesEmptyFieldsAndBadPasswordAndBackClosesApp() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Both fields are empty, so the username check must fire first.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("username不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_username, "doctor01");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("password不能为空", ShadowToast.getTextOfLatestToast());
        // A wrong password gets past local checks, so its toast arrives later and Host.until waits
        // for it instead of asserting at once.
        type(login, R.id.et_password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        Host.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // getNextStartedActivity returns null here, so a refused login started no screen and left
        // the user logged out.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(shared.getUserLoginState(app));

        // mNeedFinishApp: finishAffinity (Robolectric has no task, so it shows only as finishing)
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginSavesProfileAndOpensMeTab() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_username, "doctor01");
        type(login, R.id.et_password, "123456");
        login.findViewById(R.id.btn_login).performClick();
        // A successful login finishes the screen after an asynchronous reply, so the test waits on
        // isFinishing before reading the toast.
        Host.until(() -> login.isFinishing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shared.getUserLoginState(app));
        // The profile fields are joined with "|" so one assertion checks all four saved values:
        // hospital 229, doctor 37 and 500.
        assertEquals("doctor01|229|37|500", shared.getUserName(app) + "|" + shared.getHosId(app) + "|"
                + shared.getDocId(app) + "|" + shared.getYb(app));
        assertFalse(shared.getUserPwd(app).isEmpty() || shared.getUserPwd(app).contains("123456")); // a digest, not the password

        // After login the main screen opens on the me tab (rb_main_center), with the other two tab
        // fragments hidden.
        final MainActivity main = (MainActivity) Host.next();
        assertTrue(((RadioButton) main.findViewById(R.id.rb_main_center)).isChecked());
        assertTrue(main.mCenterFragment.isVisible());
        assertFalse(main.mIndexFragment.isVisible() || main.mMainFragment.isVisible());
        final TextView name = (TextView) main.findViewById(R.id.tv_center_name);
        // The name view is filled after a load, so the test waits for non-empty text, then
        // compares it with the saved getUsernames value.
        Host.until(() -> name.getText().length() > 0);
        assertEquals(shared.getUsernames(app), name.getText().toString());
    }

    @Test
    public void mainTabsSwitchFragmentsAndBackClosesApp() throws Exception {
        Host.signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Fragment transactions committed during setup run on the main looper, so it is idled
        // before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.mMainFragment.isVisible());
        // Each tab click is followed by an idle for the same reason: the fragment switch is
        // committed, not executed immediately.
        main.findViewById(R.id.rb_main_index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.mIndexFragment.isVisible());
        assertFalse(main.mMainFragment.isVisible() || main.mCenterFragment.isVisible());
        main.findViewById(R.id.rb_main_center).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.mCenterFragment.isVisible());
        assertFalse(main.mIndexFragment.isVisible() || main.mMainFragment.isVisible());

        main = controller.recreate().get(); // as after a rotation: one set of tab fragments, not two
        shadowOf(Looper.getMainLooper()).idle();
        int tabs = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            tabs += f.getId() == R.id.main_fragment ? 1 : 0;
        }
        // 3 means exactly one fragment per tab hosted in main_fragment after recreation.
        assertEquals(3, tabs);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutFromMeTabOpensLoginAndNextStartGoesToLogin() throws Exception {
        Host.signIn();
        // The "KEY" extra 2 opens the main screen on the me tab, where tv_center_name and the
        // logout row live.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("KEY", 2)).setup().get();
        final TextView name = (TextView) main.findViewById(R.id.tv_center_name);
        Host.until(() -> name.getText().length() > 0);
        // ll_center_back is the logout row; it clears the login state and opens the login screen.
        main.findViewById(R.id.ll_center_back).performClick();
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertFalse(shared.getUserLoginState(app));
        Activity login = Host.next();
        assertEquals(LoginActivity.class, login.getClass());
        // Logout keeps the username in the login form but leaves the password empty.
        assertEquals("doctor01", ((EditText) login.findViewById(R.id.et_username)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());

        // With the login state cleared, the splash now routes to login rather than to welcome or
        // the main screen.
        assertEquals(LoginActivity.class, startRoute());
    }
}
