/*
 * Drives the 我的 tab of the app end to end under Robolectric, screen by screen, and checks what
 * each action changes on the screen and on the server. Each test first creates its data through
 * the api helpers (login, register, createGame, join), then signs in, since the lists load when
 * their screen opens. It then walks the screens with click, tap, next and answer, and uses waitFor
 * wherever a request finishes later. Shared state such as MyApplication.verify, the juka.server
 * property, the active network and the ShareSDK WeChat account is changed only inside a test and
 * put back before it ends. The helpers at the bottom lay out views, scroll lists, turn wheels and
 * feed camera frames, so rows and cards exist before they are read.
 */
package com.bramevel.since.juka;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import cn.sharesdk.framework.ShareSDK;

import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.exercise.activity.ExerciseDetailsActivity;
import com.bramevel.since.juka.exercise.entity.NetPhoto;
import com.bramevel.since.juka.login.activity.CitySelectedActivity;
import com.bramevel.since.juka.main.NewMainActivity;
import com.bramevel.since.juka.my.activity.*;
import com.bramevel.since.juka.photo.activity.*;
import com.bramevel.since.juka.photo.service.NewUploadImageService;
import com.bramevel.since.juka.utils.AppUtils;
import com.bramevel.since.juka.utils.DateUtil;
import com.bramevel.since.juka.utils.ImageTools;
import com.bramevel.since.juka.view.cityselectview.CityEntity;
import com.bramevel.since.juka.view.wheelview.WheelView;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Reply;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.net.*;
import java.util.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the 我的 tab from the app's start; other users, games and joins are test data set up through the API stand-in. */
public class MyJobsTest extends AppTest {
    /**
     * Mobile number of the second user; register signs it up, and ticketCodeOf later signs in with
     * it and the password register sets.
     */
    private static final String OTHER = "13900000001";

    // ------------------------------------------------------------------ jobs

