/*
 * Base class for the app's Robolectric tests. Each test gets a fresh ApiServer on a free loopback
 * port, published through the juka.server system property and removed after the test.
 * startSignedIn seeds the saved preferences so the real launcher logs in and opens the main
 * screen. next, started, answer and pickPictures pass intents and results between screens as the
 * system would. waitFor pumps the main looper until replies from background threads have landed.
 * api posts test data straight to the server, and screenshot writes PNGs under target/screens.
 */
package com.bramevel.since.juka;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.framwork.activity.BaseActivity;
import com.bramevel.since.juka.main.NewMainActivity;
import com.bramevel.since.juka.photo.activity.NewPhotoSelecteActivity;
import com.bramevel.since.juka.utils.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the API stand-in (stubs/server), which each test starts
 * on a free loopback port and points the app at through the juka.server setting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * Credentials of the account the ApiServer is seeded with; startSignedIn() and subclasses that
     * log in through api use them.
     */
    protected static final String SEED_MOBILE = "13800000000";
    protected static final String SEED_PASSWORD = "123456";
    /**
     * Set anew in startServer for every test; subclasses read baseUrl from it to point juka.server
     * back after aiming it at a failing address.
     */
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so parallel or repeated runs do not clash,
        // and baseUrl carries the port actually bound.
        server = ApiServer.start(0);
        System.setProperty("juka.server", server.baseUrl());
    }

    @After
    public void stopServer() {
        // Cleared whatever it was last set to, so a test that left juka.server on a dead address
        // does not carry it into the next test.
        System.clearProperty("juka.server");
        server.stop();
    }

    /**
     * Runs the main looper, its clock going on, until the condition holds (replies arrive from
     * background threads, delayed posts come due).
     */
    protected static void waitFor(BooleanSupplier condition) {
        // The 15 s limit is wall-clock time, not looper time, because replies come from real
        // background threads.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Each round first moves the paused main looper 50 ms forward, running the posts due
            // in that span, and only then checks. So even waitFor(() -> true) drains pending work
            // once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // A short real sleep gives background threads time to post their replies before the
            // next round.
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
        // The launcher intent comes from the package manager, so the test starts whichever
        // activity the manifest marks as launcher; setup() then runs it through create, start and
        // resume.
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
        // The first-login flag lives in a preferences file named after the app's version name;
        // "no" marks a returning user.
        context.getSharedPreferences(AppUtils.getVersionName(context), Context.MODE_PRIVATE).edit()
                .putString("is_first_login", "no").commit();
        // City preferences as the guide leaves them, so no city choice is asked for.
        context.getSharedPreferences("cityInfo", Context.MODE_PRIVATE).edit()
                .putString("cityname", "北京市").putString("citycode", "010")
                .putString("citypinyin", "beijingshi").commit();
        // Saved login that the launcher reads; its login request goes to the ApiServer, so a wrong
        // password fails there rather than here.
        context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit()
                .putInt("login_type", 1).putString("username", mobile).putString("pswd", password).commit();
        // The launcher starts NewMainActivity only after its login reply arrives, which next waits
        // for.
        return next(launch(), NewMainActivity.class);
    }

    protected static NewMainActivity startSignedIn() throws Exception {
        return startSignedIn(SEED_MOBILE, SEED_PASSWORD);
    }

    /** Waits for the activity to start the given screen, then creates and shows it as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** Waits for the activity to start a screen (of the given class unless null) and takes its intent. */
    protected static Intent started(Activity from, Class<? extends Activity> type) {
        // A one-element array lets the polling lambda hand out the intent it captured.
        Intent[] intent = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started screen is taken
        // once and a later call waits for the next one.
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (type != null) {
            // With a type given, the intent must name exactly that class; a different screen fails
            // the test here.
            assertNotNull(intent[0].getComponent());
            assertEquals(type.getName(), intent[0].getComponent().getClassName());
        }
        return intent[0];
    }

    /** Hands the finished screen's result back to the screen that started it. */
    protected static void answer(Activity caller, Activity screen) {
        // The screen must already have called finish(); its result code and intent are then read
        // from its shadow.
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        // One idle round lets the caller's onActivityResult work run before the test goes on.
        waitFor(() -> true);
    }

    /**
     * Answers the photo screen that the caller just opened with these files from the image selector and
     * hands its result back; gives the intent the selector was opened with.
     */
    protected static Intent pickPictures(Activity caller, String... paths) {
        // The photo screen opens the image selector itself. That selector is answered first, then
        // the photo screen's own result is passed back to the caller.
        NewPhotoSelecteActivity photos = next(caller, NewPhotoSelecteActivity.class);
        Intent selector = answerSelector(photos, paths);
        answer(caller, photos);
        return selector;
    }

    /** Answers the image selector that the photo screen opened with these files; gives its intent. */
    protected static Intent answerSelector(Activity photos, String... paths) {
        Intent selector = started(photos, MultiImageSelectorActivity.class);
        // The paths travel under "select_result" as a string list, the form the photo screen reads
        // from the selector.
        shadowOf(photos).receiveResult(selector, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths))));
        return selector;
    }

    /** The text of the latest toast: the app's toasts show it in a custom view. */
    protected static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // With no toast shown yet the result is null, so waitForToast keeps polling, since
        // text.equals(null) is false.
        if (toast == null) {
            return null;
        }
        // A toast without a custom view falls back to the text Robolectric recorded.
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        // The app's custom toast view keeps its text in R.id.toast_text.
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
        // Runs only what is due on the main looper now; delayed posts wait for waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks and expects a new toast with this text at once (a check, nothing sent). */
    protected static void toastOn(Activity activity, int id, String message) {
        // Counting toasts makes an older toast with the same text fail the check, and so does a
        // second new toast.
        int before = ShadowToast.shownToastCount();
        click(activity, id);
        assertEquals(before + 1, ShadowToast.shownToastCount());
        assertEquals(message, latestToast());
    }

    /**
     * Publishes (the screen's head_sure_layout) while uploads keep failing, which ends with this
     * failure shown, then with an expired session, which refuses the post after its pictures upload.
     */
    protected void publishFailingThenRefused(BaseActivity screen, String failure) {
        // Loopback port 1 makes the app's requests fail, so the publish runs into its upload
        // failure.
        System.setProperty("juka.server", "http://127.0.0.1:1");
        click(screen, R.id.head_sure_layout);
        waitForToast(failure);
        // The failed publish must leave isGetData false before the second publish is tried.
        assertFalse(screen.isGetData());
        System.setProperty("juka.server", server.baseUrl());
        // The real token is saved and restored afterwards. "expired" makes the server refuse the
        // post once its pictures have uploaded.
        String verify = MyApplication.verify;
        MyApplication.verify = "expired";
        click(screen, R.id.head_sure_layout);
        waitForToast("登录已失效，请重新登录！");
        MyApplication.verify = verify;
    }

    /** Puts the text into the field, as typing would. */
    protected static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /** The text that the view with this id shows. */
    protected static String text(Activity activity, int id) {
        // Searching from the decor view covers the whole window, including views outside the
        // content layout.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text that the view with this id under root shows. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The card at that position of the list, scrolled into view. */
    protected static View card(RecyclerView list, int position) {
        // RecyclerView binds holders only for laid-out positions, so it scrolls first and then
        // waits until that position has a holder.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger from fromY to toY in ten moves (whole pixels), held there before it lets go (no fling). */
    protected static void drag(View view, int fromY, int toY) {
        // All events share one down time; each move is 10 ms after the previous one.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Integer steps: from 300 to 20, step 1 is 300 + (-280) * 1 / 10 = 272, and step 10
            // lands exactly on toY.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        // A last move to the same point 900 ms later leaves the velocity near zero, so the release
        // does not fling.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, toY, 0));
        // 500 ms of looper time lets release animations and posted work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps a target of the share popup, which closes. */
    protected static void shareTo(int target) {
        // The share popup must be the newest popup the application has shown, or the wrong window
        // is tapped.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(target).performClick();
        assertFalse(popup.isShowing());
    }

    /** A small JPEG of one colour in the app's cache, as the image selector would hand it; gives its path. */
    protected static String jpeg(String name, int color) throws IOException {
        // The file goes under the app's cache directory; the same name overwrites an earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpegBytes(color));
        }
        return file.getAbsolutePath();
    }

    /** A small JPEG of one colour (64x48). */
    protected static byte[] jpegBytes(int color) {
        // 64x48 pixels of one colour. JPEG at quality 90 shifts the colour slightly, so readers
        // compare it within a range.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Posts the form (name, value, ...) to the stand-in, to an action of club/index.php ("user&a=userLogin")
     * or to a path ("/sms/send"), and gives the reply's data (test data only).
     */
    protected JsonObject api(String action, String... fields) throws IOException {
        StringBuilder body = new StringBuilder();
        // Fields come in name/value pairs. An odd count throws an ArrayIndexOutOfBoundsException
        // at fields[i + 1]. Only the values are URL-encoded.
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        // "user&a=userLogin" becomes /club/index.php?m=user&a=userLogin, and "/sms/send" is used
        // as is.
        String path = action.startsWith("/") ? action : "/club/index.php?m=" + action;
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // setDoOutput turns the request into a POST with the form as its body.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            // The server must report errcode "0"; otherwise the whole reply is the failure
            // message.
            assertEquals(reply.toString(), "0", reply.get("errcode").getAsString());
            return reply.getAsJsonObject("data");
        }
    }

    /** Saves what the screen shows under target/screens/, with the see-through screens above it drawn over it. */
    protected static void screenshot(Activity activity, String name, Activity... above) throws Exception {
        // 100 ms of looper time lets pending layout and image posts reach the views before
        // drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = activity.getWindow().getDecorView();
        // Width and height are kept at least 1, because a window not yet laid out reports 0 and
        // createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // Screens are drawn in the order given, so the last one ends up on top.
        for (Activity screen : above) {
            screen.getWindow().getDecorView().draw(canvas);
        }
        // The path is relative to the working directory of the test run.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
