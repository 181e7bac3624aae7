/*
 * Drives the news-feed tab end to end: paging, the empty and network-error states, likes,
 * per-picture floating comments, the picture strip, sharing, and posting news with a bound
 * exercise and picked pictures. Test data goes straight to the ApiServer through api and putImage,
 * using a token from one login per test (verify()). The app is then started signed in and the feed
 * opened with openFeed. Network failures come from pointing juka.server at deadServer() and back
 * at server.baseUrl(). Gestures and the frames Robolectric does not draw are produced by drag,
 * pullToRefresh and waitFor.
 */
package com.bramevel.since.juka;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.dynamic.DynamicFragment;
import com.bramevel.since.juka.dynamic.activity.AddDynamicActivity;
import com.bramevel.since.juka.dynamic.activity.AddDynamicCommentActivity;
import com.bramevel.since.juka.dynamic.activity.BindMyCreateExerciseActivity;
import com.bramevel.since.juka.dynamic.entity.DynamicEntity;
import com.bramevel.since.juka.exercise.activity.ExerciseDetailsActivity;
import com.bramevel.since.juka.exercise.activity.OtherUserInfoActivity;
import com.bramevel.since.juka.main.NewMainActivity;
import com.bramevel.since.juka.view.damnu.DanmuEntity;
import com.bramevel.since.juka.view.damnu.DisPlayAvatorDanmuView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The news feed jobs of the 动态 tab (issue 7), from the signed-in start against the API stand-in.
 * News of the feed, exercises and picture comments the user meets there are put in through the
 * stand-in's HTTP API; posting a news item goes through the app.
 */
public class DynamicJobsTest extends AppTest {
    /**
     * Used both to paint the test JPEGs and as the values centerColor reports, so the two can be
     * compared directly.
     */
    private static final int RED = Color.RED;
    private static final int BLUE = Color.BLUE;
    /**
     * Token of the seed account, fetched lazily by verify(). JUnit builds a new instance for each
     * test, so each test logs in once.
     */
    private String verify;

    @After
    public void clearWechatAccount() {
        // Resets the WeChat account that the share test sets, so later tests start without one.
        ShareSDK.setWechatAccount(null, null);
    }