    @Test
    public void profileShowsTheUserAndItsRowsSwitchThePages() throws Exception {
        // Checks the header and base info against the seeded user, then that each row moves the
        // pager: album to page 1, exercises to 2, base info back to 0.
        NewMainActivity main = openMyTab();
        // The expected age comes from the same DateUtil call on the stored birthday, so the check
        // holds whatever today's date is.
        String age = DateUtil.calculateDatePoor("1990-01-01");
        assertEquals("小明", text(main, R.id.my_user_nickname));
        assertEquals(age, text(main, R.id.my_user_age));
        assertEquals("0", text(main, R.id.my_like_count));
        // badge gives the resource the age icon was built from, so this checks the men icon for
        // the seeded gender.
        assertEquals(R.drawable.men_icon, badge(main));
        assertEquals(age, text(main, R.id.my_baseinfo_age));
        assertEquals("北京市", text(main, R.id.my_baseinfo_city));
        assertEquals("工程师", text(main, R.id.my_baseinfo_work));
        ViewPager pager = (ViewPager) main.findViewById(R.id.my_content_viewpager);
        click(main, R.id.my_album_layout);
        assertEquals(1, pager.getCurrentItem());
        click(main, R.id.my_exercise_layout);
        assertEquals(2, pager.getCurrentItem());
        click(main, R.id.my_baseinfo_layout);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void changeAvatarUploadsTheCroppedPictureAndKeepsIt() throws Exception {
        // Tapping the avatar opens the photo picker. The chosen JPEG goes into a crop intent whose
        // result the test supplies, and the picker returns the cropped file to the main screen.
        NewMainActivity main = openMyTab();
        tap(main.findViewById(R.id.my_user_avator_img));
        NewPhotoSelecteActivity picker = next(main, NewPhotoSelecteActivity.class);
        answerSelector(picker, jpeg("avatar.jpg", Color.RED));
        // the crop screen hands back the cropped bitmap
        Intent crop = started(picker, null);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // An all-blue 200×200 bitmap serves as the crop output, so later checks can tell the new
        // avatar by its blue centre pixel.
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.BLUE);
        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // The picker reports result code 1003, with the saved crop file as the only path in
        // select_result.
        assertEquals(1003, shadowOf(picker).getResultCode());
        File croppedFile = new File(shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result").get(0));
        assertTrue(croppedFile.exists());

        // answer hands the picker's result back to the main screen, which starts the upload.
        answer(main, picker);
        // the crop file goes once the server took the new avatar
        waitFor(() -> !croppedFile.exists());
        ImageView shown = main.findViewById(R.id.my_user_avator_img);
        waitFor(() -> shown.getDrawable() instanceof BitmapDrawable && isBlue(((BitmapDrawable) shown.getDrawable()).getBitmap()));
        // A fresh sign-in reloads userInfo from the server, so the address checked below is the
        // stored one, and the download proves the file is served.
        startSignedIn();
        String avatar = MyApplication.userInfo.getAvatar();
        assertTrue(avatar, avatar.startsWith(server.baseUrl() + "/") && avatar.endsWith(".jpg"));
        assertTrue(get(avatar).length > 0);
    }

    /**
     * Samples only the centre pixel and accepts a range, so small colour shifts still count. For
     * example, (20, 30, 230) passes, and (100, 0, 255) fails on red.
     */
    private static boolean isBlue(Bitmap bitmap) {
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.blue(pixel) > 200 && Color.red(pixel) < 60;
    }

    @Test
    public void editUserInfoSavesTheNewValues() throws Exception {
        // Changes every editable field through its own screen or popup, saves, and then checks
        // both the main screen and what a later sign-in loads.
        NewMainActivity main = openMyTab();
        tap(main.findViewById(R.id.my_baseinfo_edit));
        EditUserInfoActivity edit = next(main, EditUserInfoActivity.class);
        editOne(edit, R.id.edit_my_baseinfo_nickname_layout, "小红");
        editOne(edit, R.id.edit_my_baseinfo_work_layout, "设计师");
        click(edit, R.id.edit_my_baseinfo_gender_layout);
        // The gender chooser is a popup, not an activity, so it is taken from the application
        // shadow's latest popup.
        PopupWindow sex = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sex.getContentView().findViewById(R.id.sex_pic_woman_text).performClick();
        assertEquals("女", text(edit, R.id.edit_my_baseinfo_gender));
        pickBirthday(edit, 1995, 6, 15);
        assertEquals("1995-06-15", text(edit, R.id.edit_my_baseinfo_birthday));
        click(edit, R.id.edit_my_baseinfo_city_layout);
        CitySelectedActivity cities = next(edit, CitySelectedActivity.class);
        ListView list = (ListView) cities.findViewById(R.id.city_selected_listview);
        // Scans the city list from the top until the 上海市 entry, then clicks that position.
        int shanghai = 0;
        while (!"上海市".equals(((CityEntity) list.getItemAtPosition(shanghai)).getCity())) {
            shanghai++;
        }
        list.performItemClick(null, shanghai, shanghai);
        answer(edit, cities);
        assertEquals("上海市", text(edit, R.id.edit_my_baseinfo_city));

        // Saving must close the edit screen and update the main screen in place, without a new
        // start.
        click(edit, R.id.head_sure_layout);
        waitForToast("用户信息编辑成功！");
        assertTrue(edit.isFinishing());
        assertEquals("小红", text(main, R.id.my_user_nickname));
        assertEquals(R.drawable.women_icon, badge(main));
        assertEquals("上海市", text(main, R.id.my_baseinfo_city));
        assertEquals("设计师", text(main, R.id.my_baseinfo_work));
        // kept by the server: a new start brings them
        startSignedIn();
        // The five fields are joined into one string, so a failure shows all of them; the woman
        // option is stored as gender 0.
        assertEquals("小红,0,1995-06-15,上海市,设计师", MyApplication.userInfo.getNickname() + ","
                + MyApplication.userInfo.getGender() + "," + MyApplication.userInfo.getBirthday() + ","
                + MyApplication.userInfo.getCity_name() + "," + MyApplication.userInfo.getJob());
    }

    @Test
    public void withdrawToAnAlipayAccountLowersTheWalletAndAddsAHistoryRow() throws Exception {
        // The wallet opens with 200. Withdrawing 50 to a new Alipay account must leave 200 − 50 =
        // 150 and add one history row.
        MyWalletActivity wallet = openWallet();
        assertEquals("200", text(wallet, R.id.wallet_total_income));
        assertEquals("0", text(wallet, R.id.wallet_total_pay));

        click(wallet, R.id.wallet_apply_withdraw);
        ApplyWithDrawActivity withdraw = next(wallet, ApplyWithDrawActivity.class);
        assertEquals("可提现金额：200元", text(withdraw, R.id.withdraw_balance));
        addAliAccount(withdraw, "张三", "zhangsan@example.com");
        ListView accounts = (ListView) withdraw.findViewById(R.id.withdraw_listview);
        assertEquals("zhangsan@example.com", text(row(accounts, 0), R.id.aliaccount_account));
        // Selecting the account's radio button is needed before the withdraw button passes its
        // checks; the checks test shows the refusal without it.
        row(accounts, 0).findViewById(R.id.aliaccount_radiobutton).performClick();
        type(withdraw, R.id.withdraw_money, "50");
        click(withdraw, R.id.withdraw_button);

        WithDrawResultActivity result = next(withdraw, WithDrawResultActivity.class);
        assertEquals("提现成功", text(result, R.id.head_title));
        // Back on the result screen returns to the withdraw screen, which must close itself; its
        // result then goes to the wallet, which reloads the balance.
        click(result, R.id.head_back_layout);
        answer(withdraw, result);
        assertTrue(withdraw.isFinishing());
        answer(wallet, withdraw);
        waitFor(() -> "150".equals(text(wallet, R.id.wallet_balance)));

        // The history list loads later, so the count wait comes before its only row is read.
        click(wallet, R.id.wallet_account_list);
        ListView rows = (ListView) next(wallet, MyAccountListActivity.class).findViewById(R.id.account_listview);
        waitForCount(rows, 1);
        assertEquals("提现", text(row(rows, 0), R.id.account_type));
        assertEquals("50", text(row(rows, 0), R.id.account_fee));
    }

    @Test
    public void couponsAreListedInTheWallet() throws Exception {
        // The coupon view reuses account_listview on the wallet screen itself; its rows come in
        // the order 5 then 20, and the first shows its expiry date.
        MyWalletActivity wallet = openWallet();
        click(wallet, R.id.my_wallet_coupon);
        ListView coupons = (ListView) wallet.findViewById(R.id.account_listview);
        waitForCount(coupons, 2);
        assertEquals("5元优惠券", text(row(coupons, 0), R.id.coupon_account_text));
        assertEquals("20元优惠券", text(row(coupons, 1), R.id.coupon_account_text));
        assertEquals("2030-12-31", text(row(coupons, 0), R.id.coupon_time));
    }

    @Test
    public void albumAddsAPhotoThroughTheUploadServiceAndDeletesIt() throws Exception {
        // The empty album shows one item, and clicking it opens the photo picker. A picked photo
        // adds a tile at position 0 and queues an upload service intent.
        NewMainActivity main = openMyTab();
        GridView grid = album(main);
        waitForCount(grid, 1);
        grid.performItemClick(null, 0, 0);
        answerSelector(next(main, NewPhotoSelecteActivity.class), jpeg("photo.jpg", Color.BLUE));
        waitForCount(grid, 2);
        // Robolectric records started services without running them, so the test builds
        // NewUploadImageService from the queued intent and starts it by hand.
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(NewUploadImageService.class, upload).create().startCommand(0, 1);
        // The new tile reaches status -15 once the service has run; at that point both its
        // progress and failure views are hidden.
        waitFor(() -> ((NetPhoto) grid.getAdapter().getItem(0)).getStatus() == -15);
        View tile = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.GONE, tile.findViewById(R.id.my_gridview_google_progress).getVisibility());
        assertEquals(View.GONE, tile.findViewById(R.id.my_gridview_fail_imageview).getVisibility());
        // the new tile shows the uploaded picture from its address
        ImageView shown = tile.findViewById(R.id.my_gridview_item_imageview);
        waitFor(() -> shown.getDrawable() instanceof BitmapDrawable && isBlue(((BitmapDrawable) shown.getDrawable()).getBitmap()));

        // a new start lists the stored photo; open it and delete it
        NewMainActivity again = openMyTab();
        GridView stored = album(again);
        waitForCount(stored, 2);
        // The stored photo sits at position 0, followed by the extra item; the viewer counts only
        // photos, 1 before deletion and 0 after.
        stored.performItemClick(null, 0, 0);
        AlbumWithDeleteActivity viewer = next(again, AlbumWithDeleteActivity.class);
        assertEquals("1", text(viewer, R.id.album_total_page));
        click(viewer, R.id.head_sure_layout);
        // Accepts the delete confirmation dialog.
        confirm();
        waitForToast("图片删除成功！");
        assertEquals("0", text(viewer, R.id.album_total_page));
        click(viewer, R.id.head_back_layout);
        // Going back leaves this grid with only the extra item, and a new start lists no stored
        // photo either.
        assertEquals(1, stored.getAdapter().getCount());
        GridView after = album(openMyTab());
        waitForCount(after, 1);
    }

