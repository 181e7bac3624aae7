/*
 * Robolectric tests that drive the app from a signed-in main screen through its lists, city
 * choice, exercise details, sign-up and payment, reporting, other users' pages and publishing,
 * while seeding and checking data through HTTP calls made with api(). The field now is the single
 * instant that every seeded begin or end time and every expected date string is derived from. The
 * field seed caches the seed user's sign-in reply for game() and join(). Several tests point the
 * juka.server property at port 1 of the local host to make requests fail, then restore
 * server.baseUrl(). resetOutsideServices clears the two static settings tests change, so each test
 * starts without them.
 */
package com.bramevel.since.juka;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bramevel.since.juka.dynamic.DynamicFragment;
import com.bramevel.since.juka.exercise.activity.AddExerciseActivity;
import com.bramevel.since.juka.exercise.activity.ApplyExerciseActivity;
import com.bramevel.since.juka.exercise.activity.DelateActivity;
import com.bramevel.since.juka.exercise.activity.ExerciseDetailsActivity;
import com.bramevel.since.juka.exercise.activity.OtherUserInfoActivity;
import com.bramevel.since.juka.exercise.activity.SelectedExerciseTypeActivity;
import com.bramevel.since.juka.exercise.activity.ShareAfterPayActivty;
import com.bramevel.since.juka.exercise.activity.WXPayactivity;
import com.bramevel.since.juka.exercise.fragment.OtherAlbumFragment;
import com.bramevel.since.juka.home.HomeFragment;
import com.bramevel.since.juka.home.fragment.AllFragment;
import com.bramevel.since.juka.home.fragment.NewGameFragment;
import com.bramevel.since.juka.home.fragment.NewNightClubFragment;
import com.bramevel.since.juka.home.fragment.NewOutDoorFragment;
import com.bramevel.since.juka.login.activity.CitySelectedActivity;
import com.bramevel.since.juka.main.NewMainActivity;
import com.bramevel.since.juka.my.MyFragment;
import com.bramevel.since.juka.my.activity.CouponSelecteActivity;
import com.bramevel.since.juka.my.activity.MyCreateExerciseActicity;
import com.bramevel.since.juka.my.fragment.MyExerciseFragment;
import com.bramevel.since.juka.photo.activity.AlbumActivity;
import com.bramevel.since.juka.photo.activity.NetPhotoAlbumActivity;
import com.bramevel.since.juka.view.wheelview.WheelView;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowView;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home and exercise jobs, from the app's start against the API stand-in. */
public class ExerciseJobsTest extends AppTest {
    /**
     * Milliseconds. The L makes every product long, so 200 * DAY = 17,280,000,000 stays exact
     * where int arithmetic would overflow past 2,147,483,647.
     */
    private static final long HOUR = 3600 * 1000L;
    private static final long DAY = 24 * HOUR;
    /**
     * Read once per test instance. A seeded time and the text expected for it therefore come from
     * the same base, unlike pickTime, which reads the clock again.
     */
    private final long now = System.currentTimeMillis();
    /**
     * Null until the first game() call signs the seed user in. The reply supplies the uid and
     * verify values for later seed requests.
     */
    private JsonObject seed;