    @Test
    public void feedShowsCardsPagesByTwentyAndOpensAuthorAndExercise() throws Exception {
        // Twenty-one news items are one more than a feed page of twenty.
        int game = createGame("周末羽毛球");
        for (int i = 1; i <= 21; i++) {
            createNews(game, "动态" + i, "juka/n" + i + ".jpg");
        }
        NewMainActivity main = startSignedIn();
        DynamicFragment feed = openFeed(main);
        RecyclerView list = feedList(feed);
        // The first load brings one page of twenty.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        View card = card(list, 0);
        assertEquals("小明", text(card, R.id.dynamic_creator_name));
        // The card must show the seed user's age in whole years since 1990-01-01, counted against
        // today.
        assertEquals(String.valueOf(Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears()),
                text(card, R.id.dynamic_creator_age));
        assertEquals(R.drawable.men_icon,
                shadowOf(((ImageView) card.findViewById(R.id.dynamic_creator_age_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("来自“周末羽毛球", text(card, R.id.dynamic_relative_exercise));
        // Newest first: the last item created, 动态21, is at the top.
        assertEquals("动态21", text(card, R.id.dynamic_content));
        assertEquals("0", text(card, R.id.dynamic_add_like_count_badgeview));

        // Scrolling far past the end loads page 2, adding the 21st item; the oldest, 动态1, then
        // sits at position 20.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        assertEquals("动态1", text(card(list, 20), R.id.dynamic_content));

        // A refresh reloads only page 1, so the count drops back to 20.
        pullToRefresh(feed);
        waitFor(() -> list.getAdapter().getItemCount() == 20);

        card(list, 0).findViewById(R.id.dynamic_dispaly_createavator).performClick();
        // The author tapped is the seed user, uid "1", who created every item.
        assertEquals("1", next(main, OtherUserInfoActivity.class).getIntent().getStringExtra("uid"));
        card(list, 0).findViewById(R.id.dynamic_relative_exercise).performClick();
        // The -1 default makes a missing gameID extra fail the comparison.
        assertEquals(game, next(main, ExerciseDetailsActivity.class).getIntent().getIntExtra("gameID", -1));
    }

    @Test
    public void feedShowsNoDataTheLastPageAndANetErrorThatRetryClears() throws Exception {
        NewMainActivity main = startSignedIn();
        DynamicFragment feed = openFeed(main);
        RecyclerView list = feedList(feed);
        View noData = feed.getView().findViewById(R.id.tv_nodata);
        View netError = feed.getView().findViewById(R.id.tv_net_error);
        // Before any news exists, the first load ends in the no-data view.
        waitFor(() -> noData.getVisibility() == View.VISIBLE);

        int game = createGame("周末羽毛球");
        for (int i = 1; i <= 20; i++) {
            createNews(game, "动态" + i, "juka/n" + i + ".jpg");
        }
        pullToRefresh(feed);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertEquals(View.GONE, noData.getVisibility());
        // Exactly twenty items mean the next page is empty: a toast is shown and the count stays
        // 20.
        list.scrollBy(0, 100000);
        waitForToast("已经是最后一页！");
        assertEquals(20, list.getAdapter().getItemCount());

        // A refresh against an address with no listener shows the network-error view.
        System.setProperty("juka.server", deadServer());
        pullToRefresh(feed);
        waitForToast("网络不给力，请稍候重试！");
        assertEquals(View.VISIBLE, netError.getVisibility());
        screenshot(main, "feed-net-error");
        System.setProperty("juka.server", server.baseUrl());
        // The retry button reloads from the restored server and hides the error.
        feed.getView().findViewById(R.id.net_error_refresh_button).performClick();
        waitFor(() -> netError.getVisibility() == View.GONE);
        assertEquals("动态20", text(card(list, 0), R.id.dynamic_content));
    }

    @Test
    public void likeThenUnlikeShowTheCountTheStandInKeeps() throws Exception {
        createNews(createGame("周末羽毛球"), "一起打球", "juka/a.jpg");
        NewMainActivity main = startSignedIn();
        DynamicFragment feed = openFeed(main);
        RecyclerView list = feedList(feed);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // The badge is read through card() on every poll, because a rebind can replace the views
        // the card held.
        card(list, 0).findViewById(R.id.dynamic_add_like_count_layout).performClick();
        waitForToast("您已经成功为该条动态点赞");
        waitFor(() -> "1".equals(text(card(list, 0), R.id.dynamic_add_like_count_badgeview)));

        card(list, 0).findViewById(R.id.dynamic_add_like_count_layout).performClick();
        waitForToast("您已经成功取消对该条动态的点赞");
        waitFor(() -> "0".equals(text(card(list, 0), R.id.dynamic_add_like_count_badgeview)));

        // a like the server refuses shows its message, not the net error over the list
        MyApplication.verify = "expired";
        card(list, 0).findViewById(R.id.dynamic_add_like_count_layout).performClick();
        waitForToast("登录已失效，请重新登录！");
        // The refused like shows only the server's message; the list's network-error view stays
        // hidden.
        assertEquals(View.GONE, feed.getView().findViewById(R.id.tv_net_error).getVisibility());
    }

    @Test
    public void pictureCommentsFloatPerPictureSwitchOffAndOnAndANewOneJoins() throws Exception {
        // pics is a comma-separated list. The comments below are keyed by picture path, one under
        // the first picture and two under the second.
        String news = createNews(createGame("周末羽毛球"), "两张图", "juka/p1.jpg,juka/p2.jpg");
        comment(news, "juka/p1.jpg", "第一张真好看");
        comment(news, "juka/p2.jpg", "第二张也不错");
        comment(news, "juka/p2.jpg", "第二张还有一条");
        // frames come as the clock moves, so a bubble is seen while it drifts
        ShadowChoreographer.setPaused(true);
        NewMainActivity main = startSignedIn();
        DynamicFragment feed = openFeed(main);
        RecyclerView list = feedList(feed);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // At first the bubbles come from the first picture's comments.
        waitFor(() -> bubbles(list).contains("第一张真好看"));

        // Tapping thumbnail 1 switches the bubbles to the second picture's comments, and the first
        // picture's stop showing.
        thumbnail(card(list, 0), 1).performClick();
        waitFor(() -> bubbles(list).contains("第二张也不错"));
        assertFalse(bubbles(list).contains("第一张真好看"));

        // The button toggles: it clears the bubbles at once, none come back during 3 s, and a
        // second tap brings back the current picture's bubbles.
        card(list, 0).findViewById(R.id.dynamic_close_danmu_button).performClick();
        assertTrue(bubbles(list).isEmpty());
        pause(3000);
        assertTrue(bubbles(list).isEmpty());
        card(list, 0).findViewById(R.id.dynamic_close_danmu_button).performClick();
        waitFor(() -> bubbles(list).contains("第二张也不错"));

        card(list, 0).findViewById(R.id.dynamic_add_danmu).performClick();
        AddDynamicCommentActivity add = next(main, AddDynamicCommentActivity.class);
        // The comment screen is drawn over the main screen because it is see-through.
        screenshot(main, "comment", add);
        click(add, R.id.dynamic_comment_add_button);
        // Empty content is rejected before anything is sent.
        assertEquals("评论内容不能为空", latestToast());
        type(add, R.id.dynamic_comment_edittext, "我也来一条");
        click(add, R.id.dynamic_comment_add_button);
        waitForToast("发布评论成功");
        // The second picture's comments are read back from the server; the new one is third, index
        // 2, after the two seeded ones.
        JsonArray filed = api("news&a=newsPicComment", "verify", verify(), "news_id", news, "pic", "juka/p2.jpg")
                .getAsJsonArray("list");
        // The parcel handed back must carry the comment_id the server assigned, so the floating
        // bubble is the comment actually filed.
        String sent = shadowOf(add).getResultIntent().getParcelableExtra("danmuentity").toString();
        assertTrue(sent, sent.contains("comment_id='" + filed.get(2).getAsJsonObject().get("comment_id").getAsString() + "'"));
        // Only after the result reaches the main screen does the new bubble join the card.
        answer(main, add);
        waitFor(() -> bubbles(list).contains("我也来一条"));

        // the stand-in filed it under the second picture: a fresh feed loads it from there
        pullToRefresh(feed);
        // After a refresh the card starts again on its first picture.
        waitFor(() -> bubbles(list).contains("第一张真好看"));
        thumbnail(card(list, 0), 1).performClick();
        waitFor(() -> bubbles(list).contains("我也来一条"));
    }

    @Test
    public void galleryStripSwitchesTheMainPictureAndOnlyShowsForTwoOrMore() throws Exception {
        // Images are stored under the keys the news pics name, so the feed loads real red and blue
        // pictures.
        putImage("juka/red.jpg", RED);
        putImage("juka/blue.jpg", BLUE);
        int game = createGame("周末羽毛球");
        createNews(game, "一张图", "juka/red.jpg");
        createNews(game, "两张图", "juka/red.jpg,juka/blue.jpg");
        NewMainActivity main = startSignedIn();
        RecyclerView list = feedList(openFeed(main));
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // Card 0 is the two-picture item because it was created last.
        View card = card(list, 0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.dynamic_gallery_recycleview_layout).getVisibility());
        assertEquals(2, ((RecyclerView) card.findViewById(R.id.dynamic_gallery_recycleview)).getAdapter().getItemCount());
        waitFor(() -> centerColor(card(list, 0)) == RED);
        thumbnail(card, 1).performClick();
        waitFor(() -> centerColor(card(list, 0)) == BLUE);

        // The one-picture item, card 1, hides the strip.
        assertEquals(View.GONE, card(list, 1).findViewById(R.id.dynamic_gallery_recycleview_layout).getVisibility());
    }

    @Test
    public void shareToWechatFriendAndMomentsOrSayWechatIsMissing() throws Exception {
        createNews(createGame("周末羽毛球"), "一起打球", "juka/a.jpg");
        NewMainActivity main = startSignedIn();
        DynamicFragment feed = openFeed(main);
        RecyclerView list = feedList(feed);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        share(list, R.id.share_wechat_logo);
        // With no WeChat account set, the missing-client toast is shown.
        waitForToast("您还没有安装微信客户端，无法使用微信分享和朋友圈分享功能");

        // Once an account is set, sharing to both the friend and the moments targets reports
        // success.
        ShareSDK.setWechatAccount("wx-token", "wx-openid");
        share(list, R.id.share_wechat_logo);
        waitForToast("动态分享成功!");
        share(list, R.id.share_wechat_monents_logo);
        waitForToast("动态分享成功!");

        // a post with no pictures shares without one
        shareWithoutPictures(feed, R.id.share_wechat_logo);
        shareWithoutPictures(feed, R.id.share_wechat_monents_logo);
    }

    @Test
    public void postNewsWithPicturesAndABoundExerciseThenSeeItInTheFeed() throws Exception {
        createGame("周末羽毛球");
        NewMainActivity main = startSignedIn();
        DynamicFragment feed = openFeed(main);
        RecyclerView list = feedList(feed);
        // The feed's first load must finish, ending in the no-data view, before the add button is
        // used.
        waitFor(() -> feed.getView().findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);

        feed.getView().findViewById(R.id.dynamic_head_add_dynamic_layout).performClick();
        AddDynamicActivity add = next(main, AddDynamicActivity.class);
        type(add, R.id.add_dynamic_content_edittext, "今天打得很开心");
        bindExercise(add, 0);
        assertEquals("周末羽毛球", text(add, R.id.add_dynamic_set_exercise_text));
        // Three pictures plus the "+" cell make 4 grid cells.
        addPictures(add, jpeg("p1.jpg", RED), jpeg("p2.jpg", BLUE), jpeg("p3.jpg", RED));
        GridView grid = (GridView) add.findViewById(R.id.add_dynamic_image_gridview);
        assertEquals(4, grid.getAdapter().getCount());
        // Deleting cell 0's picture (p1, red) leaves 2 pictures and "+", so 3 cells.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.exercise_item_delete_image).performClick();
        assertEquals(3, grid.getAdapter().getCount());

        click(add, R.id.head_sure_layout);
        waitForToast("发布动态成功");
        // A successful post finishes the post screen.
        assertTrue(add.isFinishing());

        pullToRefresh(feed);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        View card = card(list, 0);
        assertEquals("今天打得很开心", text(card, R.id.dynamic_content));
        assertEquals("来自“周末羽毛球", text(card, R.id.dynamic_relative_exercise));
        assertEquals(2, ((RecyclerView) card.findViewById(R.id.dynamic_gallery_recycleview)).getAdapter().getItemCount());
        // With p1 gone, the main picture starts on p2, which is blue.
        waitFor(() -> centerColor(card(list, 0)) == BLUE);
    }

    @Test
    public void aFailedPostEndsShownAndSendsThePicturesPickedAfterIt() throws Exception {
        createGame("周末羽毛球");
        NewMainActivity main = startSignedIn();
        DynamicFragment feed = openFeed(main);
        RecyclerView list = feedList(feed);
        feed.getView().findViewById(R.id.dynamic_head_add_dynamic_layout).performClick();
        AddDynamicActivity add = next(main, AddDynamicActivity.class);
        type(add, R.id.add_dynamic_content_edittext, "今天打得很开心");
        bindExercise(add, 0);
        // Two red pictures are picked before the failing publish.
        addPictures(add, jpeg("p1.jpg", RED), jpeg("p2.jpg", RED));

        // an upload that keeps failing ends shown; the pictures uploaded, the post refused: the
        // pictures picked next are the ones sent
        publishFailingThenRefused(add, "网络异常，请稍候重试！");
        // Two blue pictures are picked after it and replace the red ones.
        addPictures(add, jpeg("p3.jpg", BLUE), jpeg("p4.jpg", BLUE));
        click(add, R.id.head_sure_layout);
        waitForToast("发布动态成功");
        pullToRefresh(feed);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        thumbnail(card(list, 0), 1).performClick();
        // A blue second picture shows that the pictures picked after the failure were the ones
        // posted, not the red ones uploaded before.
        waitFor(() -> centerColor(card(list, 0)) == BLUE);
    }

    @Test
    public void postChecksComeInOrderAndThePickerResultReplacesThePictures() throws Exception {
        createGame("周末羽毛球");
        NewMainActivity main = startSignedIn();
        DynamicFragment feed = openFeed(main);
        feed.getView().findViewById(R.id.dynamic_head_add_dynamic_layout).performClick();
        AddDynamicActivity add = next(main, AddDynamicActivity.class);

        // The checks run in order (content, bound exercise, pictures), and each one shows its
        // toast at once without a request.
        click(add, R.id.head_sure_layout);
        assertEquals("动态的内容不能为空", latestToast());
        type(add, R.id.add_dynamic_content_edittext, "今天打得很开心");
        click(add, R.id.head_sure_layout);
        assertEquals("您还没有设置关联活动", latestToast());
        bindExercise(add, 0);
        click(add, R.id.head_sure_layout);
        assertEquals("您还没有上传活动图片！", latestToast());

        GridView grid = (GridView) add.findViewById(R.id.add_dynamic_image_gridview);
        String p1 = jpeg("p1.jpg", RED);
        String p2 = jpeg("p2.jpg", BLUE);
        String p3 = jpeg("p3.jpg", RED);
        addPictures(add, p1, p2, p3);
        assertEquals(4, grid.getAdapter().getCount());
        // p2 and p3 deselected in the picker are gone, and "+" is last again
        Intent selector = addPictures(add, p1);
        // The selector opens with the current pictures as default_list and a limit of 9.
        assertEquals(Arrays.asList(p1, p2, p3), selector.getStringArrayListExtra("default_list"));
        assertEquals(9, selector.getIntExtra("max_select_count", 0));
        // The picker returned only p1, so 1 picture plus "+" make 2 cells.
        assertEquals(2, grid.getAdapter().getCount());
        // .jpeg and upper-case names are pictures too
        addPictures(add, p1, jpeg("p4.jpeg", RED), jpeg("P5.JPG", BLUE));
        // p1, p4.jpeg and P5.JPG make 3 pictures plus "+", so 4 cells.
        assertEquals(4, grid.getAdapter().getCount());

        String[] nine = new String[9];
        for (int i = 0; i < 9; i++) {
            nine[i] = jpeg("q" + i + ".jpg", BLUE);
        }
        // Nine pictures reach the limit, so "+" is dropped: 9 cells, and cell 8 is a picture with
        // its delete button visible.
        addPictures(add, nine);
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, grid.getAdapter().getView(8, null, grid)
                .findViewById(R.id.exercise_item_delete_image).getVisibility());
    }

    @Test
    public void bindListPagesPreselectsTheBoundOneAndRetriesAfterANetError() throws Exception {
        // Twenty-one exercises are one more than a page of the bind list.
        for (int i = 1; i <= 21; i++) {
            createGame("活动" + i);
        }
        NewMainActivity main = startSignedIn();
        openFeed(main).getView().findViewById(R.id.dynamic_head_add_dynamic_layout).performClick();
        AddDynamicActivity add = next(main, AddDynamicActivity.class);

        click(add, R.id.add_dynamic_set_exercise_layout);
        BindMyCreateExerciseActivity bind = next(add, BindMyCreateExerciseActivity.class);
        ListView rows = bindRows(bind);
        waitFor(() -> rows.getAdapter().getCount() == 20);
        // Confirming without a chosen row is rejected.
        click(bind, R.id.head_sure_layout);
        assertEquals("您还没有选择关联的活动", latestToast());
        // The list is scrolled to its last row, 19, so the pull-up below reaches past the end.
        rows.setSelection(19);
        waitFor(() -> rows.getLastVisiblePosition() == 19);
        // a failed pull-up ends, and the next one asks for page 2 again
        System.setProperty("juka.server", deadServer());
        // Dragging from y 300 up to y 20 is the pull-up that asks for the next page.
        drag(bind.findViewById(R.id.dynamic_my_create_exercise_listview), 300, 20);
        waitForToast("网络异常，请稍候重试！");
        System.setProperty("juka.server", server.baseUrl());
        // The pull-up after the failure asks for page 2 again and gets the 21st row.
        drag(bind.findViewById(R.id.dynamic_my_create_exercise_listview), 300, 20);
        waitFor(() -> rows.getAdapter().getCount() == 21);
        // The screen is closed without confirming, so the post screen gets no result from it.
        bind.finish();

        // Newest first, row 0 is 活动21 and row 1 is 活动20.
        bindExercise(add, 1);
        assertEquals("活动20", text(add, R.id.add_dynamic_set_exercise_text));
        click(add, R.id.add_dynamic_set_exercise_layout);
        bind = next(add, BindMyCreateExerciseActivity.class);
        ListView again = bindRows(bind);
        // Reopening the list must show the bound row, row 1, already checked.
        waitFor(() -> again.getChildCount() > 1 && ((RadioButton) again.getChildAt(1)
                .findViewById(R.id.dynamic_create_exercise_radiobutton)).isChecked());
        // the user's choice stays the only one checked after page 2 comes
        again.getChildAt(3).findViewById(R.id.dynamic_create_exercise_layout).performClick();
        again.setSelection(19);
        waitFor(() -> again.getLastVisiblePosition() == 19);
        drag(bind.findViewById(R.id.dynamic_my_create_exercise_listview), 300, 20);
        waitFor(() -> again.getAdapter().getCount() == 21);
        again.setSelection(0);
        waitFor(() -> again.getFirstVisiblePosition() == 0);
        click(bind, R.id.head_sure_layout);
        answer(add, bind);
        // The confirmed choice is the row the user tapped, not the preselected one.
        assertEquals("活动18", text(add, R.id.add_dynamic_set_exercise_text));

        System.setProperty("juka.server", deadServer());
        // Opening the bind screen against a dead address shows its network-error view.
        click(add, R.id.add_dynamic_set_exercise_layout);
        bind = next(add, BindMyCreateExerciseActivity.class);
        waitForToast("网络异常，请稍候重试！");
        View netError = bind.findViewById(R.id.tv_net_error);
        assertEquals(View.VISIBLE, netError.getVisibility());
        System.setProperty("juka.server", server.baseUrl());
        click(bind, R.id.net_error_refresh_button);
        ListView retried = bindRows(bind);
        // Retrying against the restored server loads the first page of 20 and hides the error.
        waitFor(() -> retried.getAdapter().getCount() == 20);
        assertEquals(View.GONE, netError.getVisibility());
    }

    @Test
    public void danmuStartsWhenItsCommentsComeLateOrAfterAnEmptyRound() {
        ShadowChoreographer.setPaused(true); // a bubble drifts as the clock moves
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The view is built directly in a plain activity, away from the feed.
        DisPlayAvatorDanmuView danmu = new DisPlayAvatorDanmuView(host);
        host.setContentView(danmu);
        pause(3000); // the first 2 s tick comes before the comments
        List<DanmuEntity> comments = new ArrayList<>();
        // setData gets an empty list, which the test fills later.
        danmu.setData(comments);
        pause(3000); // a round with no comments
        DanmuEntity comment = new DanmuEntity();
        comment.setContent("来晚了");
        // The comment is added to the same list after setData; a child appearing shows the view
        // picks up the late comment on a later tick.
        comments.add(comment);
        waitFor(() -> danmu.getChildCount() > 0);
        danmu.destroy();
    }

    // ------------------------------------------------------------------ the app's screens

    private static DynamicFragment openFeed(NewMainActivity main) {
        // This tab button switches to the feed.
        click(main, R.id.munu_second_tab_layout);
        DynamicFragment[] feed = new DynamicFragment[1];
        waitFor(() -> {
            // Polls until a DynamicFragment has its view created; if more than one matches, the
            // last one wins.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof DynamicFragment && f.getView() != null) {
                    feed[0] = (DynamicFragment) f;
                }
            }
            return feed[0] != null;
        });
        return feed[0];
    }