    @Test
    public void joinedExercisesPageAndShowTheTicketWithItsCode() throws Exception {
        // The second user creates 21 games, and the seed user joins each with one under each
        // count. That makes a first page of 20 plus one more; the list runs newest first, so
        // position 20 is 活动1.
        String[] other = register(OTHER, "小刚");
        String[] me = login(SEED_MOBILE, SEED_PASSWORD);
        int first = 0;
        for (int i = 1; i <= 21; i++) {
            int id = createGame(other, "活动" + i, "0", "0");
            // Keeps the id of game 1 only; later iterations carry it along unchanged.
            first = i == 1 ? id : first;
            join(me, id, 1, 1);
        }
        MyJoinExerciseActicity joined = openExerciseList(openMyTab(), R.id.my_join_exercise, MyJoinExerciseActicity.class);
        RecyclerView list = (RecyclerView) joined.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        // Idling the main looper lets queued layout and scroll work finish before the load-more is
        // triggered.
        shadowOf(Looper.getMainLooper()).idle();
        nextPageAfterAFailure(list, 21, false);
        View card = card(list, 20);
        assertEquals("活动1", text(card, R.id.my_create_exercise_title));
        assertEquals("男0元/位，女0元/位", text(card, R.id.my_create_exercise_fee_text));

        tap(card.findViewById(R.id.card));
        // The card's main area opens the detail screen with that game's id as gameID, here the id
        // of 活动1.
        assertEquals(first, next(joined, ExerciseDetailsActivity.class).getIntent().getIntExtra("gameID", -1));

        // A WeChat account is set only for the share tap and cleared in finally, so no later test
        // inherits it.
        ShareSDK.setWechatAccount("token", "openid");
        try {
            tap(card.findViewById(R.id.my_create_exercise_checkticket_text));
            waitForToast("分享成功！");
        } finally {
            ShareSDK.setWechatAccount(null, null);
        }

        // On a joined card this button opens the user's own ticket screen.
        tap(card.findViewById(R.id.my_create_exercise_browse_join_user_text));
        MyTicketActivity ticket = next(joined, MyTicketActivity.class);
        waitFor(() -> "未验票".equals(text(ticket, R.id.user_is_check_ticket)));
        assertEquals("小明", text(ticket, R.id.user_nicknme));
        assertEquals(SEED_MOBILE, text(ticket, R.id.user_mobile));
        // Two tickets, because join(me, id, 1, 1) booked one under each count.
        assertEquals("2", text(ticket, R.id.user_ticket_num));
        assertEquals("0", text(ticket, R.id.user_pay_money));
        // its code is the one the scanner reads (created-exercises test)
        assertEquals(120, ticketCode(ticket).getWidth());
    }