    @Test
    public void mainTabsSwitchTheScreensAndTheChosenTabSurvivesRecreation() throws Exception {
        // The intent of an already started main screen is reused to build a fresh controller, so
        // the test keeps hold of the controller that recreate() needs.
        ActivityController<NewMainActivity> controller =
                Robolectric.buildActivity(NewMainActivity.class, startSignedIn().getIntent()).setup();
        NewMainActivity main = controller.get();
        assertTrue(fragment(main, HomeFragment.class).isVisible());
        click(main, R.id.munu_second_tab_layout);
        assertTrue(fragment(main, DynamicFragment.class).isVisible());
        assertFalse(fragment(main, HomeFragment.class).isVisible());
        click(main, R.id.munu_third_tab_layout);
        assertTrue(fragment(main, MyFragment.class).isVisible());
        assertFalse(fragment(main, DynamicFragment.class).isVisible());

        // recreate() runs the save and restore cycle. The third tab, chosen before it, must still
        // be the one shown afterwards.
        main = controller.recreate().get();
        assertTrue(fragment(main, MyFragment.class).isVisible());
        assertFalse(fragment(main, HomeFragment.class).isVisible());
        // the restored tab is taken back, not added a second time
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MyFragment).count());
    }

    @Test
    public void categoryListsLoadTheirTypeInTheCityAndPageByTwenty() throws Exception {
        // Twenty type-1 games in city 010 fill exactly one page. With the type-2 game in 010 there
        // are 21, which makes a second page of one item. The game in 021 must not appear.
        for (int i = 1; i <= 20; i++) {
            game("夜店" + i, 1, "010", 2 * DAY, 3 * DAY, 0, 0);
        }
        game("户外聚会", 2, "010", 2 * DAY, 3 * DAY, 0, 0);
        game("上海游戏", 4, "021", 2 * DAY, 3 * DAY, 0, 0);
        NewMainActivity main = startSignedIn();

        RecyclerView all = list(main, AllFragment.class);
        waitFor(() -> all.getAdapter().getItemCount() == 20);
        // Card 0 is the game created last, and card 20 later holds the first one created, so the
        // list runs from newest to oldest.
        assertEquals("户外聚会", text(card(all, 0), R.id.exercise_title));
        // The card shows the begin time as month, day and 24-hour time, for example 3月5日 14:30,
        // formatted from the same now + 2 * DAY that game() sent.
        assertEquals(new SimpleDateFormat("M月d日 HH:mm").format(new Date(now + 2 * DAY)),
                text(card(all, 0), R.id.exercise_time_text));
        // a next page that failed to come is asked for again by the next load-more
        System.setProperty("juka.server", "http://127.0.0.1:1");
        // A scroll far past the content reaches the list's end, which asks for the next page. The
        // server address here cannot be reached, so the network toast is expected.
        all.scrollBy(0, 100000);
        waitForToast("网络不给力，请稍候重试！");
        System.setProperty("juka.server", server.baseUrl());
        // Stepping back from the end first means the next long scroll arrives at the end again,
        // now with the server restored.
        all.scrollBy(0, -100);
        all.scrollBy(0, 100000);
        waitFor(() -> all.getAdapter().getItemCount() == 21);
        assertEquals("夜店1", text(card(all, 20), R.id.exercise_title));

        // Exactly 20 type-1 games exist, so this tab's first page is full. Scrolling on can only
        // bring the last-page toast and no new items.
        RecyclerView nightClub = list(main, NewNightClubFragment.class);
        waitFor(() -> nightClub.getAdapter().getItemCount() == 20);
        nightClub.scrollBy(0, 100000);
        waitForToast("已经是最后一页！");
        assertEquals(20, nightClub.getAdapter().getItemCount());

        // The tab is found by its label inside the indicator, because findText matches the exact
        // text. The only type-4 game is in 021, so this list in 010 stays empty and shows its
        // no-data view.
        findText(main.findViewById(R.id.home_indicator), "游戏").performClick();
        View noData = fragment(main, NewGameFragment.class).getView().findViewById(R.id.tv_nodata);
        waitFor(noData::isShown);
    }

    @Test
    public void aListRefreshesByPullingDownAndRetriesAfterANetworkError() throws Exception {
        // The spinner's move into place is a view animation whose end starts the refresh: it needs drawn frames.
        ShadowView.setUseRealDrawTraversals(true);
        // No games exist yet, so the first load ends on the no-data view. This is the starting
        // state the refresh must change.
        View tab = fragment(startSignedIn(), AllFragment.class).getView();
        RecyclerView all = tab.findViewById(R.id.recycler_view);
        waitFor(() -> tab.findViewById(R.id.tv_nodata).isShown());

        // Created after the first load, this game can only appear through the pull-down refresh
        // that follows.
        game("新的活动", 3, "010", 2 * DAY, 3 * DAY, 0, 0);
        // A 400-pixel downward drag (from 5 to 405) on the refresh layout pulls far enough to
        // start a refresh.
        drag(tab.findViewById(R.id.swipeRefreshLayout), 5, 405);
        waitFor(() -> all.getAdapter().getItemCount() == 1);
        assertFalse(tab.findViewById(R.id.tv_nodata).isShown());
        assertEquals("新的活动", text(card(all, 0), R.id.exercise_title));

        // With the server unreachable, the refresh must end in the toast and the error view rather
        // than an empty list.
        System.setProperty("juka.server", "http://127.0.0.1:1");
        drag(tab.findViewById(R.id.swipeRefreshLayout), 5, 405);
        waitForToast("网络不给力，请稍候重试！");
        assertTrue(tab.findViewById(R.id.tv_net_error).isShown());

        System.setProperty("juka.server", server.baseUrl());
        // The second game is created before the retry, so a count of 2 proves the error button
        // reloaded the list from the server.
        game("又一个活动", 3, "010", 2 * DAY, 3 * DAY, 0, 0);
        tab.findViewById(R.id.net_error_refresh_button).performClick();
        waitFor(() -> all.getAdapter().getItemCount() == 2);
        assertFalse(tab.findViewById(R.id.tv_net_error).isShown());
    }

    @Test
    public void theChosenCityReloadsTheListsAndIsSaved() throws Exception {
        // Same type and times, different cities, so the list's content alone shows which city is
        // in force.
        game("北京的活动", 2, "010", 2 * DAY, 3 * DAY, 0, 0);
        game("上海的活动", 2, "021", 2 * DAY, 3 * DAY, 0, 0);
        NewMainActivity main = startSignedIn();
        RecyclerView all = list(main, AllFragment.class);
        waitFor(() -> all.getAdapter().getItemCount() == 1);
        assertEquals("北京的活动", text(card(all, 0), R.id.exercise_title));
        RecyclerView outDoor = list(main, NewOutDoorFragment.class);
        // The 户外 tab loads the Beijing game too. Its later change proves that a tab other than the
        // current one reloads.
        waitFor(() -> "北京的活动".equals(text(card(outDoor, 0), R.id.exercise_title)));

        click(main, R.id.home_head_city_select_layout);
        CitySelectedActivity cities = next(main, CitySelectedActivity.class);
        ListView cityList = cities.findViewById(R.id.city_selected_listview);
        // Row 0 heads the hot cities, with Beijing and then Shanghai. By row 4 the alphabetical
        // sections have begun with letter B.
        assertEquals("热门城市", text(cityList.getChildAt(0), R.id.city_selected_item_letter));
        assertEquals("北京市", text(cityList.getChildAt(0), R.id.city_selected_item_name));
        assertEquals("上海市", text(cityList.getChildAt(1), R.id.city_selected_item_name));
        assertEquals("B", text(cityList.getChildAt(4), R.id.city_selected_item_letter));
        // Position 1 is Shanghai. After the choice is handed back, the header, both lists and the
        // saved preference must all switch to 021.
        cityList.performItemClick(cityList.getChildAt(1), 1, 1);
        answer(main, cities);

        assertEquals("上海市", text(main.getWindow().getDecorView(), R.id.home_city_text));
        waitFor(() -> all.getAdapter().getItemCount() == 1 && "上海的活动".equals(text(card(all, 0), R.id.exercise_title)));
        // from the first tab, the 户外 tab two tabs on reloads too
        waitFor(() -> "上海的活动".equals(text(card(outDoor, 0), R.id.exercise_title)));
        // The chosen city is kept in the cityInfo preferences under citycode, so it can outlast
        // this screen.
        assertEquals("021", main.getSharedPreferences("cityInfo", Context.MODE_PRIVATE).getString("citycode", ""));
    }

    @Test
    public void detailsShowTheExerciseAndItsPictures() throws Exception {
        // fee0 = 10 and fee1 = 20 come out as 男20元/位，女10元/位, so fee_1 is the men's price and fee_0
        // the women's.
        game("周末烧烤", 2, "010", 2 * DAY, 2 * DAY + 3 * HOUR, 10, 20);
        ExerciseDetailsActivity details = details(startSignedIn(), 0);
        // Times are checked to the minute: at() gives yyyy-MM-dd HH:mm:ss, and its first 16
        // characters keep yyyy-MM-dd HH:mm. 3人 is the fixed limit_number from game(). The browse
        // count is 1 because this opening is the first view; joins and likes are 0.
        String[] shown = {"周末烧烤", at(2 * DAY).substring(0, 16), at(2 * DAY + 3 * HOUR).substring(0, 16),
                "工人体育场", "3人", "男20元/位，女10元/位", "一起来玩", "0", "1", "0", "报名活动"};
        int[] ids = {R.id.exercise_title_name, R.id.exercise_stime, R.id.exercise_etime, R.id.exercise_address,
                R.id.exercise_people_num, R.id.exercise_money, R.id.exercise_reminder_info, R.id.exercise_join_people,
                R.id.exercise_browser_people, R.id.exercise_support_num, R.id.exercise_report_text};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(details, ids[i]));
        }
        // game() always sends two pics, so both the pager and the picture row hold 2.
        assertEquals(2, ((ViewPager) details.findViewById(R.id.exercise_detials_img_viewpager)).getAdapter().getCount());
        ViewGroup pictures = details.findViewById(R.id.ecercise_image_details_layout);
        assertEquals(2, pictures.getChildCount());

        // Tapping the second picture must open the album on page 2 of 2, since positions count
        // from 1 on screen.
        pictures.getChildAt(1).performClick();
        NetPhotoAlbumActivity album = next(details, NetPhotoAlbumActivity.class);
        assertEquals("2", text(album, R.id.album_current_page));
        assertEquals("2", text(album, R.id.album_total_page));
    }

    @Test
    public void theSignUpButtonFollowsTheTimesAndTheJoins() throws Exception {
        // One game is already over, one is running and one lies ahead. The list then holds, from
        // index 0, the joined one, the running one and the ended one.
        game("已结束的活动", 1, "010", -3 * HOUR, -HOUR, 0, 0);
        game("进行中的活动", 1, "010", -HOUR, HOUR, 0, 0);
        // Java evaluates arguments left to right, so seed is read before this game() call runs. It
        // is non-null only because the two calls above have already signed in.
        join(seed, game("报过名的活动", 1, "010", DAY, 2 * DAY, 0, 0));
        NewMainActivity main = startSignedIn();

        // Each label is matched to the card at the same index. In all three cases the button
        // layout must not be clickable.
        String[] says = {"已报名", "已开始", "已结束"};
        for (int i = 0; i < says.length; i++) {
            ExerciseDetailsActivity details = details(main, i);
            assertEquals(says[i], text(details, R.id.exercise_report_text));
            assertFalse(details.findViewById(R.id.exercise_report_layout).isClickable());
        }
        // Only the ended game's card, at index 2, shows the end reminder image. The running one at
        // index 1 does not.
        assertTrue(card(list(main, AllFragment.class), 2).findViewById(R.id.exercise_end_reminder_image).isShown());
        assertFalse(card(list(main, AllFragment.class), 1).findViewById(R.id.exercise_end_reminder_image).isShown());
    }

    @Test
    public void anExerciseIsLikedOnce() throws Exception {
        game("K歌", 3, "010", DAY, 2 * DAY, 0, 0);
        ExerciseDetailsActivity details = details(startSignedIn(), 0);
        click(details, R.id.exercise_support_layout);
        // The count rises from 0 to 1 once the server has taken the like. A second tap must give
        // the once-only toast and leave it at 1.
        waitFor(() -> "1".equals(text(details, R.id.exercise_support_num)));
        click(details, R.id.exercise_support_layout);
        waitForToast("亲，只能点一次赞哦！");
        assertEquals("1", text(details, R.id.exercise_support_num));
    }

    @Test
    public void sharingNeedsTheWechatClientAndIsReported() throws Exception {
        game("分享的活动", 3, "010", DAY, 2 * DAY, 0, 0);
        ExerciseDetailsActivity details = details(startSignedIn(), 0);
        click(details, R.id.exercise_share_layout);
        // Without a WeChat account set, sharing to WeChat moments is refused with a toast saying
        // the client is missing.
        shareTo(R.id.share_wechat_monents_logo);
        waitForToast("您还没有安装微信客户端，无法使用微信分享和朋友圈分享功能");

        // Once a token and openid are set, the same path reports success. resetOutsideServices
        // sets them back to null afterwards.
        ShareSDK.setWechatAccount("token", "openid");
        click(details, R.id.exercise_share_layout);
        shareTo(R.id.share_wechat_logo);
        waitForToast("分享成功！");
    }

    @Test
    public void aFreeSignUpChecksItsFormThenJoinsAndOffersToShare() throws Exception {
        game("免费聚会", 4, "010", DAY, 2 * DAY, 0, 0);
        ExerciseDetailsActivity details = details(startSignedIn(), 0);
        click(details, R.id.exercise_report_layout);
        ApplyExerciseActivity apply = next(details, ApplyExerciseActivity.class);
        // The contact phone is prefilled with the signed-in user's mobile number.
        assertEquals(SEED_MOBILE, text(apply, R.id.apply_exercise_person_phone));

        // The form checks run in a fixed order: first the contact name, then at least one ticket.
        // A coupon can't be chosen before tickets are bought.
        toastOn(apply, R.id.apply_exercise_offer_button, "联系人不能为空！");
        type(apply, R.id.apply_exercise_person_name, "小明");
        toastOn(apply, R.id.apply_exercise_offer_button, "至少购买一张入场券！");
        toastOn(apply, R.id.apply_exercise_person_selecte_ticket, "您还没有购票，请先购票！");
        // With limit_number 3, three men's tickets use up the limit, so adding one woman's ticket
        // is refused and the counts stay 3 and 0.
        for (int i = 0; i < 3; i++) {
            click(apply, R.id.apply_exercise_man_num_add);
        }
        toastOn(apply, R.id.apply_exercise_woman_num_add, "购买的票数不能超过该活动的人数限制");
        assertEquals("3", text(apply, R.id.apply_exercise_man_num));
        assertEquals("0", text(apply, R.id.apply_exercise_woman_num));
        // A game with both fees at 0 refuses coupons even once tickets are chosen.
        toastOn(apply, R.id.apply_exercise_person_selecte_ticket, "该活动为免费活动，不需要选择优惠券！");

        click(apply, R.id.apply_exercise_offer_button);
        waitForToast("报名活动成功！");
        ShareAfterPayActivty share = next(apply, ShareAfterPayActivty.class);
        assertEquals("免费聚会", text(share, R.id.share_after_pay_exercise_title));
        // Finishing the share screen hands results back innermost first: share to apply, then
        // apply to details. Only then must details show 已报名 and one participant.
        click(share, R.id.share_after_pay_finish_button);
        answer(apply, share);
        answer(details, apply);
        waitFor(() -> "已报名".equals(text(details, R.id.exercise_report_text)));
        assertEquals("1", text(details, R.id.exercise_join_people));
    }

    @Test
    public void aPaidSignUpTakesACouponBelowTheTotalAndJoinsNothingUnpaid() throws Exception {
        game("付费聚会", 1, "010", DAY, 2 * DAY, 10, 20);
        NewMainActivity main = startSignedIn();
        ExerciseDetailsActivity details = details(main, 0);
        click(details, R.id.exercise_report_layout);
        ApplyExerciseActivity apply = next(details, ApplyExerciseActivity.class);
        type(apply, R.id.apply_exercise_person_name, "小明");
        click(apply, R.id.apply_exercise_man_num_add);
        click(apply, R.id.apply_exercise_woman_num_add);
        // One man's ticket at fee_1 20 plus one woman's at fee_0 10 makes 30.
        assertEquals("30", text(apply, R.id.apply_exercise_total_fee));

        click(apply, R.id.apply_exercise_person_selecte_ticket);
        CouponSelecteActivity coupons = next(apply, CouponSelecteActivity.class);
        ListView couponList = coupons.findViewById(R.id.coupon_listview);
        // Two coupons must be listed. Row 1 is the 20元 coupon, which brings the total from 30 to
        // 10.
        waitFor(() -> couponList.getChildCount() == 2);
        couponList.getChildAt(1).performClick();
        click(coupons, R.id.head_sure_layout);
        answer(apply, coupons);
        assertEquals("20元优惠券", text(apply, R.id.apply_exercise_person_selecte_ticket));
        assertEquals("10", text(apply, R.id.apply_exercise_total_fee));

        // Removing the woman's ticket leaves a total of 20. A 20元 coupon is not below 20, so
        // submitting is refused and the coupon resets to 0元.
        click(apply, R.id.apply_exercise_woman_num_delete);
        toastOn(apply, R.id.apply_exercise_offer_button, "该优惠券金额过大，请选择其他小面额优惠券");
        assertEquals("0元优惠券", text(apply, R.id.apply_exercise_person_selecte_ticket));

        // With no WeChat account, the pay screen still starts but finishes itself after its
        // client-missing toast.
        click(apply, R.id.apply_exercise_offer_button);
        WXPayactivity noClient = next(apply, WXPayactivity.class);
        assertEquals("您还没有安装微信客户端，无法使用微信支付功能", latestToast());
        assertTrue(noClient.isFinishing());

        ShareSDK.setWechatAccount("token", "openid");
        click(apply, R.id.apply_exercise_offer_button);
        // Now the pay screen is built from the intent apply started, so its later callbacks can be
        // driven by hand.
        ActivityController<WXPayactivity> pay =
                Robolectric.buildActivity(WXPayactivity.class, started(apply, WXPayactivity.class)).setup();
        // The next started intent must name the app's wxapi.WXPayEntryActivity. Delivered to the
        // pay screen through newIntent, it must end with the payment-not-finished toast.
        Intent fromWechat = started(apply, null);
        assertEquals(apply.getPackageName() + ".wxapi.WXPayEntryActivity", fromWechat.getComponent().getClassName());
        pay.newIntent(fromWechat);
        waitForToast("支付未完成");
        answer(apply, pay.get());
        // A fresh details screen must still show 0 participants, so an unpaid sign-up joins
        // nothing.
        assertEquals("0", text(details(main, 0), R.id.exercise_join_people));
    }

    @Test
    public void reportingAnExerciseOrAUserNeedsAReasonAndIsTakenOnce() throws Exception {
        game("举报的活动", 1, "010", DAY, 2 * DAY, 0, 0);
        NewMainActivity main = startSignedIn();
        ExerciseDetailsActivity details = details(main, 0);
        // The same report is sent twice: the first is accepted and the second answered with
        // already reported. The user report below follows the same pattern.
        for (String answer : new String[] {"举报活动成功！", "该活动已经举报过"}) {
            click(details, R.id.head_sure_layout);
            report(next(details, DelateActivity.class), answer);
        }
        // The creator's avatar on the card opens that user's page, where icon_delate_layout opens
        // the report form.
        card(list(main, AllFragment.class), 0).findViewById(R.id.exercise_creator_avator).performClick();
        OtherUserInfoActivity user = next(main, OtherUserInfoActivity.class);
        for (String answer : new String[] {"举报用户信息成功！", "该用户已经举报过"}) {
            click(user, R.id.icon_delate_layout);
            report(next(user, DelateActivity.class), answer);
        }
    }

    @Test
    public void anotherUsersPageShowsTheirInfoLikesAndPagedAlbum() throws Exception {
        int game = game("小明的活动", 2, "010", DAY, 2 * DAY, 0, 0);
        // Ten album photos are uploaded as the seed user. The grid below shows them 9 at a time,
        // so the second page holds one.
        for (int i = 1; i <= 10; i++) {
            api("album&a=photoUpload", "uid", uid(seed), "pics", "juka/a" + i + ".jpg", "city_id", "010",
                    "verify", seed.get("verify").getAsString());
        }
        // A second user joins the seed user's game and is the one signed in. The card then counts
        // 1 participant, and the seed user is the other user here.
        join(register("13900000001", "小红"), game);
        NewMainActivity main = startSignedIn("13900000001", "123456");
        RecyclerView all = list(main, AllFragment.class);
        waitFor(() -> all.getAdapter().getItemCount() == 1);
        assertEquals("1", text(card(all, 0), R.id.exercise_people_num_text));

        card(all, 0).findViewById(R.id.exercise_creator_avator).performClick();
        OtherUserInfoActivity user = next(main, OtherUserInfoActivity.class);
        waitFor(() -> "小明".equals(text(user, R.id.other_user_nickname)));
        // The expected age subtracts years only, so the check does not depend on the day of the
        // year.
        assertEquals("" + (Calendar.getInstance().get(Calendar.YEAR) - 1990), text(user, R.id.other_user_age));
        assertEquals("0", text(user, R.id.other_userinfo_likecount));
        click(user, R.id.other_user_likecount_layout);
        waitFor(() -> "1".equals(text(user, R.id.other_userinfo_likecount)));
        click(user, R.id.other_user_likecount_layout);
        waitForToast("亲，只能点一次赞哦！");
        assertEquals("北京市", text(user, R.id.other_baseinfo_city));
        assertEquals("工程师", text(user, R.id.other_baseinfo_work));

        click(user, R.id.other_album_layout);
        PullToRefreshGridView album = fragment(user, OtherAlbumFragment.class).getView().findViewById(R.id.pull_refresh_gridview);
        GridView grid = album.getRefreshableView();
        // The first page holds 9 pictures, and a pull up adds the 10th. Another pull up finds
        // nothing more and shows the no-more-pictures toast.
        waitFor(() -> grid.getAdapter().getCount() == 9);
        pullUp(album);
        waitFor(() -> grid.getAdapter().getCount() == 10);
        pullUp(album);
        waitForToast("没有更多的图片了!");
        // a refresh starts the paging again
        grid.setSelection(0);
        // A downward drag starts a refresh only once the grid is at its top, so the test waits
        // until it can't scroll further up.
        waitFor(() -> !grid.canScrollVertically(-1));
        drag(album, 50, 400);
        waitFor(() -> grid.getAdapter().getCount() == 9);
        pullUp(album);
        waitFor(() -> grid.getAdapter().getCount() == 10);
        // Position 2 must open the viewer at page 3 of 10, since pages count from 1.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        AlbumActivity viewer = next(user, AlbumActivity.class);
        assertEquals("3", text(viewer, R.id.album_current_page));
        assertEquals("10", text(viewer, R.id.album_total_page));
        // a refresh that failed ends, so the next pull refreshes
        grid.setSelection(0);
        waitFor(() -> !grid.canScrollVertically(-1));
        System.setProperty("juka.server", "http://127.0.0.1:1");
        drag(album, 50, 400);
        waitForToast("网络不给力，请稍候重试！");
        System.setProperty("juka.server", server.baseUrl());
        drag(album, 50, 400);
        waitFor(() -> grid.getAdapter().getCount() == 9);

        // The first participant avatar belongs to the signed-in user, who uploaded no pictures, so
        // her album shows its no-data view.
        card(all, 0).findViewById(R.id.exercise_avator_img1).performClick();
        OtherUserInfoActivity herself = next(main, OtherUserInfoActivity.class);
        waitFor(() -> "小红".equals(text(herself, R.id.other_user_nickname)));
        click(herself, R.id.other_album_layout);
        View noPictures = fragment(herself, OtherAlbumFragment.class).getView().findViewById(R.id.other_photo_no_data);
        waitFor(noPictures::isShown);
    }

    @Test
    public void tapsThatNeedTheDetailsOrTheProfileWaitForThem() throws Exception {
        int game = game("没能打开的活动", 1, "010", DAY, 2 * DAY, 0, 0);
        NewMainActivity main = startSignedIn();
        RecyclerView all = list(main, AllFragment.class);
        waitFor(() -> all.getAdapter().getItemCount() == 1);
        // From here the server is unreachable, so the details screen opens without its data.
        System.setProperty("juka.server", "http://127.0.0.1:1");
        card(all, 0).findViewById(R.id.card).performClick();
        ExerciseDetailsActivity details = next(main, ExerciseDetailsActivity.class);
        // Polls until isGetData() reports false.
        waitFor(() -> !details.isGetData());
        // Sign-up and share taps must do nothing in this state: no popup appears. Reporting still
        // works because the game id comes with the list item.
        click(details, R.id.exercise_report_layout);
        click(details, R.id.exercise_share_layout);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        click(details, R.id.head_sure_layout);
        // -1 is the fallback when the extra is missing, so a match shows that the real game id was
        // passed.
        assertEquals(game, started(details, DelateActivity.class).getIntExtra("gameid", -1));

        card(all, 0).findViewById(R.id.exercise_creator_avator).performClick();
        OtherUserInfoActivity user = next(main, OtherUserInfoActivity.class);
        waitFor(() -> !user.isGetData());
        // Album and base-info taps on a profile that didn't load have no assertion. The test
        // passes as long as they don't throw.
        click(user, R.id.other_album_layout);
        click(user, R.id.other_baseinfo_layout);
    }

    @Test
    public void aFailedPublishingEndsShownAndSendsThePicturesPickedAfterIt() throws Exception {
        NewMainActivity main = startSignedIn();
        click(main, R.id.home_head_add_exercise_layout);
        AddExerciseActivity add = next(main, AddExerciseActivity.class);
        // Times are typed as text here, cut to yyyy-MM-dd HH:mm like the picker's output, rather
        // than rolled on the wheels.
        String[] form = {"重新发布", at(DAY).substring(0, 16), at(2 * DAY).substring(0, 16), "公园", "5", "0", "0", "都来"};
        int[] ids = {R.id.add_exercise_title_edittext, R.id.add_exercise_stime_textview, R.id.add_exercise_etime_textview,
                R.id.add_exercise_address_edittext, R.id.add_exercise_people_num_edittext, R.id.exercise_man_money_edittext,
                R.id.exercise_woman_money_edittext, R.id.add_exercise_details_edittext};
        for (int i = 0; i < ids.length; i++) {
            type(add, ids[i], form[i]);
        }
        click(add, R.id.add_erercise_selected_exercise_type_layout);
        SelectedExerciseTypeActivity types = next(add, SelectedExerciseTypeActivity.class);
        click(types, R.id.selected_exercise_type_game);
        answer(add, types);
        click(add, R.id.add_exercise_cover_img);
        // The cover is blue and the first picked pictures are red. Only green pictures may reach
        // the server in the end.
        pickPictures(add, jpeg("cover.jpg", Color.BLUE));
        GridView grid = add.findViewById(R.id.add_exercise_image_gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        pickPictures(add, jpeg("red1.jpg", Color.RED), jpeg("red2.jpg", Color.RED));

        // uploads that keep failing end shown; pictures uploaded, the exercise refused: the pictures
        // picked next are the ones sent
        publishFailingThenRefused(add, "服务器异常，请稍候重试！");
        // Position 2 follows the two red pictures. The green pair picked from it is the selection
        // the final publish sends.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        pickPictures(add, jpeg("green1.jpg", Color.GREEN), jpeg("green2.jpg", Color.GREEN));
        click(add, R.id.head_sure_layout);
        waitForToast("活动发布成功，等待平台审核，审核通过后将显示在活动栏中");
        // Signing in again through the API gives a fresh verify value for reading the seed user's
        // created games. Index 0 of that list is the game just published.
        JsonObject me = api("user&a=userLogin", "mobile", SEED_MOBILE, "password", SEED_PASSWORD, "umeng_token", "1111");
        String pics = api("game&a=gameWithmeCreate", "uid", uid(me), "verify", me.get("verify").getAsString())
                .getAsJsonArray("games").get(0).getAsJsonObject().get("pics").getAsString();
        for (String url : pics.split(",")) {
            // The pixel at (5, 5) must be strongly green and weakly red. Thresholds rather than
            // exact values allow for JPEG changing colors slightly; a red picture, with red near
            // 255, fails.
            int pixel = BitmapFactory.decodeStream(new URL(url).openStream()).getPixel(5, 5);
            assertTrue(url, Color.green(pixel) > 200 && Color.red(pixel) < 60);
        }
    }

    @Test
    public void publishingChecksTheFormUploadsThePicturesAndListsTheExercise() throws Exception {
        ShadowView.setUseRealDrawTraversals(true);
        NewMainActivity main = startSignedIn();
        click(main, R.id.home_head_add_exercise_layout);
        AddExerciseActivity add = next(main, AddExerciseActivity.class);
        int done = R.id.head_sure_layout;
        int start = R.id.add_exercise_stime_textview;
        int end = R.id.add_exercise_etime_textview;
        // Each toastOn checks the next empty field in the order the form validates. Filling that
        // field moves the refusal on to the following one.
        toastOn(add, done, "活动标题不能为空！");
        type(add, R.id.add_exercise_title_edittext, "周末桌游");
        toastOn(add, done, "开始时间不能为空！");
        // One minute in the past is refused at the picker, and 200 days is refused as beyond six
        // months. Both leave the picker open, and pickTime closes it.
        pickTime(add, start, -60 * 1000L, "活动开始时间必须大于当前时间！");
        pickTime(add, start, 200 * DAY, "发布活动的时间必须在六个月以内！");
        // The current minute passes the picker. At submit it is no longer after the current time,
        // which the check at 485 shows.
        pickTime(add, start, 0, null);
        toastOn(add, done, "结束时间不能为空！");
        pickTime(add, end, -60 * 1000L, "活动结束时间必须大于当前时间！");
        pickTime(add, end, 0, null);
        toastOn(add, done, "开始时间必须大于当前时间！");
        // Start becomes now + 1 day while end is still now, so the next refusal is end not after
        // start. End now + 26 hours then passes.
        pickTime(add, start, DAY, null);
        toastOn(add, done, "结束时间必须大于开始时间！");
        pickTime(add, end, DAY + 2 * HOUR, null);
        toastOn(add, done, "活动地点不能为空！");
        type(add, R.id.add_exercise_address_edittext, "桌游吧");
        toastOn(add, done, "活动人数不能为空！");
        type(add, R.id.add_exercise_people_num_edittext, "8");
        toastOn(add, done, "男生费用不能为空！");
        type(add, R.id.exercise_man_money_edittext, "30");
        toastOn(add, done, "女生费用不能为空！");
        type(add, R.id.exercise_woman_money_edittext, "20");
        toastOn(add, done, "活动类型不能为空！");
        click(add, R.id.add_erercise_selected_exercise_type_layout);
        SelectedExerciseTypeActivity types = next(add, SelectedExerciseTypeActivity.class);
        click(types, R.id.selected_exercise_type_game);
        answer(add, types);
        assertEquals("游戏", text(add, R.id.add_exercise_type));
        toastOn(add, done, "活动详细介绍不能为空！");
        type(add, R.id.add_exercise_details_edittext, "新手也欢迎");
        toastOn(add, done, "您还没有上传活动封面！");
        click(add, R.id.add_exercise_cover_img);
        pickPictures(add, jpeg("cover.jpg", Color.BLUE));
        toastOn(add, done, "您还没有上传活动图片！");

        // Three pictures, then the picker (opened with them) hands back two: the one left out is dropped.
        GridView grid = add.findViewById(R.id.add_exercise_image_gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        String one = jpeg("one.jpg", Color.BLUE);
        String three = jpeg("three.jpg", Color.BLUE);
        // The picker's first opening carries no default_list. The grid then counts 4: three
        // pictures plus one more cell.
        assertNull(pickPictures(add, one, jpeg("two.jpg", Color.BLUE), three).getStringArrayListExtra("default_list"));
        assertEquals(4, grid.getAdapter().getCount());
        grid.requestRectangleOnScreen(new Rect(0, 0, grid.getWidth(), grid.getHeight()), true);
        screenshot(add, "publish-pictures");
        // Opened from cell 3, the picker receives the 3 current pictures. Returning two leaves 3
        // cells, so the one left out is dropped.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        assertEquals(3, pickPictures(add, one, three).getStringArrayListExtra("default_list").size());
        assertEquals(3, grid.getAdapter().getCount());

        click(add, done);
        waitForToast("活动发布成功，等待平台审核，审核通过后将显示在活动栏中");
        assertTrue(add.isFinishing());

        findText(main.findViewById(R.id.home_indicator), "游戏").performClick();
        RecyclerView games = list(main, NewGameFragment.class);
        waitFor(() -> games.isShown());
        // The list on this tab loaded before the publish, so a pull-down refresh is needed before
        // the new game can appear.
        drag(fragment(main, NewGameFragment.class).getView().findViewById(R.id.swipeRefreshLayout), 5, 405);
        waitFor(() -> games.getAdapter().getItemCount() == 1);
        assertEquals("周末桌游", text(card(games, 0), R.id.exercise_title));
        assertEquals("桌游吧", text(card(games, 0), R.id.exercise_address_text));
        card(games, 0).findViewById(R.id.card).performClick();
        ExerciseDetailsActivity details = next(main, ExerciseDetailsActivity.class);
        // Waits for the loaded fees, which come back as men 30 and women 20, in the same order as
        // typed.
        waitFor(() -> "男30元/位，女20元/位".equals(text(details, R.id.exercise_money)));
        ViewGroup pictures = details.findViewById(R.id.ecercise_image_details_layout);
        assertEquals(2, pictures.getChildCount());
        pictures.getChildAt(0).performClick();
        // Every picture URL in the details must serve image/jpeg, showing the uploads reached the
        // server as JPEG.
        for (String url : started(details, NetPhotoAlbumActivity.class).getStringArrayListExtra("photos")) {
            assertEquals("image/jpeg", new URL(url).openConnection().getContentType());
        }

        click(main, R.id.munu_third_tab_layout);
        fragment(main, MyFragment.class).getView().findViewById(R.id.my_exercise_layout).performClick();
        // The path leads from the My tab through the exercise section to the list of games the
        // user created.
        fragment(main, MyExerciseFragment.class).getView().findViewById(R.id.my_create_exercise).performClick();
        RecyclerView created = next(main, MyCreateExerciseActicity.class).findViewById(R.id.recycler_view);
        waitFor(() -> created.getAdapter() != null && created.getAdapter().getItemCount() == 1);
        assertEquals("周末桌游", text(card(created, 0), R.id.my_create_exercise_title));
    }

    @After
    public void resetOutsideServices() {
        // Both settings are static and would otherwise carry over into later tests.
        ShadowView.setUseRealDrawTraversals(false);
        ShareSDK.setWechatAccount(null, null);
    }

    /** Creates a game as the seed user, with the fields the app sends. */
    private int game(String title, int type, String cityId, long beginIn, long endIn, int fee0, int fee1)
            throws IOException {
        // Signs in once per test instance, and later calls reuse the reply. The returned game_id
        // lets callers join or check this game.
        if (seed == null) {
            seed = api("user&a=userLogin", "mobile", SEED_MOBILE, "password", SEED_PASSWORD, "umeng_token", "1111");
        }
        // Address, limit 3, description and two pics are fixed, and the details test expects
        // exactly them. The city name follows the id: 021 gives 上海市, and any other id gives 北京市.
        return api("game&a=gameCreate", "uid", uid(seed), "creator_name", "小明", "creator_avatar", "",
                "title", title, "begin_time", at(beginIn), "end_time", at(endIn), "coordinate_name", "工人体育场",
                "limit_number", "3", "fee_0", "" + fee0, "fee_1", "" + fee1, "type", "" + type,
                "game_desc", "一起来玩", "poster", "juka/poster.jpg", "pics", "juka/p1.jpg,juka/p2.jpg",
                "city_id", cityId, "city_name", "021".equals(cityId) ? "上海市" : "北京市",
                "verify", seed.get("verify").getAsString()).get("game_id").getAsInt();
    }

    private void join(JsonObject user, int game) throws IOException {
        // Joins with one number_0 ticket and none of number_1, as the given user and with that
        // user's verify value.
        api("game&a=gameJoin", "uid", uid(user), "game_id", "" + game, "contacts", "联系人", "number_0", "1",
                "number_1", "0", "verify", user.get("verify").getAsString());
    }

    /** Registers a user: SMS code from the outbox, check, register (which signs in). */
    private JsonObject register(String mobile, String nickname) throws IOException {
        // The code is read back from the SMS outbox, checked, then used to register. The reply to
        // register is treated as a sign-in, with account and verify.
        api("/sms/send", "mobile", mobile);
        String code = api("/sms/outbox", "mobile", mobile).get("code").getAsString();
        api("user&a=userCheckcode", "mobile", mobile, "code", code, "appkey", "key", "zone", "86");
        return api("user&a=userRegister", "mobile", mobile, "nickname", nickname, "gender", "0", "avatar", "",
                "password", "123456", "birthday", "1995-06-01", "city_name", "北京市", "city_id", "010", "job", "设计师");
    }

    private static String uid(JsonObject signedIn) {
        // Both sign-in and register replies keep the user id under account.uid.
        return signedIn.getAsJsonObject("account").get("uid").getAsString();
    }

    private String at(long fromNow) {
        // Example: a now of 2020-01-01 10:00:00 with fromNow = HOUR gives 2020-01-01 11:00:00.
        // Callers keep the first 16 characters when only the minute is shown.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now + fromNow));
    }

    private ExerciseDetailsActivity details(NewMainActivity main, int position) {
        RecyclerView all = list(main, AllFragment.class);
        // The card at that position must exist before it is tapped. Waiting for the title
        // afterwards means the details have loaded before the caller checks fields.
        waitFor(() -> all.getAdapter().getItemCount() > position);
        card(all, position).findViewById(R.id.card).performClick();
        ExerciseDetailsActivity details = next(main, ExerciseDetailsActivity.class);
        waitFor(() -> !text(details, R.id.exercise_title_name).isEmpty());
        return details;
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        T found = find(activity.getSupportFragmentManager().getFragments(), type);
        // The class name becomes the failure message when no fragment of that type is found.
        assertNotNull(type.getSimpleName(), found);
        return found;
    }

    /** The visible one if there are several (restored and new ones). */
    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        // Scans top-level fragments first. A later visible instance replaces an earlier match, so
        // a restored copy left hidden beside a new one is passed over. Child managers are searched
        // only while nothing has been found, and only in added fragments.
        T found = null;
        for (Fragment f : fragments) {
            if (type.isInstance(f) && (found == null || f.isVisible())) {
                found = type.cast(f);
            } else if (found == null && f.isAdded()) {
                found = find(f.getChildFragmentManager().getFragments(), type);
            }
        }
        return found;
    }

    private static RecyclerView list(FragmentActivity activity, Class<? extends Fragment> tab) {
        // Every tab used here keeps its list under the same recycler_view id.
        return fragment(activity, tab).getView().findViewById(R.id.recycler_view);
    }

    private static View findText(View view, String text) {
        // Depth-first search for the first view whose text equals the string exactly. It returns
        // null if none matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof test in the loop condition ends the loop at once for views that have no
        // children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void report(DelateActivity report, String answer) {
        // An empty reason is refused first. The second submit with a reason gets the expected
        // answer.
        toastOn(report, R.id.head_sure_layout, "举报原因不能为空！");
        type(report, R.id.delate_reason_edittext, "虚假信息");
        click(report, R.id.head_sure_layout);
        waitForToast(answer);
    }

    /** Rolls the wheels of the date picker the field opens to now plus the offset, then confirms. */
    private static void pickTime(Activity activity, int field, long fromNow, String refusal) throws InterruptedException {
        // A pick of the current minute must not straddle the minute's end.
        while (System.currentTimeMillis() % 60000 > 55000) {
            Thread.sleep(100);
        }
        click(activity, field);
        // The date picker shows as a popup, so it is taken as the latest popup window rather than
        // looked up by id.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View picker = popup.getContentView();
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(System.currentTimeMillis() + fromNow);
        // The year wheel is rolled by its offset from this year. Month is Calendar's 0-based
        // month, day is day of month minus 1, and hour and minute are their own values.
        roll(picker.findViewById(R.id.year), when.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR));
        roll(picker.findViewById(R.id.month), when.get(Calendar.MONTH));
        roll(picker.findViewById(R.id.day), when.get(Calendar.DAY_OF_MONTH) - 1);
        roll(picker.findViewById(R.id.hour), when.get(Calendar.HOUR_OF_DAY));
        roll(picker.findViewById(R.id.minute), when.get(Calendar.MINUTE));
        picker.findViewById(R.id.date_picke_sure_button).performClick();
        // An accepted pick closes the popup and writes the time to the field as yyyy-MM-dd HH:mm.
        // A refused one leaves it open with a toast, and it is dismissed so the next pick opens a
        // new one.
        if (refusal == null) {
            assertFalse(popup.isShowing());
            assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(when.getTime()), text(activity, field));
        } else {
            assertEquals(refusal, latestToast());
            assertTrue(popup.isShowing());
            popup.dismiss();
        }
    }

    /** Drags a wheel slowly, a pixel a step, until it shows the item, then lets go. */
    private static void roll(WheelView wheel, int item) {
        // Dragging upward, with step -1, moves toward later items. Each move is one pixel and one
        // millisecond, so the wheel is not skipped past the wanted item.
        int step = wheel.getCurrentItem() < item ? -1 : 1;
        long t = SystemClock.uptimeMillis();
        int y = 300;
        if (wheel.getCurrentItem() == item) {
            return;
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        // The 5000-pixel bound ends the loop if the item is never reached. Starting from y = 300,
        // that is 4700 steps down or 5300 up.
        while (wheel.getCurrentItem() != item && Math.abs(y) < 5000) {
            y += step;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, ++t, MotionEvent.ACTION_MOVE, 20, y, 0));
        }
        // A move at the same point 300 ms later, then the release there, means the finger is still
        // when it lets go.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 20, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 20, y, 0));
    }

    /** Scrolls the grid to its end, then pulls it further up. */
    private static void pullUp(PullToRefreshGridView view) {
        // scrollListBy(100000) reaches the grid's last row. Only from there does the upward drag
        // from 300 to 50 count as a pull up.
        view.getRefreshableView().scrollListBy(100000);
        drag(view, 300, 50);
    }
}
