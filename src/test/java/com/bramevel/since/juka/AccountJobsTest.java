/*
 * Robolectric tests that drive the login, registration, password-change and logout screens through
 * their real activities, starting from the launch screen and working against the server at
 * server.baseUrl(). Every test starts signed out, because signedOut clears MyApplication's static
 * session fields, and noWechat clears the ShareSDK WeChat account afterwards. The tests use
 * helpers inherited from AppTest; the helpers in this file set up the start state, read the SMS
 * code the server recorded, and work the birthday and city pickers.
 */
package com.bramevel.since.juka;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.login.activity.ChangePswdActivity;
import com.bramevel.since.juka.login.activity.CitySelectedActivity;
import com.bramevel.since.juka.login.activity.LoginActivity;
import com.bramevel.since.juka.login.activity.RegisterActivity;
import com.bramevel.since.juka.login.activity.UserAgreementActivity;
import com.bramevel.since.juka.main.NewMainActivity;
import com.bramevel.since.juka.my.activity.ChangPswdActivity;
import com.bramevel.since.juka.my.activity.SettingActivity;
import com.bramevel.since.juka.utils.AppUtils;
import com.bramevel.since.juka.view.cityselectview.CityEntity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs of issue 5, each from the app's start against the API stand-in. */
public class AccountJobsTest extends AppTest {
    /**
     * The number registered and bound in these tests, next to the seeded SEED_MOBILE account.
     */
    private static final String NEW_MOBILE = "13900000001";

    @Before
    public void signedOut() {
        // These static fields carry the session across activities; clearing them keeps one test's
        // login from leaking into the next.
        MyApplication.userInfo = null;
        MyApplication.verify = null;
        MyApplication.mLikeCount = null;
    }