    private static RecyclerView feedList(DynamicFragment feed) {
        return (RecyclerView) feed.getView().findViewById(R.id.dynamic_recycler_view);
    }

    private static View thumbnail(View card, int index) {
        RecyclerView strip = (RecyclerView) card.findViewById(R.id.dynamic_gallery_recycleview);
        View[] thumb = new View[1];
        // The strip lays out its thumbnails after the card binds, so the test waits for that
        // position.
        waitFor(() -> (thumb[0] = strip.getLayoutManager().findViewByPosition(index)) != null);
        return thumb[0];
    }

    /** The comment texts floating over the first card's picture now. */
    private static List<String> bubbles(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Only position 0 is looked at; with no card laid out there, the list is empty.
        View card = list.getLayoutManager().findViewByPosition(0);
        if (card != null) {
            ViewGroup danmu = (ViewGroup) card.findViewById(R.id.dynamic_danmu_layout);
            for (int i = 0; i < danmu.getChildCount(); i++) {
                // Children without a tag_text view are skipped.
                TextView tag = (TextView) danmu.getChildAt(i).findViewById(R.id.tag_text);
                if (tag != null) {
                    texts.add(tag.getText().toString());
                }
            }
        }
        return texts;
    }

    private static int centerColor(View card) {
        Drawable d = ((ImageView) card.findViewById(R.id.dynamic_displayimage)).getDrawable();
        // Returns 0 when the image has no bitmap drawable yet, so waits keep polling.
        if (!(d instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // The wide thresholds (over 200 and under 60) absorb the JPEG shift. Any other pixel is
        // returned raw and matches neither constant.
        if (Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60) {
            return RED;
        }
        return Color.blue(c) > 200 && Color.red(c) < 60 && Color.green(c) < 60 ? BLUE : c;
    }

    private static void share(RecyclerView list, int target) {
        card(list, 0).findViewById(R.id.dynamic_share).performClick();
        // Idling lets the popup show before its state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        shareTo(target);
    }

    /** Shares, as a card's share button does, a post that has no pictures. */
    private static void shareWithoutPictures(DynamicFragment feed, int target) {
        Message share = Message.obtain();
        // The message is built the way a card's share button would send it, with pics empty.
        share.arg1 = 320;
        share.obj = new Gson().fromJson("{\"news_id\":\"9\",\"news_desc\":\"没有图\",\"pics\":\"\"}", DynamicEntity.class);
        feed.handleReturnMessage(share);
        int shown = ShadowToast.shownToastCount();
        shareTo(target);
        // The share result comes later, so the wait is on the toast count passing the count taken
        // before the tap.
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("动态分享成功!", latestToast());
    }

    /**
     * A pull down on the feed, from its top. Robolectric does not draw, so the spinner's move-in animation never
     * reports its end (which starts the refresh): it is reported here as drawing would.
     */
    private static void pullToRefresh(DynamicFragment feed) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) feed.getView().findViewById(R.id.dynamic_swipeRefreshLayout);
        RecyclerView list = feedList(feed);
        // The list must be at its top, or the drag scrolls the list instead of pulling the refresh
        // layout.
        list.scrollToPosition(0);
        waitFor(() -> !list.canScrollVertically(-1));
        // A drag from 10 to 400 is far enough for the layout to be refreshing on release.
        drag(swipe, 10, 400);
        assertTrue(swipe.isRefreshing());
        // Reads the private mCircleView field and calls View's onAnimationEnd on it through
        // reflection. Renaming either in the support library turns this into a
        // NoSuchFieldException or NoSuchMethodException.
        Field circle = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
        circle.setAccessible(true);
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(circle.get(swipe));
    }

