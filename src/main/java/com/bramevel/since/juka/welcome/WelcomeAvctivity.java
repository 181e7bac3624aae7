/*
 * Launch screen that either shows a one-time guide or silently logs the user back in, then opens
 * the main or login screen. A first-launch flag in preferences named by app version picks the
 * guide, which has three images and a final page with a start button. Otherwise the saved login is
 * replayed through LoginRequest, and handleReturnMessage routes the reply by msg.arg1 (request
 * kind) and msg.what (outcome). Every path ends in a delayed intoMain or intoLoginActivity, which
 * also finishes this activity.
 */
package com.bramevel.since.juka.welcome;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.framwork.config.CommonConfig;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.login.activity.LoginActivity;
import com.bramevel.since.juka.login.entity.LoginType;
import com.bramevel.since.juka.login.entity.UserInfo;
import com.bramevel.since.juka.login.request.LoginRequest;
import com.bramevel.since.juka.main.NewMainActivity;
import com.bramevel.since.juka.utils.AppUtils;
import com.bramevel.since.juka.utils.JsonUtil;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.view.cityselectview.CityEntity;
import com.bramevel.since.juka.welcome.adapter.GuideAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class WelcomeAvctivity extends InsideHandlerBaseActivity {

    /**
     * Given to LoginRequest and used for every delayed navigation runnable.
     */
    private final InsideHandlerBaseActivity.MyHandler<WelcomeAvctivity> handler = new MyHandler<WelcomeAvctivity>(
            this);
    /**
     * True until the version-named preferences record is_first_login as "no".
     */
    private boolean isFirstLogin = false;

    @Override
    public void handleReturnMessage(Message msg) {
        // arg1 names the request that replied; GET_LOCATION is also sent locally by getLocation,
        // with the delay in arg2.
        switch (msg.arg1) {
            case LoginRequest.LOGIN:// 登录
                String result = (String) msg.obj;

                MyLogUtil.getInstance("logindebug").print("--------result--------" + result);

                // Each failure falls back to the login screen after 100 ms; an outcome not listed
                // here leaves the user on this screen.
                switch (msg.what) {
                    case HttpResponseConfig.CONNET_SUCCESS:
                        // 登录请求的操作相关处理
                        parseResult(result);
                        break;
                    case HttpResponseConfig.CONNET_ERROR:
                        showToast(JsonUtil.getErrorMessage(result));
                        intoLoginActivity(100);
                        break;
                    case HttpResponseConfig.NETWORK_ERROR:
                        intoLoginActivity(100);
                        break;
                    case HttpResponseConfig.SERVER_ERROR:
                        showToast("网络异常，请稍候重试！");
                        intoLoginActivity(100);
                        break;
                }
                break;
            case LoginRequest.GET_LOCATION:
                // arg2 carries the delay set by getLocation, e.g. 3000 ms from the saved-login
                // path.
                intoLoginActivity(msg.arg2);
                break;
            case LoginRequest.THIRD_LOGIN://第三方登录（目前只有微信）
                String thirdLoginResult = (String) msg.obj;

                MyLogUtil.getInstance("logindebug").print("--------thirdLoginResult--------" + thirdLoginResult);

                switch (msg.what){
                    case HttpResponseConfig.CONNET_SUCCESS:
                        parseThirdLoginResult(thirdLoginResult);
                        break;
                    case HttpResponseConfig.CONNET_ERROR:
                        showToast(JsonUtil.getErrorMessage(thirdLoginResult));
                        intoLoginActivity(100);
                        break;
                    case HttpResponseConfig.NETWORK_ERROR:
                        intoLoginActivity(100);
                        break;
                    case HttpResponseConfig.SERVER_ERROR:
                        showToast("网络异常，请稍候重试！");
                        intoLoginActivity(100);
                        break;
                }
                break;
        }
    }

    /**
     * Expects a JSON body whose data object holds account, verify and like_count; verify and
     * like_count are stored even when account does not parse, but only a parsed account counts as
     * a logged-in user.
     */
    public void parseResult(String result) {
        // Loads the saved city first so MyApplication.mCity is set before the next screen opens;
        // missing keys become empty strings.
        getDefaultCity();
        String data = JsonUtil.getKeyFindJsonStr(result, "data");
        String account = JsonUtil.getKeyFindJsonStr(data, "account");
        UserInfo userInfo = JsonUtil.toEntity(account, UserInfo.class);
        MyApplication.verify = JsonUtil.getKeyFindJsonStr(data, "verify");
        MyApplication.mLikeCount = JsonUtil.getKeyFindJsonStr(data,"like_count");
        if (userInfo != null) {
            // 登录成功到主页
            MyApplication.userInfo = userInfo;
            intoMain();
        } else {// 非法用户
            intoLoginActivity(100);
        }
    }

    public void parseThirdLoginResult(String result){
        getDefaultCity();
        UserInfo userInfo = JsonUtil.getUserInfoByWeChatLoginResurn(result);
        String verfy = JsonUtil.getVerfyByWeChatLoginResurn(result);
        String likeCount = JsonUtil.getLikeCountByWeChatLoginResurn(result);
        // A uid means the account was recognised; without a bound mobile number the user goes to
        // LoginActivity at once and nothing is stored in MyApplication.
        if(!TextUtils.isEmpty(userInfo.getUid())){
            if(TextUtils.isEmpty(userInfo.getMobile())){
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            }else{
                MyApplication.userInfo = userInfo;
                MyApplication.verify = verfy;
                MyApplication.mLikeCount = likeCount;
                intoMain();
            }
        }else{
            intoLoginActivity(100);
        }
    }

    public void getDefaultCity(){
        SharedPreferences sp = getSharedPreferences("cityInfo",MODE_PRIVATE);
        MyApplication.mCity = new CityEntity(sp.getString("cityname",""),sp.getString("citypinyin",""),sp.getString("citycode",""));
    }

    public void intoMain() {
        // The 1 s delay keeps the welcome screen visible; finish removes it so Back does not
        // return here.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // 跳转到主页面
                Intent intent = new Intent(WelcomeAvctivity.this, NewMainActivity.class);
                startActivity(intent);
                finish();
            }

        }, 1000);
    }

    @Override
    public void setFullScreen() {
        mIsAllowFullScreen = true;
    }

    @Override
    public void setContentLayout() {
        // The preferences file is named after the app version name, so the guide shows again when
        // that name changes.
        SharedPreferences sp = getSharedPreferences(AppUtils.getVersionName(this), MODE_PRIVATE);

        if (sp.contains("is_first_login")) {
            String is_first_login = sp.getString("is_first_login", "yes");
            // Any stored value other than "yes" counts as not first.
            isFirstLogin = "yes".equals(is_first_login);
        } else {
            isFirstLogin = true;
        }

        if(isFirstLogin){
            setContentView(R.layout.welcome_guide);

            // Ensures a default city is saved before the guide's button checks
            // MyApplication.mCity.
            getLocationWithOutReturn();

            mViewPager = (ViewPager) findViewById(R.id.welcome_guide_viewpager);
            initViewPager();

            // The flag is written as soon as the guide appears, so leaving mid-guide still skips
            // it on the next launch.
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("is_first_login", "no");
            edit.apply();
        }else{
            setContentView(R.layout.welcome);
            customWelcomeInitView();
        }

    }

    @Override
    public void dealLogicBeforeInitView(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {

    }

    @Override
    public void dealLogicAfterInitView() {

    }

    public void customWelcomeInitView(){
        // Saved credentials choose the path: username with pswd replays a normal login, and
        // oauth_data with type replays a third-party login. Anything missing, or any other
        // login_type, goes to getLocation, which opens login after 3 s.
        SharedPreferences sp = getSharedPreferences("loginInfo", MODE_PRIVATE);

        if (sp.contains("login_type")) {
            int loginType = sp.getInt("login_type", LoginType.UN_LOGIN);
            if (loginType == LoginType.CUSTOM_LOGIN) {
                String username = sp.getString("username", "");
                String pswd = sp.getString("pswd", "");
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pswd)) {
                    LoginRequest.login(handler, username, pswd,CommonConfig.UMEN_TOKEN);
                } else {
                    getLocation(3000);
                }
            } else if (loginType == LoginType.THIRD_LOGIN) {
                String oauthData = sp.getString("oauth_data", "");
                String type = sp.getString("type", "");
                if (!TextUtils.isEmpty(oauthData) && !TextUtils.isEmpty(type)) {
                    LoginRequest.thirdLogin(handler, oauthData,type);
                } else {
                    getLocation(3000);
                }
            } else {
                getLocation(3000);
            }

        } else {
            getLocation(3000);
        }
    }

    /**
     * delay is in milliseconds, e.g. 100 after a failed request and 10 from the guide button.
     */
    public void intoLoginActivity(long delay) {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // 跳转到登录页面
                Intent intent = new Intent(WelcomeAvctivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }

        }, delay);
    }

    /**
     * With a saved non-empty city name it goes through the handler as a GET_LOCATION message.
     * Otherwise it saves a default city, sets MyApplication.mCity and calls intoLoginActivity
     * directly. Both paths reach the login screen after delay ms.
     */
    public void getLocation(int delay) {
        SharedPreferences sp = getSharedPreferences("cityInfo",MODE_PRIVATE);

        if(sp.contains("cityname") && !TextUtils.isEmpty(sp.getString("cityname",""))){
            Message mes = Message.obtain();
            mes.arg1 = LoginRequest.GET_LOCATION;
            mes.arg2 = delay;
            handler.sendMessage(mes);
        }else{
            CityEntity cityEntity = new CityEntity("北京市","beijingshi","010","B");
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("cityname", cityEntity.getCity());
            edit.putString("citycode", cityEntity.getCode());
            edit.putString("citypinyin", cityEntity.getPinyin());
            edit.apply();
            MyApplication.mCity = cityEntity;
            intoLoginActivity(delay);
        }

    }

    /**
     * Writes the same default city as getLocation but never navigates; when a non-empty city name
     * is already saved it does nothing and leaves MyApplication.mCity as it was.
     */
    public void getLocationWithOutReturn() {
        SharedPreferences sp = getSharedPreferences("cityInfo",MODE_PRIVATE);
        if(!sp.contains("cityname") || TextUtils.isEmpty(sp.getString("cityname",""))){
            CityEntity cityEntity = new CityEntity("北京市","beijingshi","010","B");
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("cityname", cityEntity.getCity());
            edit.putString("citycode", cityEntity.getCode());
            edit.putString("citypinyin", cityEntity.getPinyin());
            edit.apply();
            MyApplication.mCity = cityEntity;
        }
    }

    @Override
    public void onClickEvent(View view) {

    }

    private ViewPager mViewPager;
    private GuideAdapter mAdapter;
    private ArrayList<View> mViews;
    private EdgeEffectCompat mLeftEdge;
    private EdgeEffectCompat mRightEdge;

    /**
     * Builds four pages in order: three image pages shown as backgrounds, then an inflated last
     * page that holds the start button.
     */
    public void initAdapter() {
        mViews = new ArrayList<>();
        // 三张引导图
        ImageView view1 = new ImageView(this);
        view1.setBackgroundResource(R.drawable.guide1);
        mViews.add(view1);

        ImageView view2 = new ImageView(this);
        view2.setBackgroundResource(R.drawable.guide2);
        mViews.add(view2);

        ImageView view3 = new ImageView(this);
        view3.setBackgroundResource(R.drawable.guide3);
        mViews.add(view3);

        View view4 = LayoutInflater.from(this).inflate(R.layout.welcome_guide4_layout,null,false);
        final TextView button = (TextView) view4.findViewById(R.id.welcome_guide4_textview);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // getLocationWithOutReturn only sets mCity when it writes the default city, so
                // mCity can still be null here.
                if (MyApplication.mCity == null) {
                    getLocation(1000);
                } else {
                    intoLoginActivity(10);
                }
                // Disabled after the first tap so repeated taps do not post several navigations.
                button.setClickable(false);
            }
        });

        mViews.add(view4);
        mAdapter = new GuideAdapter(mViews);
    }

    /**
     * Must run after mViewPager is found; initAdapter fills mAdapter before it is set.
     */
    public void initViewPager() {
        initAdapter();

        mViewPager.setAdapter(mAdapter);

        try {
            //利用反射获取ViewPager边缘Glow效果对象
            Field mLeftEdgefield = mViewPager.getClass().getDeclaredField("mLeftEdge");
            Field mRightEdgefield = mViewPager.getClass().getDeclaredField("mRightEdge");

            if (mLeftEdgefield != null && mRightEdgefield != null) {
                mLeftEdgefield.setAccessible(true);
                mRightEdgefield.setAccessible(true);
                mLeftEdge = (EdgeEffectCompat) mLeftEdgefield.get(mViewPager);
                mRightEdge = (EdgeEffectCompat) mRightEdgefield.get(mViewPager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