    @After
    public void noWechat() {
        // The WeChat account in ShareSDK is static, so a test that sets one must not leave it for
        // the next.
        ShareSDK.setWechatAccount(null, null);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void guideDoesNotShowAgainForThisVersion() throws Exception {
        // The first launch shows the guide pager; a second launch skips it, because the flag saved
        // by the first launch is still in the preferences.
        assertNotNull(launch().findViewById(R.id.welcome_guide_viewpager));
        Activity second = launch();
        assertNull(second.findViewById(R.id.welcome_guide_viewpager));
        // The launch screen moves on after 3 s of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        next(second, LoginActivity.class);
    }

    @Test
    public void refusedSavedLoginOpensTheLoginScreen() throws Exception {
        // A saved password login whose password is refused: the start tries it, shows the refusal
        // and falls back to the login screen with the saved username filled in.
        prefs("loginInfo").edit().putInt("login_type", 1).putString("username", SEED_MOBILE)
                .putString("pswd", "000000").commit();
        LoginActivity login = startAtLogin();
        assertEquals("密码错误", latestToast());
        assertEquals(SEED_MOBILE, text(login, R.id.login_username_edittext));
        assertNull(MyApplication.userInfo);
    }

    @Test
    public void savedWechatLoginWithoutANetworkOpensTheLoginScreen() throws Exception {
        prefs("loginInfo").edit().putInt("login_type", 2).putString("oauth_data", "{}").putString("type", "Wechat").commit();
        // With no active network the saved WeChat login cannot be tried, and the start must still
        // reach the login screen.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        startAtLogin();
    }

    @Test
    public void passwordLoginOpensTheMainScreen() throws Exception {
        LoginActivity login = startAtLogin();
        type(login, R.id.login_username_edittext, SEED_MOBILE);
        type(login, R.id.login_pswd_edittext, SEED_PASSWORD);
        click(login, R.id.login_button);
        next(login, NewMainActivity.class);
        assertEquals("小明", MyApplication.userInfo.getNickname());
        assertFalse(MyApplication.verify.isEmpty());
        assertEquals("0", MyApplication.mLikeCount);
        // A successful login saves type 1 and the entered credentials for later starts.
        SharedPreferences saved = prefs("loginInfo");
        assertEquals(1, saved.getInt("login_type", -1));
        assertEquals(SEED_MOBILE, saved.getString("username", ""));
        assertEquals(SEED_PASSWORD, saved.getString("pswd", ""));
    }

    @Test
    public void wechatLoginWithoutMobileAsksToBindOne() throws Exception {
        LoginActivity login = startAtLogin();
        click(login, R.id.weichat_login);
        // With no WeChat account set in ShareSDK, the first tap is treated as WeChat not being
        // installed.
        waitForToast("您好，您还没有安装微信客户端，无法使用微信登录功能");

        ShareSDK.setWechatAccount("wx-token", "wx-openid-4");
        click(login, R.id.weichat_login);
        // A WeChat user with no mobile is sent to the register screen in bind mode.
        RegisterActivity bind = next(login, RegisterActivity.class);
        assertEquals("绑定手机号", text(bind, R.id.head_title));
        assertEquals("微信用户", MyApplication.userInfo.getNickname());
        // The WeChat login is saved as type 2 before any mobile is bound.
        assertEquals(2, prefs("loginInfo").getInt("login_type", -1));
    }

    @Test
    public void registerThenLogInWithTheNewAccount() throws Exception {
        LoginActivity login = startAtLogin();
        click(login, R.id.login_register_button);
        RegisterActivity reg = next(login, RegisterActivity.class);
        passCodeCheck(reg, NEW_MOBILE);
        assertEquals(View.VISIBLE, reg.findViewById(R.id.register_second_step_layout).getVisibility());

        click(reg, R.id.register_agreement_textview);
        UserAgreementActivity agreement = next(reg, UserAgreementActivity.class);
        assertTrue(text(agreement, R.id.user_aggrement_textview).startsWith("聚咖用户协议"));

        type(reg, R.id.register_nickname_edittext, "小红");
        click(reg, R.id.register_gender_woman);
        type(reg, R.id.register_pswd_edittext, "abc123");
        // The date shown is kept and compared later with the stored birthday.
        String birthday = pickBirthday(reg);
        pickCity(reg, "上海市");
        screenshot(reg, "register-chosen");
        type(reg, R.id.register_job_edittext, "设计师");
        click(reg, R.id.register_button);
        waitForToast("注册成功，请登录！");
        // Registration finishes the register screen, so the still-open login screen is used for
        // the next login.
        assertTrue(reg.isFinishing());

        type(login, R.id.login_username_edittext, NEW_MOBILE);
        type(login, R.id.login_pswd_edittext, "abc123");
        click(login, R.id.login_button);
        next(login, NewMainActivity.class);
        assertEquals("小红", MyApplication.userInfo.getNickname());
        // Choosing woman is stored as gender "0", and the city 上海市 as city id "021".
        assertEquals("0", MyApplication.userInfo.getGender());
        assertEquals(birthday, MyApplication.userInfo.getBirthday());
        assertEquals("021", MyApplication.userInfo.getCity_id());
        assertEquals("设计师", MyApplication.userInfo.getJob());
    }

    @Test
    public void forgotPasswordSetsANewOne() throws Exception {
        LoginActivity login = startAtLogin();
        click(login, R.id.login_forget_pswd_button);
        RegisterActivity reg = next(login, RegisterActivity.class);
        assertEquals("找回密码", text(reg, R.id.head_title));
        passCodeCheck(reg, SEED_MOBILE);
        ChangePswdActivity change = next(reg, ChangePswdActivity.class);
        // The verified mobile is passed on as the "phone" extra.
        assertEquals(SEED_MOBILE, change.getIntent().getStringExtra("phone"));

        // An empty password and confirmations that do not match, including one that differs in a
        // single digit, are each refused with a toast.
        toastOn(change, R.id.change_pswd_button, "密码不能为空！");
        type(change, R.id.change_pswd_first_pswd_edittext, "654321");
        toastOn(change, R.id.change_pswd_button, "两次输入的密码不一致！");
        type(change, R.id.change_pswd_second_pswd_edittext, "654320");
        toastOn(change, R.id.change_pswd_button, "两次输入的密码不一致！");
        type(change, R.id.change_pswd_second_pswd_edittext, "654321");
        click(change, R.id.change_pswd_button);
        waitForToast("密码修改成功！");
        assertTrue(change.isFinishing());

        // the old password no longer logs in, the new one does
        type(login, R.id.login_username_edittext, SEED_MOBILE);
        type(login, R.id.login_pswd_edittext, SEED_PASSWORD);
        click(login, R.id.login_button);
        // The login button reports a wrong password with a different message from the one shown
        // when a saved login fails at start.
        waitForToast("密码错误，请重新输入!");
        type(login, R.id.login_pswd_edittext, "654321");
        click(login, R.id.login_button);
        next(login, NewMainActivity.class);
    }

    @Test
    public void bindPhoneAfterWechatLoginOpensMainAndSticks() throws Exception {
        ShareSDK.setWechatAccount("wx-token", "wx-openid-7");
        LoginActivity login = startAtLogin();
        click(login, R.id.weichat_login);
        RegisterActivity bind = next(login, RegisterActivity.class);
        passCodeCheck(bind, NEW_MOBILE);
        next(bind, NewMainActivity.class);
        assertEquals(NEW_MOBILE, MyApplication.userInfo.getMobile());

        // the next start logs in with the saved WeChat login; the stand-in now gives the mobile
        MyApplication.userInfo = null;
        next(launch(), NewMainActivity.class);
        assertEquals(NEW_MOBILE, MyApplication.userInfo.getMobile());
        assertEquals("微信用户", MyApplication.userInfo.getNickname());
    }

    @Test
    public void changePasswordFromSettings() throws Exception {
        SettingActivity settings = openSettings(startSignedIn());
        click(settings, R.id.setting_change_pswd);
        ChangePswdActivity change = next(settings, ChangePswdActivity.class);
        type(change, R.id.change_pswd_first_pswd_edittext, "654321");
        type(change, R.id.change_pswd_second_pswd_edittext, "654321");
        click(change, R.id.change_pswd_button);
        waitForToast("密码修改成功！");

        // Signing in again with the new password shows that the change was stored.
        startSignedIn(SEED_MOBILE, "654321");
    }

    @Test
    public void theScreenThatAsksForTheFormerPasswordShowsItsTitleAndGoesBack() {
        // Built directly rather than reached by navigating.
        ChangPswdActivity change = Robolectric.buildActivity(ChangPswdActivity.class).setup().get();
        assertEquals("修改密码", text(change, R.id.head_title));
        click(change, R.id.head_back_layout);
        assertTrue(change.isFinishing());
    }

    @Test
    public void logoutFromSettingsOpensLoginAndStaysSignedOut() throws Exception {
        NewMainActivity main = startSignedIn();
        SettingActivity settings = openSettings(main);
        click(settings, R.id.setting_login_out_button);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要退出吗?", shadowOf(dialog).getMessage().toString());
        // The positive button confirms the logout.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        next(settings, LoginActivity.class);
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());

        Activity welcome = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        LoginActivity login = next(welcome, LoginActivity.class);
        // The next start stops at the login screen with the password field empty, so logout
        // removed the saved password.
        assertEquals("", text(login, R.id.login_pswd_edittext));
    }

