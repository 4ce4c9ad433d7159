package com.zalvilix.doctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import com.zalvilix.doctor.utils.RSAEncryptUtil;
import com.zalvilix.doctor.utils.SharedUtil;

/** The host's part for tests and the start: starts the activities the app asks for, runs the main looper, saves screens. */
public final class Host {

    private Host() {
    }

    /** Hands xUtils this test's Application (it keeps the first one it saw) and waits for the backend stand-in. */
    public static void prepare() throws Exception {
        Field app = x.Ext.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, null);
        x.Ext.init(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try (Socket s = new Socket("127.0.0.1", Integer.getInteger("http.proxyPort"))) {
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** The state a known user leaves after logging in with the stand-in's seeded account. */
    public static void signIn() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        SharedUtil shared = SharedUtil.getInstance();
        shared.UserIsNotFirst(c);
        shared.saveUserName(c, "doctor01");
        shared.saveUserPwd(c, "123456");
        shared.saveName(c, "李明");
        shared.saveHosId(c, "229");
        shared.saveDocId(c, "37");
        shared.saveYb(c, "500");
        shared.setUserLoginState(c, true);
    }

    /** Runs the main looper until the condition holds (replies from the stand-in arrive on other threads). */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** Starts the activity that the app asked for last, as the system would; null when none was asked for. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Submits before the screen holds its encrypted value and the key is not fetched yet: nothing
     * is sent, and the key is asked for again, so the value arrives for the next tap.
     */
    public static void submitBeforeKey(final Activity screen, String field, int button) throws Exception {
        Field key = RSAEncryptUtil.class.getDeclaredField("key");
        key.setAccessible(true);
        key.set(RSAEncryptUtil.getInstance(), null);
        final Field value = screen.getClass().getDeclaredField(field);
        value.setAccessible(true);
        value.set(screen, null);
        screen.findViewById(button).performClick();
        assertEquals("正在获取秘钥，请稍后再试", ShadowToast.getTextOfLatestToast());
        until(() -> value.get(screen) != null);
        // a form sent without the value would be refused by now
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("正在获取秘钥，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    /** Saves a PNG of the activity's window under target/screens. */
    public static File screen(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