    @Test
    public void createdExercisesDeleteShowJoinedUsersAndCheckATicketOnceByScanningIt() throws Exception {
        // The seed user creates 空场 with no joins and 夜跑 with fees 0 and 30. The second user joins
        // 夜跑 with two under number_0.
        String[] other = register(OTHER, "小刚");
        String[] me = login(SEED_MOBILE, SEED_PASSWORD);
        createGame(me, "空场", "0", "0");
        int game = createGame(me, "夜跑", "0", "30");
        join(other, game, 2, 0);
        // Must run before openMyTab, because ticketCodeOf signs in as the second user and the seed
        // user's list is opened afterwards.
        Bitmap code = ticketCodeOf(OTHER);

        MyCreateExerciseActicity created = openExerciseList(openMyTab(), R.id.my_create_exercise, MyCreateExerciseActicity.class);
        RecyclerView list = (RecyclerView) created.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Newest first: 夜跑 at 0 and 空场 at 1.
        assertEquals("夜跑", text(card(list, 0), R.id.my_create_exercise_title));
        // the scanner of 空场 refuses a code that is no ticket, and the ticket of 夜跑
        tap(card(list, 1).findViewById(R.id.my_create_exercise_checkticket_text));
        MipcaActivityCapture capture = next(created, MipcaActivityCapture.class);
        showCode(capture, ImageTools.create2DCoderBitmap("http://example.com/", 240, 240));
        assertEquals("该二维码不是聚咖的入场券！", latestToast());
        showCode(capture, code);
        assertEquals("该入场券不是本活动的入场券！", latestToast());

        // Deleting 夜跑 is refused because it has a join. Deleting 空场 succeeds and leaves one card,
        // with 夜跑 now at 0.
        deleteCard(card(list, 0));
        assertEquals("该活动已经有人报名，无法删除！", latestToast());
        deleteCard(card(list, 1));
        waitForToast("活动删除成功！");
        assertEquals(1, list.getAdapter().getItemCount());

        JoinedUserListActivity users = joinedUsers(created, card(list, 0));
        // Total ￥0: two seats under number_0 at fee_0 "0" and none under number_1 at fee_1 "30",
        // so 2 × 0 + 0 × 30 = 0.
        assertEquals("共计1人报名，总金额", text(users, R.id.join_user_list_count));
        assertEquals("￥0", text(users, R.id.join_user_list_total_money));
        ListView rows = (ListView) users.findViewById(R.id.join_user_listview);
        assertEquals("小刚", text(row(rows, 0), R.id.user_nicknme));
        assertEquals("未验票", text(row(rows, 0), R.id.user_is_check_ticket));

        // Scanning the valid ticket opens the confirm screen for the second user's two tickets,
        // not yet checked.
        SureTicketActivity sure = scan(created, card(list, 0), code);
        assertEquals("小刚", text(sure, R.id.user_nicknme));
        assertEquals("2", text(sure, R.id.user_ticket_num));
        assertEquals("未验票", text(sure, R.id.user_is_check_ticket));
        click(sure, R.id.sure_ticket_button);
        waitForToast("验票成功！");
        assertTrue(sure.isFinishing());
        // the list loads again: its joined users show the ticket checked
        waitFor(() -> "已验票".equals(text(row((ListView) joinedUsers(created, card(list, 0))
                .findViewById(R.id.join_user_listview), 0), R.id.user_is_check_ticket)));
        // the same code shown again is refused by the server (the screen says 网络异常)
        sure = scan(created, card(list, 0), code);
        click(sure, R.id.sure_ticket_button);
        waitForToast("网络异常，请稍候重试！");
    }

    @Test
    public void createdExercisesAskAgainForANextPageThatFailed() throws Exception {
        // Twenty-one games give one full page of 20 and one left for the next page, which the
        // helper first makes fail while offline.
        String[] me = login(SEED_MOBILE, SEED_PASSWORD);
        for (int i = 1; i <= 21; i++) {
            createGame(me, "活动" + i, "0", "0");
        }
        MyCreateExerciseActicity created = openExerciseList(openMyTab(), R.id.my_create_exercise, MyCreateExerciseActicity.class);
        RecyclerView list = (RecyclerView) created.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        shadowOf(Looper.getMainLooper()).idle();
        nextPageAfterAFailure(list, 21, true);
    }

