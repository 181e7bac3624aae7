/*
 * Collects an Alipay name and account, saves them locally through SaveUserInfoUtil under the
 * current user's mobile number, and returns result code 6002 to its caller. ApplyWithDrawActivity
 * starts it with request 6001 and reloads its account list when it sees 6002; the back header
 * finishes without setting a result.
 */
package com.bramevel.since.juka.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.my.entity.AliPayEntity;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;

public class AddAliAccountActivity extends InsideHandlerBaseActivity {

    @ViewInject(R.id.head_title)
    private TextView mTitle;
    @ViewInject(R.id.head_back_layout)
    private RelativeLayout mBackLayout;
    @ViewInject(R.id.add_alipay_add_button)
    private Button mAddAccount;
    @ViewInject(R.id.add_alipay_account)
    private EditText mAliPayAccount;
    @ViewInject(R.id.add_alipay_name)
    private EditText mAliPayName;

    @Override
    public void handleReturnMessage(Message msg) {

    }

    @Override
    public void setFullScreen() {

    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_add_alipayaccount_layout);
    }

    @Override
    public void dealLogicBeforeInitView(Bundle savedInstanceState) {
        ViewUtils.inject(this);
    }

    @Override
    public void initView() {
        mTitle.setText("添加支付宝账户");
        mBackLayout.setOnClickListener(this);
        mAddAccount.setOnClickListener(this);
    }

    @Override
    public void dealLogicAfterInitView() {

    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId())
        {
            case R.id.add_alipay_add_button:
                // Name is checked before account; the first empty field shows its toast and stops,
                // so nothing is saved until both are filled.
                String name = mAliPayName.getText().toString();
                if(TextUtils.isEmpty(name))
                {
                    showToast("支付宝姓名不能为空！");
                    break;
                }
                String account = mAliPayAccount.getText().toString();
                if(TextUtils.isEmpty(account))
                {
                    showToast("支付宝账户不能为空！");
                    break;
                }
                // Saved accounts are keyed by userInfo.getMobile(), so userInfo is restored from
                // storage first when the in-memory copy is gone.
                if(MyApplication.userInfo == null)
                    SaveUserInfoUtil.restoreApplicationInfo(this);
                AliPayEntity aliPayEntity = new AliPayEntity(name,account);
                MyLogUtil.getInstance("alidebug").print("---------aliPayEntity---------" + aliPayEntity);
                SaveUserInfoUtil.savaAliAccount(this,aliPayEntity,MyApplication.userInfo.getMobile());
                Intent intent = new Intent();
                // 6002 is the code ApplyWithDrawActivity treats as a new account to reload; the
                // intent carries no data.
                setResult(6002,intent);
                showToast("添加成功！");
                // The keyboard is hidden through the clicked view before finishing, on both the
                // add and the back paths.
                hideKeyBoard(v);
                finish();
                break;
            case R.id.head_back_layout:
                hideKeyBoard(v);
                finish();
                break;
            default:
                break;
        }
    }

}
