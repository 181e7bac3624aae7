/*
 * Robolectric tests of the app's opening flow, saving a screenshot at each step: a fresh launch
 * runs through the four-page welcome guide to the login screen, and a stored sign-in opens the
 * main screen directly.
 */
package com.bramevel.since.juka;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.login.activity.LoginActivity;
import com.bramevel.since.juka.main.NewMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The README's start: the launcher as the manifest names it, the guide on a first start, then login. */
public class StartTest extends AppTest {

    @Test
    public void firstStartShowsTheGuideThenTheLoginScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Activity welcome = launch();
        screenshot(welcome, "1-guide");

        ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_guide_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the fourth and last page of the four; false skips the smooth scroll, so the
        // screenshot shows that page at once.
        pager.setCurrentItem(3, false);
        screenshot(welcome, "2-guide-last-page");
        click(welcome, R.id.welcome_guide4_textview);

        LoginActivity login = next(welcome, LoginActivity.class);
        screenshot(login, "3-login");
        // The guide must finish itself when it hands over, so pressing back on the login screen
        // does not return to it.
        assertTrue(welcome.isFinishing());
        assertEquals("北京市", MyApplication.mCity.getCity());
    }

    @Test
    public void savedLoginOpensTheMainScreen() throws Exception {
        NewMainActivity main = startSignedIn();
        screenshot(main, "4-main");
        assertEquals(SEED_MOBILE, MyApplication.userInfo.getMobile());
    }
}