    @Test
    public void settingsClearTheCacheShowTheVersionFindNoUpdateAndSendFeedback() throws Exception {
        NewMainActivity main = openMyTab();
        tap(main.findViewById(R.id.my_setting_layout));
        SettingActivity settings = next(main, SettingActivity.class);
        // An empty file in the crop folder makes the cache clearing visible: the file must be gone
        // afterwards.
        File crops = new File(Environment.getExternalStorageDirectory(), "cropImgPath");
        crops.mkdirs();
        File old = new File(crops, "old.jpg");
        new FileOutputStream(old).close();
        click(settings, R.id.setting_clear_cache);
        confirm();
        assertEquals("缓存清除成功！", latestToast());
        assertFalse(old.exists());

        click(settings, R.id.setting_about_us);
        AboutUsActivity about = next(settings, AboutUsActivity.class);
        // The expected text uses AppUtils.getVersionName, so the check follows whatever version
        // the build carries.
        assertEquals("版本号：" + AppUtils.getVersionName(about), text(about, R.id.about_us_version_name));

        click(settings, R.id.setting_update);
        // The update check answers that the app is already current.
        waitForToast("已经是最新版！");

        click(settings, R.id.setting_feedback);
        FeedBackActivty feedback = next(settings, FeedBackActivty.class);
        // An empty submit is refused with a toast before anything is sent; the typed text then
        // goes to the feedback service.
        click(feedback, R.id.head_sure_layout);
        assertEquals("提交内容不能为空！", latestToast());
        type(feedback, R.id.feedback_edittext, "希望增加夜跑活动");
        click(feedback, R.id.head_sure_layout);
        waitForToast("反馈成功，感谢您的意见反馈，您的支持是我的动力！");
        assertTrue(feedback.isFinishing());
        // what the feedback service got
        FeedbackAgent agent = new FeedbackAgent(feedback);
        List<Reply> replies = agent.getDefaultConversation().getReplyList();
        assertEquals("希望增加夜跑活动", replies.get(replies.size() - 1).content);
        assertEquals(SEED_MOBILE, agent.getUserInfo().getContact().get("plain"));
    }

    // ------------------------------------------------------------------ checks and error paths

    @Test
    public void editUserInfoChecksEmptyFieldsAFutureBirthdayAndAnUnchangedForm() throws Exception {
        // Empty nickname and job are refused one per save, nickname first, while the other field
        // is still empty.
        NewMainActivity main = openMyTab();
        tap(main.findViewById(R.id.my_baseinfo_edit));
        EditUserInfoActivity edit = next(main, EditUserInfoActivity.class);
        editOne(edit, R.id.edit_my_baseinfo_nickname_layout, "");
        editOne(edit, R.id.edit_my_baseinfo_work_layout, "");
        click(edit, R.id.head_sure_layout);
        assertEquals("用户昵称不能为空！", latestToast());
        editOne(edit, R.id.edit_my_baseinfo_nickname_layout, "小明");
        click(edit, R.id.head_sure_layout);
        assertEquals("用户工作不能为空！", latestToast());
        editOne(edit, R.id.edit_my_baseinfo_work_layout, "工程师");

        // 31 December of this year is still to come (unless it is today)
        PopupWindow picker = pickBirthday(edit, Calendar.getInstance().get(Calendar.YEAR), 12, 31);
        assertEquals("出生日期不能选择未来时间", latestToast());
        assertTrue(picker.isShowing());
        assertEquals("1990-01-01", text(edit, R.id.edit_my_baseinfo_birthday));
        picker.dismiss();

        // nothing changed: the server answers 20037 and the screen closes without a message
        Toast before = ShadowToast.getLatestToast();
        click(edit, R.id.head_sure_layout);
        waitFor(edit::isFinishing);
        assertSame(before, ShadowToast.getLatestToast());
    }

