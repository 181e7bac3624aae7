/*
 * Lets the user request a withdrawal of a whole-yuan amount to one of the Alipay accounts saved
 * locally for their mobile number. The balance arrives as the int extra balance, the accounts are
 * read into mList and shown through a single-select adapter. The withdraw button validates the
 * amount, finds the selected row and sends MyRequest.applyWithDraw through mHandler. On success
 * handleReturnMessage opens WithDrawResultActivity; that screen and AddAliAccountActivity both use
 * request code 6001, and onActivityResult tells them apart by result code.
 */
package com.bramevel.since.juka.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.my.adapter.NewAliAccountSingleSelecteListAdapter;
import com.bramevel.since.juka.my.entity.AliPayEntity;
import com.bramevel.since.juka.my.request.MyRequest;
import com.bramevel.since.juka.utils.JsonUtil;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;

import java.util.ArrayList;
import java.util.TreeMap;

public class ApplyWithDrawActivity extends InsideHandlerBaseActivity {

    private MyHandler<ApplyWithDrawActivity> mHandler = new MyHandler<ApplyWithDrawActivity>(this);
    @ViewInject(R.id.head_title)
    private TextView mTitle;
    @ViewInject(R.id.head_back_layout)
    private RelativeLayout mBackLayout;
    @ViewInject(R.id.withdraw_add_account)
    private TextView mAddAliAccount;
    @ViewInject(R.id.withdraw_button)
    private Button mWithDrawButton;
    @ViewInject(R.id.withdraw_listview)
    private ListView mListView;
    @ViewInject(R.id.withdraw_balance)
    private TextView mbalanceText;
    @ViewInject(R.id.withdraw_money)
    private EditText mWithDrawMoney;

    /**
     * Available balance in whole yuan from the launching intent; it is 0 when the extra is absent,
     * and then no amount passes both range checks.
     */
    private int mBalance;
    private NewAliAccountSingleSelecteListAdapter mAdapter;
    /**
     * Shared with mAdapter; onActivityResult refills this same list in place, so the adapter sees
     * the new rows after notifyDataSetChanged.
     */
    private ArrayList<AliPayEntity> mList;

    @Override
    public void handleReturnMessage(Message msg) {
        switch (msg.arg1)
        {
            // On success the result screen opens with request 6001 and the dialog closes. A
            // connect error shows the message that JsonUtil.getErrorMessage takes from the reply,
            // while a server error shows a fixed network-error text.
            case MyRequest.APPLY_WITHDRAW: //请求提现
                String result = (String)msg.obj;
                MyLogUtil.getInstance("withdrawdebug").print("--------result-------" + result);
                switch (msg.what)
                {
                    case HttpResponseConfig.CONNET_SUCCESS:
                        Intent intent = new Intent(this, WithDrawResultActivity.class);
                        startActivityForResult(intent,6001);
                        dismissProgressDialog();
                        break;
                    case HttpResponseConfig.CONNET_ERROR:
                        showToast(JsonUtil.getErrorMessage(result));
                        dismissProgressDialog();
                        break;
                    case HttpResponseConfig.SERVER_ERROR:
                        showToast("网络异常，请稍后重试");
                        dismissProgressDialog();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setFullScreen() {

    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_apply_withdraw_layout);
    }

    @Override
    public void dealLogicBeforeInitView(Bundle savedInstanceState) {
        ViewUtils.inject(this);
        Intent intent = getIntent();
        mBalance = intent.getIntExtra("balance", 0);
    }

    @Override
    public void initView() {
        mTitle.setText("申请提现");
        mbalanceText.setText("可提现金额：" + mBalance + "元");
        mBackLayout.setOnClickListener(this);
        mAddAliAccount.setOnClickListener(this);
        mWithDrawButton.setOnClickListener(this);

        // Accounts are stored per mobile number, so userInfo is restored first when the in-memory
        // copy is gone.
        if(MyApplication.userInfo == null)
            SaveUserInfoUtil.restoreApplicationInfo(this);
        mList = SaveUserInfoUtil.getAliAccountList(this,MyApplication.userInfo.getMobile());
        MyLogUtil.getInstance("PayExerciseDebug").print("--------mList--------" + mList);
        mAdapter = new NewAliAccountSingleSelecteListAdapter(this,mList);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void dealLogicAfterInitView() {

    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.head_back_layout:
                finish();
                break;
            case R.id.withdraw_add_account:
                Intent intent = new Intent(this,AddAliAccountActivity.class);
                // Uses request 6001; a result of 6002 from the add screen reloads the list.
                startActivityForResult(intent, 6001);
                break;
            case R.id.withdraw_button:
                hideKeyBoard(v);
                int money;
                String withdrawMoney = mWithDrawMoney.getText().toString();
                // The amount must parse as an int; text such as 12.5 or an empty field lands in
                // the catch and shows the invalid-amount toast.
                try
                {
                    money = Integer.parseInt(withdrawMoney);
                }
                catch (Exception e)
                {
                    showToast("请输入正确的提现金额");
                    break;
                }
                // The checks below accept amounts from 10 up to mBalance inclusive: with a balance
                // of 50, 9 and 51 are rejected while 10 and 50 go through.
                if(TextUtils.isEmpty(withdrawMoney))
                {
                    showToast("提现金额不能为空！");
                    break;
                }
                else if(money < 10)
                {
                    showToast("提现金额必须大于10元！");
                    break;
                }
                else if(money > mBalance)
                {
                    showToast("输入金额大于可提现金额！");
                    break;
                }

                if(MyApplication.userInfo == null)
                    SaveUserInfoUtil.restoreApplicationInfo(this);
                // The adapter's map is keyed by row positions as strings; the first key whose
                // value is true gives index, which stays -1 when nothing is selected.
                TreeMap<String,Boolean> map = mAdapter.getSelectedMap();
                int index = -1;
                for(String key:map.keySet())
                {
                    if(map.get(key))
                    {
                        index = Integer.parseInt(key);
                        break;
                    }
                }
                MyLogUtil.getInstance("withdrawdebug").print("---surebutton---index------" + index);
                // Index must also fall inside mList, so a selection beyond the current list counts
                // as no selection.
                if(index >= 0 && index < mList.size())
                {
                    AliPayEntity aliPayEntity = mList.get(index);
                    MyLogUtil.getInstance("withdrawdebug").print("------aliPayEntity------" + aliPayEntity);
                    showProgressDialog();
                    // Sends the amount, the chosen account and name, the uid and
                    // MyApplication.verify; handleReturnMessage expects the reply under arg1
                    // APPLY_WITHDRAW.
                    MyRequest.applyWithDraw(mHandler, MyApplication.userInfo.getUid(),money,aliPayEntity.getAccount(),aliPayEntity.getName(),MyApplication.verify);
                }
                else
                {
                    showToast("您还没有选择支付宝账户！");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 6001)
        {
            // 6002 means an account was added: the saved list is re-read into mList in place and
            // the adapter refreshed.
            if(resultCode == 6002)
            {
                if(MyApplication.userInfo == null)
                    SaveUserInfoUtil.restoreApplicationInfo(this);
                mList.clear();
                ArrayList<AliPayEntity> lists = SaveUserInfoUtil.getAliAccountList(this,MyApplication.userInfo.getMobile());
                mList.addAll(lists);
                mAdapter.notifyDataSetChanged();
            }
            else if(resultCode == 6003)
            {
                // Result 6003 from the result screen closes this screen too, passing 5002 up to
                // whoever started it.
                Intent intent = new Intent();
                setResult(5002, intent);
                finish();
            }
        }
    }
}
