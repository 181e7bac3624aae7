/*
 * Shows the wallet screen: once the view is built it requests the wallet data and fills the
 * balance, total income and total pay labels from the reply. The reply reaches
 * handleReturnMessage, which first checks arg1 for the request kind and then checks what for the
 * outcome. On success, parseWalletResult stores the balance in mBalance, which the withdraw screen
 * receives as an extra. When that screen ends with request code 5001 and result code 5002, the
 * data is fetched again so the labels show the new amounts.
 */
package com.bramevel.since.juka.my.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.framwork.activity.BaseFragment;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.my.activity.ApplyWithDrawActivity;
import com.bramevel.since.juka.my.activity.MyAccountListActivity;
import com.bramevel.since.juka.my.request.MyRequest;
import com.bramevel.since.juka.utils.JsonUtil;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;

/**
 * 钱包页面
 */
public class MyAccountBalanceFragment extends BaseFragment {
    /**
     * Handed to MyRequest so the wallet reply comes back to this fragment's handleReturnMessage.
     */
    private final MyHandler<MyAccountBalanceFragment> mHandler = new MyHandler<>(this);
    private TextView mBalanceTextView ;
    private TextView mAccountListTextView;
    private TextView mTotalIncomeTextView;
    private TextView mTotalPayTextView;
    private Button mApplyWithDrawButton;

    /**
     * Stays 0 until a successful reply is parsed, so tapping withdraw before then passes 0.
     */
    private int mBalance; //当前账户余额

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_account_balance,container,false);
        mBalanceTextView = (TextView)view.findViewById(R.id.wallet_balance);
        mAccountListTextView = (TextView)view.findViewById(R.id.wallet_account_list);
        mTotalIncomeTextView = (TextView)view.findViewById(R.id.wallet_total_income);
        mTotalPayTextView = (TextView)view.findViewById(R.id.wallet_total_pay);
        mApplyWithDrawButton = (Button)view.findViewById(R.id.wallet_apply_withdraw);
        // The fragment itself is the listener for both views; their taps are dispatched to
        // onClickEvent.
        mApplyWithDrawButton.setOnClickListener(this);
        mAccountListTextView.setOnClickListener(this);
        // The request runs on each onCreateView, so a rebuilt view loads the figures again.
        getNetData();
        return view;
    }

    public void getNetData(){
        // The request below reads the uid from MyApplication.userInfo, so the saved user info is
        // restored first when the global copy is null.
        if(MyApplication.userInfo == null){
            SaveUserInfoUtil.restoreApplicationInfo(getActivity());
        }
        // Each of the three handled outcomes dismisses this dialog; on success the dismiss happens
        // at the end of parseWalletResult.
        showProgressDialog();
        MyRequest.getMyWallet(mHandler, MyApplication.userInfo.getUid(), MyApplication.verify);
    }

    @Override
    public void handleReturnMessage(Message msg) {
        switch (msg.arg1) {
            case MyRequest.GET_MY_WALLET:
                String result = (String)msg.obj;
                MyLogUtil.getInstance("mywalletdebug").print("----------result---------" + result);
                switch (msg.what) {
                    case HttpResponseConfig.CONNET_SUCCESS:
                        parseWalletResult(result);
                        break;

                    case HttpResponseConfig.CONNET_ERROR:
                        dismissProgressDialog();
                        // On a connection error the toast text is taken from the reply body
                        // through JsonUtil.getErrorMessage.
                        showToast(JsonUtil.getErrorMessage(result));
                        break;

                    case HttpResponseConfig.SERVER_ERROR:
                        dismissProgressDialog();
                        showToast("网络异常，请稍候重试！");
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Reads the data object, then its balance, total_income and total_pay keys, and parses each as
     * an int. For data {"balance":"120","total_income":"300","total_pay":"180"}, mBalance becomes
     * 120 and the labels show 120, 300 and 180. A value that is not a plain integer, such as
     * "12.50", makes Integer.parseInt throw before any label is set.
     */
    public void parseWalletResult(String result){
        String data = JsonUtil.getKeyFindJsonStr(result,"data");
        String balance = JsonUtil.getKeyFindJsonStr(data,"balance");
        String totalIncome = JsonUtil.getKeyFindJsonStr(data,"total_income");
        String totalPay = JsonUtil.getKeyFindJsonStr(data,"total_pay");
        mBalance = Integer.parseInt(balance);
        int totalIncomeAmount = Integer.parseInt(totalIncome);
        int totalPayAmount = Integer.parseInt(totalPay);
        mBalanceTextView.setText(mBalance+"");
        mTotalIncomeTextView.setText(totalIncomeAmount+"");
        mTotalPayTextView.setText(totalPayAmount+"");
        // Runs only after all three labels are set, so the dialog covers the screen until the new
        // figures are in place.
        dismissProgressDialog();
    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()){
            case R.id.wallet_account_list:
                Intent intent = new Intent(getActivity(),MyAccountListActivity.class);
                startActivity(intent);
                break;
            case R.id.wallet_apply_withdraw:
                Intent withdrawIntent = new Intent(getActivity(), ApplyWithDrawActivity.class);
                // The balance goes over as an int extra under the key "balance".
                withdrawIntent.putExtra("balance",mBalance);
                // Started from the fragment rather than the activity so that this fragment's
                // onActivityResult receives request code 5001.
                this.startActivityForResult(withdrawIntent,5001);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the 5001 request finishing with 5002 reloads; any other result, such as a cancel
        // from the back key, leaves the labels as they were.
        if((requestCode == 5001)&&
                (resultCode==5002)){
            getNetData();
        }
    }
}