    @Test
    public void withdrawChecksTheAmountAndTheAccountsAndDeletesAnAccount() throws Exception {
        // Each pair is an amount and the toast it must draw: not a number, below the 10 minimum,
        // above the 200 balance, and a valid 10 with no account chosen. The input is passed as the
        // assertion message.
        MyWalletActivity wallet = openWallet();
        click(wallet, R.id.wallet_apply_withdraw);
        ApplyWithDrawActivity withdraw = next(wallet, ApplyWithDrawActivity.class);
        EditText money = (EditText) withdraw.findViewById(R.id.withdraw_money);
        String[][] checks = {{"abc", "请输入正确的提现金额"}, {"9", "提现金额必须大于10元！"},
                {"201", "输入金额大于可提现金额！"}, {"10", "您还没有选择支付宝账户！"}};
        for (String[] check : checks) {
            money.setText(check[0]);
            click(withdraw, R.id.withdraw_button);
            assertEquals(check[0], check[1], latestToast());
        }

        // The add-account form checks the name and then the account, and it stays open while
        // either is missing.
        click(withdraw, R.id.withdraw_add_account);
        AddAliAccountActivity form = next(withdraw, AddAliAccountActivity.class);
        click(form, R.id.add_alipay_add_button);
        assertEquals("支付宝姓名不能为空！", latestToast());
        type(form, R.id.add_alipay_name, "张三");
        click(form, R.id.add_alipay_add_button);
        assertEquals("支付宝账户不能为空！", latestToast());
        assertFalse(form.isFinishing());

        addAliAccount(withdraw, "张三", "13800000000");
        addAliAccount(withdraw, "李四", "lisi@example.com");
        ListView accounts = (ListView) withdraw.findViewById(R.id.withdraw_listview);
        assertEquals(2, accounts.getAdapter().getCount());
        // Deleting row 0 (张三) leaves 李四. A newly opened withdraw screen also shows one account, so
        // the deletion outlives the screen.
        row(accounts, 0).findViewById(R.id.aliaccount_delete_button).performClick();
        assertEquals(1, accounts.getAdapter().getCount());
        assertEquals("lisi@example.com", text(row(accounts, 0), R.id.aliaccount_account));
        click(wallet, R.id.wallet_apply_withdraw);
        ListView kept = (ListView) next(wallet, ApplyWithDrawActivity.class).findViewById(R.id.withdraw_listview);
        assertEquals(1, kept.getAdapter().getCount());
    }

    @Test
    public void albumPagesEightPhotosAtATime() throws Exception {
        // Nine photos are uploaded straight through the api. The grid holds one item more than its
        // photos (the empty album shows 1), so a first page of eight shows 9, and the ninth photo
        // makes 10.
        String[] me = login(SEED_MOBILE, SEED_PASSWORD);
        for (int i = 1; i <= 9; i++) {
            api("album&a=photoUpload", "uid", me[0], "verify", me[1], "pics", "album/p" + i + ".jpg", "city_id", "010");
        }
        NewMainActivity main = openMyTab();
        GridView grid = album(main);
        waitForCount(grid, 9);
        // The last item carries status -11, both before and after the next page.
        assertEquals(-11, ((NetPhoto) grid.getAdapter().getItem(8)).getStatus());
        // a refused next page keeps the photos, ends the pull and is asked for again
        String verify = MyApplication.verify;
        // With a wrong verify, the next-page request is refused with the sign-in toast and the
        // count stays 9. The real verify is put back before the retry.
        MyApplication.verify = "expired";
        pullUp(main);
        waitForToast("登录已失效，请重新登录！");
        assertEquals(9, grid.getAdapter().getCount());
        MyApplication.verify = verify;
        pullUp(main);
        waitForCount(grid, 10);
        assertEquals(-11, ((NetPhoto) grid.getAdapter().getItem(9)).getStatus());
        // With all nine photos loaded, a further pull only shows a toast and adds nothing.
        pullUp(main);
        assertEquals("没有更多的图片了!", latestToast());
        assertEquals(10, grid.getAdapter().getCount());
    }

    // ------------------------------------------------------------------ helpers: screens

    private NewMainActivity openMyTab() throws Exception {
        // Signs in afresh and switches to the third tab, the 我的 screen.
        NewMainActivity main = startSignedIn();
        click(main, R.id.munu_third_tab_layout);
        return main;
    }

    private MyWalletActivity openWallet() throws Exception {
        NewMainActivity main = openMyTab();
        click(main, R.id.my_baseinfo_wallet_layout);
        MyWalletActivity wallet = next(main, MyWalletActivity.class);
        // Waits for the balance request, so callers always start from 200.
        waitFor(() -> "200".equals(text(wallet, R.id.wallet_balance)));
        return wallet;
    }

    private static <T extends Activity> T openExerciseList(NewMainActivity main, int row, Class<T> type) {
        // Shows the exercises page, clicks the given row, and returns the activity that row
        // started.
        click(main, R.id.my_exercise_layout);
        click(main, row);
        return next(main, type);
    }

    /** The album grid once its first page is shown. */
    private static GridView album(NewMainActivity main) {
        // Showing the album page starts its load. The grid is returned once it has an adapter and
        // the spinner is gone.
        click(main, R.id.my_album_layout);
        PullToRefreshGridView pull = (PullToRefreshGridView) main.findViewById(R.id.my_pull_refresh_gridview);
        waitFor(() -> pull.getRefreshableView().getAdapter() != null
                && main.findViewById(R.id.my_album_google_progress).getVisibility() == View.GONE);
        return pull.getRefreshableView();
    }

    /** Drags the album grid up at its end. */
    private static void pullUp(NewMainActivity main) {
        PullToRefreshGridView pull = (PullToRefreshGridView) main.findViewById(R.id.my_pull_refresh_gridview);
        GridView grid = pull.getRefreshableView();
        // Selecting the last item puts the grid at its end. With the view laid out 600 px high, a
        // 200 px upward drag near the bottom edge starts the pull-up load.
        grid.setSelection(grid.getCount() - 1);
        layOut(pull, 600);
        drag(pull, 580, 380);
    }

