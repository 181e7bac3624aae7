/*
 * Shows a static about screen with its title set in code and a version line from
 * AppUtils.getVersionName; the base activity's hooks set the layout, inject the annotated fields,
 * and wire the back header to finish.
 */
package com.bramevel.since.juka.my.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.utils.AppUtils;

public class AboutUsActivity extends InsideHandlerBaseActivity {

    @ViewInject(R.id.head_title)
    private TextView mTitle;
    @ViewInject(R.id.head_back_layout)
    private RelativeLayout mBackLayout;
    @ViewInject(R.id.about_us_version_name)
    private TextView mVersion;

    @Override
    public void handleReturnMessage(Message msg) {

    }

    @Override
    public void setFullScreen() {

    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.acitvity_about_us_layout);
    }

    @Override
    public void dealLogicBeforeInitView(Bundle savedInstanceState) {
        // Fills the @ViewInject fields from the layout set in setContentLayout; initView
        // dereferences them, so they must be filled before it runs.
        ViewUtils.inject(this);
    }

    @Override
    public void initView() {
        mTitle.setText("关于我们");
        mBackLayout.setOnClickListener(this);

        mVersion.setText("版本号：" + AppUtils.getVersionName(this));
    }

    @Override
    public void dealLogicAfterInitView() {

    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId())
        {
            case R.id.head_back_layout:
                finish();
                break;
            default:
                break;
        }
    }
}
