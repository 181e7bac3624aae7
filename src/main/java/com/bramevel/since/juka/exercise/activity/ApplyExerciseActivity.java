/*
 * Collects a contact name and counts of men's and women's tickets for one activity, and prices
 * them from the per-person fees passed in the launching Intent. It then sends either a free
 * sign-up or a paid order. Counts change only through refreshData, which recomputes mTotalFee and
 * the displayed total after any coupon. The coupon is picked in CouponSelecteActivity and comes
 * back through onActivityResult. offerData sends the request through mHandler, and
 * handleReturnMessage then opens the sharing screen for a free sign-up, or WXPayactivity with the
 * server's order for a paid one. All three child screens use request code 1003, and a 1004 result
 * from any of them is passed up as 1006 before this screen closes.
 */
package com.bramevel.since.juka.exercise.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.exercise.request.ExerciseRequest;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.home.entity.ExerciseEntity;
import com.bramevel.since.juka.my.activity.CouponSelecteActivity;
import com.bramevel.since.juka.my.entity.CouponEntity;
import com.bramevel.since.juka.utils.JsonUtil;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;

public class ApplyExerciseActivity extends InsideHandlerBaseActivity {
    @ViewInject(R.id.apply_exercise_man_num_add)
    private LinearLayout mPersonManNumAdd;
    @ViewInject(R.id.apply_exercise_woman_num_add)
    private LinearLayout mPersonWomanNumAdd;
    @ViewInject(R.id.apply_exercise_man_num_delete)
    private LinearLayout mPersonManNumDelete;
    @ViewInject(R.id.apply_exercise_woman_num_delete)
    private LinearLayout mPersonWomanNumDelete;
    @ViewInject(R.id.apply_exercise_offer_button)
    private Button mApplyInfoOfferButton;
    @ViewInject(R.id.apply_exercise_person_name)
    private EditText mPersonName;
    @ViewInject(R.id.apply_exercise_person_phone)
    private TextView mPersonPhone;
    @ViewInject(R.id.apply_exercise_man_fee)
    private TextView mPersonManFee;
    @ViewInject(R.id.apply_exercise_woman_fee)
    private TextView mPersonWomanFee;
    @ViewInject(R.id.apply_exercise_man_num)
    private EditText mPersonManNum;
    @ViewInject(R.id.apply_exercise_woman_num)
    private EditText mPersonWomanNum;
    @ViewInject(R.id.apply_exercise_total_fee)
    private TextView mPersonTotalFee;
    @ViewInject(R.id.apply_exercise_person_selecte_ticket)
    private TextView mTicketSelected;
    @ViewInject(R.id.head_back_layout)
    private RelativeLayout mBack;
    @ViewInject(R.id.head_title)
    private TextView mTitle;
    /**
     * -1 means the Intent carried no "gameid".
     */
    private int mGameId;
    private int mMenFee;
    private int mWomenFee;
    private int mMenNum;
    private int mWomenNum;
    /**
     * This is the price before any coupon. offerData takes the free path when it is 0, and a
     * coupon can only be chosen when it is above 0.
     */
    private int mTotalFee;
    private CouponEntity mCouponEntity;
    /**
     * This value is only shown on screen and is never sent to the server.
     */
    private int mTotalFeeAfterCoupon;
    private ExerciseEntity mExerciseEntity;
    /**
     * offerData sets this to 1 for the free path and 2 for the paid path. It is forwarded as
     * "sharetype" when the sharing screen opens.
     */
    private int mShareType = 1;

    /**
     * This handler is given to each ExerciseRequest call in offerData, and handleReturnMessage
     * sorts the replies it brings back.
     */
    private final MyHandler<ApplyExerciseActivity> mHandler = new MyHandler<ApplyExerciseActivity>(
            this);

