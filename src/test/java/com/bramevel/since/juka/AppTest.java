package com.bramevel.since.juka;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

import com.bramevel.since.juka.main.NewMainActivity;
import com.bramevel.since.juka.utils.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the API stand-in (stubs/server), which each test starts
 * on a free loopback port and points the app at through the juka.server setting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected static final String SEED_MOBILE = "13800000000";
    protected static final String SEED_PASSWORD = "123456";
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("juka.server", server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("juka.server");
        server.stop();
    }

    /**
     * Runs the main looper, its clock going on, until the condition holds (replies arrive from
     * background threads, delayed posts come due).
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the app from the launcher activity as the manifest names it. */
    protected static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /**
     * Starts the app as a returning user (the guide seeded Beijing) whose login is saved (the seed
     * account of the stand-in, or the given one): the launcher logs in and opens the main screen.
     */
    protected static NewMainActivity startSignedIn(String mobile, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(AppUtils.getVersionName(context), Context.MODE_PRIVATE).edit()
                .putString("is_first_login", "no").commit();
        context.getSharedPreferences("cityInfo", Context.MODE_PRIVATE).edit()
                .putString("cityname", "北京市").putString("citycode", "010")
                .putString("citypinyin", "beijingshi").commit();
        context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit()
                .putInt("login_type", 1).putString("username", mobile).putString("pswd", password).commit();
        return next(launch(), NewMainActivity.class);
    }

    protected static NewMainActivity startSignedIn() throws Exception {
        return startSignedIn(SEED_MOBILE, SEED_PASSWORD);
    }

    /** Waits for the activity to start the given screen, then creates and shows it as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        final Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(intent[0].getComponent());
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    /** The text of the latest toast: the app's toasts show it in a custom view. */
    protected static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        TextView text = (TextView) toast.getView().findViewById(R.id.toast_text);
        return text.getText().toString();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(latestToast()));
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves what the screen shows under target/screens/. */
    protected static void screenshot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
