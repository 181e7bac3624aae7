/*
 * Abstract base for the app's screens that fixes the order in which a subclass builds itself and
 * supplies shared helpers. onCreate registers the activity in the application's
 * unDestroyActivityList, lets the subclass choose full screen, and applies either full screen or,
 * on API 19 and 20 only, a tinted translucent status bar. It then calls setContentLayout,
 * dealLogicBeforeInitView, initView and dealLogicAfterInitView in that order. onDestroy dismisses
 * the loading dialog and removes the activity from the list. The single progressDialog field is
 * shared by the show, dismiss and isGetData helpers, and clicks are routed to onClickEvent.
 */
package com.bramevel.since.juka.framwork.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.utils.ErrorReportUtil;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.ToastUtil;

public abstract class BaseActivity extends AppCompatActivity implements
        View.OnClickListener {
    /**
     * Read once in onCreate, right after the abstract setFullScreen() runs, so a subclass must set
     * it there or earlier; later changes have no effect.
     */
    public boolean mIsAllowFullScreen = false;
    protected MyApplication mApplication;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mApplication = ((MyApplication) getApplicationContext());
            mApplication.unDestroyActivityList.add(this);
            // Subclass hook that runs before the branch below reads mIsAllowFullScreen.
            setFullScreen();
            if (mIsAllowFullScreen) {// 是否充许全屏
                setFullScreen(true);
            } else {
                // Only API 19 and 20 get a translucent status bar painted with head_bg_color by
                // SystemBarTintManager; below 19 and from 21 on the status bar is left as the
                // theme sets it.
                if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
                    getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    SystemBarTintManager tintManager = new SystemBarTintManager(
                            this);
                    tintManager.setStatusBarTintEnabled(true);
                    tintManager.setStatusBarTintResource(R.color.head_bg_color);
                }
                // With false this call changes nothing, because setFullScreen(boolean) only acts
                // on true.
                setFullScreen(false);
            }
            // Build order matters: the layout must exist before initView looks up views, and
            // dealLogicBeforeInitView receives the saved state before any view is set up.
            setContentLayout();
            dealLogicBeforeInitView(savedInstanceState);
            initView();
            dealLogicAfterInitView();
        } catch (Exception e) {
            // Any exception from the setup steps stops here, so the activity stays open with
            // whatever was already built; the error is printed, reported and logged with the
            // screen name.
            e.printStackTrace();
            ErrorReportUtil.reportError(this, e);
            Log.e("error", getRunningActivityName()
                    + "have a error,pleace check it!");
        }
    }

    /**
     * Takes the text between the last dot and the '@' of the default toString, e.g.
     * "com.x.MainActivity@1a2b" gives "MainActivity".
     */
    private String getRunningActivityName() {
        String contextString = toString();
        return contextString.substring(contextString.lastIndexOf(".") + 1,
                contextString.indexOf("@"));
    }

    /**
     * 设置布局
     */
    public abstract void setContentLayout();

    /**
     * 初始化组件前处理逻辑
     */
    public abstract void dealLogicBeforeInitView(Bundle savedInstanceState);

    /**
     * 初始化组件
     */
    public abstract void initView();

    /**
     * 处理组件后逻辑
     */
    public abstract void dealLogicAfterInitView();

    /**
     * 设置全屏显示
     */
    public abstract void setFullScreen();

    /**
     * 是否是全屏
     */
    public void setFullScreen(boolean flag) {
        // Only true changes the window; false leaves the flags as they are, so it cannot undo an
        // earlier full-screen call.
        if (flag) {
            MyLogUtil.getInstance("screendebug").print(
                    "------setFullScreen() is use!-------");
            // 设置全屏
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Toast helpers delegate to ToastUtil with this activity as context; the String and
     * resource-id overloads share the short and long durations.
     */
    public void showToast(String info) {
        ToastUtil.showToastShort(BaseActivity.this, info);
    }

    public void showToastLong(String info) {
        ToastUtil.showToastLong(BaseActivity.this, info);
    }

    public void showToast(int resId) {
        ToastUtil.showToastShort(BaseActivity.this, resId);
    }

    public void showToastLong(int resId) {
        ToastUtil.showToastLong(BaseActivity.this, resId);
    }

    @Override
    public void onClick(View v) {
        // Every click that uses this activity as listener reaches the subclass through
        // onClickEvent.
        onClickEvent(v);
    }

    /**
     * 统一处理控件的点击事件
     *
     * @param view
     */
    public abstract void onClickEvent(View view);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing so it is not left attached to the window being
        // destroyed.
        dismissProgressDialog();
        if (mApplication.unDestroyActivityList.contains(this)) {
            mApplication.unDestroyActivityList.remove(this);
        }
    }

    /**
     * 显示进度loading
     */
    public void showProgressDialog() {
        // Keeps at most one loading dialog: a showing one is dismissed and replaced by a new
        // instance.
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
            progressDialog = null;
        }
        // The loading view is disabled and non-focusable so it takes no input itself.
        View view = View.inflate(this, R.layout.new_loading_layout, null);
        view.setEnabled(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        progressDialog = new ProgressDialog(this,
                R.style.NewTranslucent_NoTitle);

        try {
            // setContentView comes after show() because ProgressDialog builds its own content when
            // first shown; if the window is already gone, show throws BadTokenException, which is
            // only printed, leaving progressDialog set but not showing.
            progressDialog.show();
            progressDialog.setContentView(view);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭进度loading
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 判断是否正在请求数据中
     */
    public boolean isGetData() {
        // A visible loading dialog is taken as the sign that a request is in progress.
        if (progressDialog != null && progressDialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * ========================工具========================
     */
    public void hideKeyBoard(View v) {
        InputMethodManager imm = ((InputMethodManager) this
                .getSystemService(INPUT_METHOD_SERVICE));
        // Uses the view's window token, so v must be attached to this window for the keyboard to
        // close.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause paired on every screen, which this
        // base does for all subclasses.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