    private static ListView bindRows(BindMyCreateExerciseActivity bind) {
        // PullToRefreshListView wraps the ListView that holds the rows.
        return ((PullToRefreshListView) bind.findViewById(R.id.dynamic_my_create_exercise_listview)).getRefreshableView();
    }

    /** Opens the binding screen from the post screen, chooses the row and confirms. */
    private static void bindExercise(AddDynamicActivity add, int row) {
        click(add, R.id.add_dynamic_set_exercise_layout);
        BindMyCreateExerciseActivity bind = next(add, BindMyCreateExerciseActivity.class);
        ListView rows = bindRows(bind);
        // Waits until the chosen row is laid out as a child.
        waitFor(() -> rows.getChildCount() > row);
        rows.getChildAt(row).findViewById(R.id.dynamic_create_exercise_layout).performClick();
        click(bind, R.id.head_sure_layout);
        answer(add, bind);
    }

    /** Taps "+" on the post screen and answers the picker with these files; gives the selector's intent. */
    private static Intent addPictures(AddDynamicActivity add, String... paths) {
        GridView grid = (GridView) add.findViewById(R.id.add_dynamic_image_gridview);
        // "+" is always the last cell; on an empty grid the count is 1, so plus is 0.
        int plus = grid.getAdapter().getCount() - 1;
        // A freshly built view for that cell is passed, as the grid's own click would pass one.
        grid.performItemClick(grid.getAdapter().getView(plus, null, grid), plus, plus);
        return pickPictures(add, paths);
    }