    /**
     * A second BACK within 3 s ends in System.exit(0), which would end the test JVM: only the
     * first BACK's message is tested, and that BACK after the 3 s (a java.util.Timer, real time)
     * asks again instead of exiting.
     */
    @Test
    public void backAsksOnceMoreBeforeExiting() throws Exception {
        try {
            LoginActivity login = startAtLogin();
            pressBack(login, "再按一次回退键退出聚咖！");
            // 3.3 s leaves a margin over the 3 s timer.
            Thread.sleep(3300);
            pressBack(login, "再按一次回退键退出聚咖！");
            assertFalse(login.isFinishing());

            type(login, R.id.login_username_edittext, SEED_MOBILE);
            type(login, R.id.login_pswd_edittext, SEED_PASSWORD);
            click(login, R.id.login_button);
            NewMainActivity main = next(login, NewMainActivity.class);
            pressBack(main, "再按一次回退键退出聚咖！");
            assertFalse(main.isFinishing());
        } finally {
            // isExit is static, so it is reset here even when an assertion fails; otherwise a
            // later test's first BACK could exit.
            clearExitFlag(LoginActivity.class);
            clearExitFlag(NewMainActivity.class);
        }
    }

    // ---------------------------------------------------------------- checks

    @Test
    public void loginChecksSendNothingAndWrongPasswordIsTold() throws Exception {
        LoginActivity login = startAtLogin();
        toastOn(login, R.id.login_button, "帐号不能为空！");
        // Eleven digits, yet the format check rejects it as a mobile.
        type(login, R.id.login_username_edittext, "12345678901");
        toastOn(login, R.id.login_button, "帐号格式不正确，只能输入手机号！");
        type(login, R.id.login_username_edittext, SEED_MOBILE);
        toastOn(login, R.id.login_button, "密码不能为空！");
        // No dialog was shown for any of the refused attempts.
        assertNull(ShadowDialog.getLatestDialog());

        type(login, R.id.login_pswd_edittext, "000000");
        click(login, R.id.login_button);
        waitForToast("密码错误，请重新输入!");
        // A wrong password starts no activity.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void registerChecksEmptyFieldsAndWrongCode() throws Exception {
        LoginActivity login = startAtLogin();
        click(login, R.id.login_register_button);
        RegisterActivity reg = next(login, RegisterActivity.class);
        toastOn(reg, R.id.register_next_button, "手机号不能为空！");
        type(reg, R.id.register_mobile_edittext, "1390000");
        toastOn(reg, R.id.register_get_code_button, "手机号格式不正确！");
        type(reg, R.id.register_mobile_edittext, NEW_MOBILE);
        toastOn(reg, R.id.register_next_button, "验证码不能为空！");
        assertNull(ShadowDialog.getLatestDialog());

        click(reg, R.id.register_get_code_button);
        String code = smsCode(NEW_MOBILE);
        // Changes only the first digit, so the code keeps its length but cannot match.
        type(reg, R.id.register_code_edittext, (code.startsWith("0") ? "1" : "0") + code.substring(1));
        click(reg, R.id.register_next_button);
        waitForToast("验证码错误");
        assertEquals(View.GONE, reg.findViewById(R.id.register_second_step_layout).getVisibility());
        type(reg, R.id.register_code_edittext, code);
        click(reg, R.id.register_next_button);
        waitFor(() -> reg.findViewById(R.id.register_second_step_layout).getVisibility() == View.VISIBLE);

        // Counts the dialogs so far; the refused register attempts below must add none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        toastOn(reg, R.id.register_button, "用户昵称不能为空！");
        type(reg, R.id.register_nickname_edittext, "小红");
        toastOn(reg, R.id.register_button, "用户性别不能为空！");
        click(reg, R.id.register_gender_man);
        toastOn(reg, R.id.register_button, "密码不能为空！");
        type(reg, R.id.register_pswd_edittext, "abc123");
        toastOn(reg, R.id.register_button, "用户出生日期不能为空！");
        pickBirthday(reg);
        toastOn(reg, R.id.register_button, "用户所在地不能为空！");
        pickCity(reg, "天津市");
        toastOn(reg, R.id.register_button, "用户工作不能为空！");
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertFalse(reg.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** A later start (the guide seen) with no usable saved login: the launcher opens login after 3 s. */
    private static LoginActivity startAtLogin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Preferences named after the version name mark the guide as seen, so the launch screen
        // skips it.
        prefs(AppUtils.getVersionName(context)).edit().putString("is_first_login", "no").commit();
        Activity welcome = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return next(welcome, LoginActivity.class);
    }

    private static SettingActivity openSettings(NewMainActivity main) {
        click(main, R.id.munu_third_tab_layout);
        click(main, R.id.my_setting_layout);
        return next(main, SettingActivity.class);
    }

    private static void pressBack(Activity activity, String message) {
        int before = ShadowToast.shownToastCount();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one new toast for each press.
        assertEquals(before + 1, ShadowToast.shownToastCount());
        assertEquals(message, latestToast());
    }

    private static void clearExitFlag(Class<?> type) throws Exception {
        // Read by reflection; setBoolean with a null target works because the field is static.
        Field flag = type.getDeclaredField("isExit");
        flag.setAccessible(true);
        flag.setBoolean(null, false);
    }

    /** Mobile, "get code", the code from the stand-in's outbox, then "next". */
    private void passCodeCheck(RegisterActivity reg, String mobile) throws Exception {
        type(reg, R.id.register_mobile_edittext, mobile);
        click(reg, R.id.register_get_code_button);
        assertEquals("验证码已发送，请注意查收！", latestToast());
        type(reg, R.id.register_code_edittext, smsCode(mobile));
        click(reg, R.id.register_next_button);
        // Waits until a dialog has been shown and closed again, which marks the end of the code
        // check.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The code the SMS stand-in sent to this mobile (it is sent off the main thread). */
    private String smsCode(String mobile) {
        String[] code = new String[1];
        // Polls because the code may not be recorded yet; the one-slot array lets the lambda hand
        // the value back.
        waitFor(() -> (code[0] = outbox(mobile)) != null);
        return code[0];
    }

    private String outbox(String mobile) {
        try (InputStream in = new URL(server.baseUrl() + "/sms/outbox?mobile=" + mobile).openStream()) {
            JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            JsonObject data = reply.getAsJsonObject("data");
            // A reply without data.code gives null, so the polling goes on.
            return data.has("code") ? data.get("code").getAsString() : null;
        } catch (Exception e) {
            // Rethrown unchecked so it can leave the polling lambda.
            throw new RuntimeException(e);
        }
    }

    /** Opens the birthday picker and confirms what it shows (today); gives the date shown. */
    private static String pickBirthday(RegisterActivity reg) {
        click(reg, R.id.register_birthday_textview);
        // The date picker is a PopupWindow, found as the application's latest one.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        picker.findViewById(R.id.date_picke_sure_button).performClick();
        String birthday = text(reg, R.id.register_birthday_textview);
        assertFalse(birthday.isEmpty());
        return birthday;
    }

    /** "City" opens the city list for a result; picking a city there answers it. */
    private static void pickCity(RegisterActivity reg, String name) {
        click(reg, R.id.register_city_textview);
        CitySelectedActivity city = next(reg, CitySelectedActivity.class);
        ListView list = (ListView) city.findViewById(R.id.city_selected_listview);
        int position = 0;
        // Walks the list until the city name matches; the click then uses that position as both
        // position and id.
        while (!name.equals(((CityEntity) list.getAdapter().getItem(position)).getCity())) {
            position++;
        }
        list.performItemClick(null, position, position);
        // Delivers the picked city back to the register screen as its result.
        answer(reg, city);
        assertEquals(name, text(reg, R.id.register_city_textview));
    }
}