    @Override
    public void handleReturnMessage(Message msg) {
        // arg1 says which request replied and what gives the outcome. Every outcome branch closes
        // the progress dialog that offerData showed before it sent the request.
        switch (msg.arg1) {
            //免费报名
            case ExerciseRequest.APPLY_EXERCISE_WITHOUT_PAY:
                String result = (String) msg.obj;
                MyLogUtil.getInstance("noPayExerciseDebug").print("--------result--------" + result);
                switch (msg.what) {
                    case HttpResponseConfig.CONNET_SUCCESS:
                        dismissProgressDialog();

                        showToast("报名活动成功！");
                        // Request code 1003 lets onActivityResult see this screen's 1004 result
                        // and finish this activity too.
                        Intent intent = new Intent(this,ShareAfterPayActivty.class);
                        intent.putExtra("exerciseentity",mExerciseEntity);
                        intent.putExtra("sharetype", mShareType);
                        startActivityForResult(intent, 1003);
                        break;
                    case HttpResponseConfig.CONNET_ERROR:
                        dismissProgressDialog();
                        showToast(JsonUtil
                                .getErrorMessage(result));
                        break;
                    case HttpResponseConfig.SERVER_ERROR:
                        dismissProgressDialog();
                        showToast("网络异常，请稍候重试！");
                        break;
                    default:
                        break;
                }

                break;
            //付费扣费
            case ExerciseRequest.APPLY_EXERCISE_WITH_PAY:
                String payResult = (String) msg.obj;
                MyLogUtil.getInstance("paydebug").print("--------payResult--------" + payResult);
                switch (msg.what) {
                    case HttpResponseConfig.CONNET_SUCCESS:
                        dismissProgressDialog();
                        // The order is read from the reply's data.order field and passed to
                        // WXPayactivity as a string, unchanged.
                        String dataJson = JsonUtil
                                .getKeyFindJsonStr(payResult, "data");
                        String order = JsonUtil
                                .getKeyFindJsonStr(dataJson, "order");
                        Intent intent = new Intent(this, WXPayactivity.class);
                        intent.putExtra("order", order);
                        startActivityForResult(intent, 1003);
                        break;
                    case HttpResponseConfig.CONNET_ERROR:
                        dismissProgressDialog();
                        showToast(JsonUtil
                                .getErrorMessage(payResult));
                        break;
                    case HttpResponseConfig.SERVER_ERROR:
                        dismissProgressDialog();
                        showToast("网络异常，请稍候重试！");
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

        setContentView(R.layout.activity_apply_exercise_layout);

    }

    @Override
    public void dealLogicBeforeInitView(Bundle savedInstanceState) {
        ViewUtils.inject(this);
        // If the Intent has no fees, they default to 0. A total of 0 sends the sign-up down the
        // free path.
        mGameId = getIntent().getIntExtra("gameid", -1);
        mMenFee = getIntent().getIntExtra("menfee", 0);
        mWomenFee = getIntent().getIntExtra("womenfee", 0);
        // The entity supplies limit_number for isUpPeopleNumLimit and is forwarded to the sharing
        // screen.
        mExerciseEntity = getIntent().getParcelableExtra("exerciseentity");
        MyLogUtil.getInstance("exerciseentitydebug").print("----ApplyExerciseActivity----mExerciseEntity-------" + mExerciseEntity);
    }

    @Override
    public void initView() {
        mTitle.setText("报名信息");
        mBack.setOnClickListener(this);

        if (MyApplication.userInfo == null) {
            MyLogUtil.getInstance("debug").print("----ApplyExerciseActivity----MyApplication.userInfo-------" + MyApplication.userInfo);
            SaveUserInfoUtil.restoreApplicationInfo(this);
        }
        mPersonPhone.setText(MyApplication.userInfo.getMobile());
        mPersonManFee.setText(mMenFee + "");
        mPersonWomanFee.setText(mWomenFee + "");
        mPersonManNumAdd.setOnClickListener(this);
        mPersonManNumDelete.setOnClickListener(this);
        mPersonWomanNumAdd.setOnClickListener(this);
        mPersonWomanNumDelete.setOnClickListener(this);
        mTicketSelected.setOnClickListener(this);
        mApplyInfoOfferButton.setOnClickListener(this);

    }

    @Override
    public void dealLogicAfterInitView() {

    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.head_back_layout:
                hideKeyBoard(v);
                ApplyExerciseActivity.this.finish();
                break;
            //点击删除男生票数
            case R.id.apply_exercise_man_num_delete:
                // refreshData's first argument picks the count field to redraw (1 for men, 0 for
                // women). The second argument is 1 or 3 to decrease men or women, and 2 or 4 to
                // increase them.
                refreshData(1, 1);
                break;
            //点击添加男生票数
            case R.id.apply_exercise_man_num_add:
                refreshData(1, 2);
                break;
            //点击删除女生票数
            case R.id.apply_exercise_woman_num_delete:
                refreshData(0, 3);
                break;
            //点击添加女生票数
            case R.id.apply_exercise_woman_num_add:
                refreshData(0, 4);
                break;
            case R.id.apply_exercise_person_selecte_ticket:
                // A total of 0 means either no tickets yet or both fees are 0, and the two cases
                // get different messages. The coupon screen gets the current coupon and total so
                // it can check them.
                if (mTotalFee == 0) {
                    if (mMenNum == 0 && mWomenNum == 0) {
                        showToast("您还没有购票，请先购票！");
                    } else {
                        showToast("该活动为免费活动，不需要选择优惠券！");
                    }
                } else {
                    //进入选择优惠券
                    Intent intent = new Intent(this, CouponSelecteActivity.class);
                    intent.putExtra("couponentity", mCouponEntity);
                    intent.putExtra("totalfee", mTotalFee);
                    startActivityForResult(intent, 1003);
                }


                break;
            //点击提交信息
            case R.id.apply_exercise_offer_button:
                offerData();
                break;

        }
    }

    /**
     * Requires a non-empty name and at least one ticket. The request is then chosen by mTotalFee:
     * the free request carries no coupon, and the paid request carries the coupon id or an empty
     * string.
     */
    public void offerData() {
        if (MyApplication.userInfo == null) {
            SaveUserInfoUtil.restoreApplicationInfo(ApplyExerciseActivity.this);
        }
        String name = mPersonName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast("联系人不能为空！");
        } else if (mMenNum <= 0 && mWomenNum <= 0) {
            showToast("至少购买一张入场券！");
        } else {
            if (mTotalFee == 0) {
                mShareType = 1;
                // Only the free request is refused when the id is -1.
                if (mGameId == -1) {
                    showToast("活动ID不正确！");
                } else {
                    showProgressDialog();
                    ExerciseRequest.applyExerciseWithOutPay(mHandler, MyApplication.userInfo.getUid(), mGameId, name, mWomenNum, mMenNum, MyApplication.verify);
                }
            } else {
                mShareType = 2;
                if (mCouponEntity != null) {
                    // A coupon worth the whole total or more is rejected and cleared. For example,
                    // a 50 coupon on a 50 total is dropped, and the user must pick again before
                    // anything is sent.
                    if (mCouponEntity.getMoney() >= mTotalFee) {
                        showToast("该优惠券金额过大，请选择其他小面额优惠券");
                        mCouponEntity = null;
                        mTicketSelected.setText("0元优惠券");
                    } else {
                        showProgressDialog();
                        ExerciseRequest.applyExerciseWithPay(mHandler, MyApplication.userInfo.getUid(), mGameId, name, mWomenNum, mMenNum, mCouponEntity.getCoupon_id(), MyApplication.verify);
                    }
                } else {
                    showProgressDialog();
                    ExerciseRequest.applyExerciseWithPay(mHandler, MyApplication.userInfo.getUid(), mGameId, name, mWomenNum, mMenNum, "", MyApplication.verify);
                }
            }

        }
    }