    private static void pause(long millis) {
        // The wait is measured in real time while waitFor keeps moving the looper clock, so timed
        // posts and ticks run during it.
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** A server address where nothing listens. */
    private static String deadServer() throws IOException {
        // Binds a free port and closes it on return, so nothing listens there afterwards unless
        // another process takes the port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    // ------------------------------------------------------------------ data through the stand-in's HTTP API

    private String verify() throws IOException {
        // The login runs once; later calls reuse the token.
        if (verify == null) {
            verify = api("user&a=userLogin", "mobile", SEED_MOBILE, "password", SEED_PASSWORD).get("verify").getAsString();
        }
        return verify;
    }

    /** An exercise of the seed user (uid 1). */
    private int createGame(String title) throws IOException {
        // Creates an exercise with fixed times, limit and fees, and returns its game_id.
        return api("game&a=gameCreate", "uid", "1", "verify", verify(), "title", title,
                "begin_time", "2030-01-01 10:00:00", "end_time", "2030-01-01 12:00:00", "limit_number", "10",
                "fee_0", "0", "fee_1", "0", "type", "1", "coordinate_name", "体育馆").get("game_id").getAsInt();
    }

    private String createNews(int game, String desc, String pics) throws IOException {
        // Returns the news_id as a string, the form comment() and newsPicComment take.
        return api("news&a=newsCreate", "uid", "1", "verify", verify(), "desc", desc, "pics", pics,
                "game_id", String.valueOf(game), "type", "0").get("news_id").getAsString();
    }

    private void comment(String news, String pic, String content) throws IOException {
        api("news&a=newsCommentCreate", "commentator", "1", "verify", verify(), "news_id", news, "pic", pic,
                "uid", "1", "content", content);
    }

    private void putImage(String key, int color) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/" + key).openConnection();
        // The JPEG bytes are PUT at baseUrl/key, the key the news pics name; anything but 200
        // fails the test.
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "image/jpeg");
        try (OutputStream out = c.getOutputStream()) {
            out.write(jpegBytes(color));
        }
        assertEquals(200, c.getResponseCode());
    }
}