    /**
     * A next page that fails on the network (or with none, offline) ends the loading, and the next
     * load-more asks for it again.
     */
    private void nextPageAfterAFailure(RecyclerView list, int count, boolean offline) {
        // The active network is saved here and restored after the failure toast, together with the
        // server address, before the retry.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        ShadowConnectivityManager connectivity = shadowOf(manager);
        // Offline means no active network. Otherwise the server address points at port 1 on
        // loopback, so the request fails to connect.
        if (offline) {
            connectivity.setActiveNetworkInfo(null);
        } else {
            System.setProperty("juka.server", "http://127.0.0.1:1");
        }
        // A very large scroll reaches the end of the list and triggers load-more.
        list.scrollBy(0, 100000);
        waitForToast("网络异常，请稍候重试！");
        connectivity.setActiveNetworkInfo(network);
        System.setProperty("juka.server", server.baseUrl());
        // Scrolling back 100 px and then to the end again fires the load-more a second time. The
        // list must then hold count items, e.g. 20 + 1 = 21.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == count);
    }

    private static void editOne(EditUserInfoActivity edit, int row, String value) {
        // Opens the one-field editor for the row, types the value, saves, and delivers its result
        // back to the edit screen.
        click(edit, row);
        EditOneUserInfoActivity one = next(edit, EditOneUserInfoActivity.class);
        type(one, R.id.edit_one_userinfo_edittext, value);
        click(one, R.id.head_sure_layout);
        answer(edit, one);
    }

    /** Opens the birthday picker, turns its wheels to the date and presses its button. */
    private static PopupWindow pickBirthday(EditUserInfoActivity edit, int year, int month, int day) throws Exception {
        click(edit, R.id.edit_my_baseinfo_birthday_layout);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View view = popup.getContentView();
        // Target wheel indexes: the year wheel starts at 1950, months and days at 1, so 1995-06-15
        // gives 45, 5 and 14.
        int[][] wheels = {{R.id.year, year - 1950}, {R.id.month, month - 1}, {R.id.day, day - 1}};
        for (int[] w : wheels) {
            WheelView wheel = (WheelView) view.findViewById(w[0]);
            // The item height is private, so it is read by reflection to turn an index difference
            // into pixels.
            java.lang.reflect.Field itemHeight = WheelView.class.getDeclaredField("mItemHeight");
            itemHeight.setAccessible(true);
            // Dragging from the centre by (current − target) × item height lands on the target.
            // For example, current 40, target 45 and 50 px items give −250 px, an upward drag.
            int from = wheel.getHeight() / 2;
            drag(wheel, from, from + (wheel.getCurrentItem() - w[1]) * itemHeight.getInt(wheel));
            assertEquals(w[1], wheel.getCurrentItem());
        }
        // The sure button applies the date, and idling lets its check and toast run. The popup is
        // returned so callers can see whether it stayed open.
        view.findViewById(R.id.date_picke_sure_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return popup;
    }

    private static void addAliAccount(ApplyWithDrawActivity withdraw, String name, String account) {
        // Adds an account through the form, expects the success toast, and hands the form's result
        // back so the withdraw list refreshes.
        click(withdraw, R.id.withdraw_add_account);
        AddAliAccountActivity form = next(withdraw, AddAliAccountActivity.class);
        type(form, R.id.add_alipay_name, name);
        type(form, R.id.add_alipay_account, account);
        click(form, R.id.add_alipay_add_button);
        assertEquals("添加成功！", latestToast());
        answer(withdraw, form);
    }

    private static void deleteCard(View card) {
        // Taps delete on the card and accepts the confirmation dialog.
        tap(card.findViewById(R.id.my_create_exercise_delete_text));
        confirm();
    }

    private static JoinedUserListActivity joinedUsers(Activity list, View card) {
        tap(card.findViewById(R.id.my_create_exercise_browse_join_user_text));
        return next(list, JoinedUserListActivity.class);
    }

    /** Opens the card's scanner, shows it the code and returns the ticket screen it opens. */
    private static SureTicketActivity scan(Activity list, View card, Bitmap code) {
        // The scanner must finish itself once it has read a ticket; the confirm screen is then the
        // activity it started.
        tap(card.findViewById(R.id.my_create_exercise_checkticket_text));
        MipcaActivityCapture capture = next(list, MipcaActivityCapture.class);
        showCode(capture, code);
        assertTrue(capture.isFinishing());
        return next(capture, SureTicketActivity.class);
    }

    /** Hands the scanner a camera frame (its luminance plane) that shows the code on a white ground. */
    private static void showCode(MipcaActivityCapture capture, Bitmap code) {
        // The frame is the code plus a white border of 40 px left and right and 30 px top and
        // bottom. A 240×240 code gives a 320×300 frame, with its top-left code pixel at 30 × 320 +
        // 40 = 9640.
        int width = code.getWidth() + 80;
        int height = code.getHeight() + 60;
        byte[] frame = new byte[width * height];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                int c = code.getPixel(x, y);
                // Luma uses integer weights of 299, 587 and 114 per thousand, so white (255, 255,
                // 255) gives 255 and black gives 0.
                frame[(y + 30) * width + x + 40] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
            }
        }
        // The luminance plane goes straight to decodeFrame; idling then runs what the decode
        // posted, such as a toast or the next screen.
        capture.decodeFrame(frame, width, height);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The code that the user's ticket screen shows for the game joined last (the user signs in). */
    private Bitmap ticketCodeOf(String mobile) throws Exception {
        // Signs in as the given user with the password register sets and opens that user's joined
        // list; card 0 is the game joined last, since the list runs newest first.
        NewMainActivity main = startSignedIn(mobile, "123456");
        click(main, R.id.munu_third_tab_layout);
        MyJoinExerciseActicity joined = openExerciseList(main, R.id.my_join_exercise, MyJoinExerciseActicity.class);
        RecyclerView list = (RecyclerView) joined.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        tap(card(list, 0).findViewById(R.id.my_create_exercise_browse_join_user_text));
        return ticketCode(next(joined, MyTicketActivity.class));
    }