    public void refreshData(int sex, int handleType) {
        // Decreases (1 and 3) always run, but increases (2 and 4) run only while the head count is
        // below the limit. For example, with a limit of 5, 3 men and 2 women, adding another
        // ticket shows the toast and nothing changes.
        if (handleType != 2 && handleType != 4 || (!isUpPeopleNumLimit())) {
            switch (handleType) {
                case 1:
                    // A count never drops below zero, so a delete at 0 leaves it at 0.
                    if (mMenNum <= 0) {
                        mMenNum = 0;
                    } else {
                        mMenNum--;
                    }
                    break;
                case 2:

                    mMenNum++;
                    break;
                case 3:
                    if (mWomenNum <= 0) {
                        mWomenNum = 0;
                    } else {
                        mWomenNum--;
                    }
                    break;
                case 4:
                    mWomenNum++;
                    break;
            }
            // Example: 2 men at 30 and 1 woman at 20 give a total of 80, and with a 10 coupon the
            // screen shows 70.
            mTotalFee = (mMenNum * mMenFee) + (mWomenNum * mWomenFee);
            if (mCouponEntity != null) {
                mTotalFeeAfterCoupon = mTotalFee - mCouponEntity.getMoney();
            } else {
                mTotalFeeAfterCoupon = mTotalFee;
            }

            // Only the count field for the sex that changed is redrawn.
            if (sex == 0) {
                mPersonWomanNum.setText(mWomenNum + "");
            } else {
                mPersonManNum.setText(mMenNum + "");
            }

            mPersonTotalFee.setText(mTotalFeeAfterCoupon + "");
        } else {
            showToast("购买的票数不能超过该活动的人数限制");
        }

    }

    /**
     * 超过限制人数
     */
    public boolean isUpPeopleNumLimit() {
        int curNum = mMenNum + mWomenNum;
        // Adds the two counts and compares the sum with limit_number, which is parsed from the
        // entity's string. It returns true once the sum has reached the limit.
        return curNum >= Integer.parseInt(mExerciseEntity.getLimit_number());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLogUtil.getInstance("debug").print("--appexercise--onActivityResult----requestCode-------" + requestCode);
        MyLogUtil.getInstance("debug").print("--appexercise--onActivityResult----resultCode-------" + resultCode);
        // Coupon selection, sharing and payment all share request code 1003, so the result code is
        // what tells them apart.
        if (requestCode == 1003) {
            if (resultCode == 1005) {
                // Result 1005 brings back a coupon. It is kept only if it is worth less than the
                // current total; otherwise it is cleared and shown as a 0 coupon.
                mCouponEntity = data.getParcelableExtra("couponentity");
                MyLogUtil.getInstance("coupondebug").print("---onActivityResult---mCouponEntity------" + mCouponEntity);
                if (mCouponEntity != null && (mCouponEntity.getMoney() < mTotalFee)) {
                    mTicketSelected.setText(mCouponEntity.getMoney() + "元优惠券");
                    mTotalFeeAfterCoupon = mTotalFee - mCouponEntity.getMoney();
                    mPersonTotalFee.setText(mTotalFeeAfterCoupon + "");
                } else {
                    mCouponEntity = null;
                    mTicketSelected.setText("0元优惠券");
                }

            } else if (resultCode == 1004) {
                // A 1004 result from any child screen closes this one and reports 1006 to the
                // screen that opened it.
                Intent intent = new Intent();
                setResult(1006, intent);
                finish();
            }

        }


    }


}