    private static Bitmap ticketCode(Activity ticket) {
        ImageView image = (ImageView) ticket.findViewById(R.id.my_ticket_icon);
        // The code image is set later, so waiting for a drawable avoids reading null.
        waitFor(() -> image.getDrawable() != null);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    // ------------------------------------------------------------------ helpers: views

    private static int badge(Activity activity) {
        // Returns the resource id the age icon's drawable was created from, for comparison with
        // men_icon or women_icon.
        return shadowOf(((ImageView) activity.findViewById(R.id.my_user_age_icon)).getDrawable()).getCreatedFromResId();
    }

    /** A tap past the app's double-tap guard (800 ms). */
    private static void tap(View view) {
        // Sleeping 850 ms clears the 800 ms guard with 50 ms to spare. performClick returns true
        // only when a click listener is set, so the assertion catches a view with no listener.
        try {
            Thread.sleep(850);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        // Presses the positive button of the latest dialog, then runs the work its listener
        // posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForCount(AdapterView<?> list, int count) {
        // Checks for a null adapter first, because a list may have none before its first load.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    private static View row(ListView list, int position) {
        // Lays the list out 2000 px high so its rows exist as children. The child index is the
        // position minus the first visible one, and the result is null for a row that is not laid
        // out.
        layOut(list, 2000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void layOut(View view, int height) {
        // Idles first so pending adapter updates land, then measures and lays out at a fixed 480
        // px width and the given height.
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, height);
    }

    // ------------------------------------------------------------------ helpers: results, pictures, data

    private static byte[] get(String url) throws Exception {
        // Reads the whole response body; try-with-resources closes the stream.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** uid, verify. */
    private String[] login(String mobile, String password) throws Exception {
        // Returns uid from account.uid and verify from the response, the pair the other api
        // helpers take as user[0] and user[1].
        JsonObject data = api("user&a=userLogin", "mobile", mobile, "password", password);
        return new String[] {data.getAsJsonObject("account").get("uid").getAsString(), data.get("verify").getAsString()};
    }

    /** Registers a second user (password 123456) through the stand-in's SMS outbox. */
    private String[] register(String mobile, String nickname) throws Exception {
        // Sends a code, reads it back from the SMS outbox, checks it, registers with fixed profile
        // data, then signs in to get uid and verify.
        api("/sms/send", "mobile", mobile);
        String code = api("/sms/outbox", "mobile", mobile).get("code").getAsString();
        api("user&a=userCheckcode", "mobile", mobile, "code", code);
        api("user&a=userRegister", "mobile", mobile, "password", "123456", "nickname", nickname, "gender", "0",
                "birthday", "1995-05-05", "city_name", "北京市", "city_id", "010", "job", "教师");
        return login(mobile, "123456");
    }

    /** A game in Beijing; returns its id. */
    private int createGame(String[] creator, String title, String fee0, String fee1) throws Exception {
        // Start and end both lie in 2099. fee0 and fee1 go to fee_0 and fee_1 unchanged, and the
        // id comes from game_id.
        return api("game&a=gameCreate", "uid", creator[0], "verify", creator[1], "title", title,
                "begin_time", "2099-05-01 19:00:00", "end_time", "2099-05-01 22:00:00", "limit_number", "10",
                "fee_0", fee0, "fee_1", fee1, "type", "1", "coordinate_name", "奥森公园", "city_id", "010",
                "city_name", "北京市").get("game_id").getAsInt();
    }

    private void join(String[] user, int game, int women, int men) throws Exception {
        // women and men are sent as number_0 and number_1; the contact name is always the same
        // fixed text.
        api("game&a=gameJoin", "uid", user[0], "verify", user[1], "game_id", "" + game, "contacts", "联系人",
                "number_0", "" + women, "number_1", "" + men);
    }
}
