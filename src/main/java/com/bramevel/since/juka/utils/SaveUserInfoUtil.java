/*
 * Stores the logged-in session and each user's Alipay account list as JSON strings in two private
 * SharedPreferences files, "applicationinfo" and "aliaccount". saveApplicationInfo writes four
 * keys. getApplicationInfo reads them back with defaults, and restoreApplicationInfo copies that
 * result into MyApplication's static fields. Account lists are stored under the userId string
 * itself as the key. savaAliAccount reads the current list and appends one entry, while
 * updateAliAccount overwrites the whole list. All writes use apply(), which updates the in-memory
 * preferences at once and persists to disk in the background without reporting failure.
 */
package com.bramevel.since.juka.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bramevel.since.juka.application.AppliCationEntity;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.login.entity.UserInfo;
import com.bramevel.since.juka.my.entity.AliPayEntity;
import com.bramevel.since.juka.view.cityselectview.CityEntity;

import java.util.ArrayList;
import java.util.List;

public class SaveUserInfoUtil {


    public static void saveApplicationInfo(Context mContext, UserInfo userInfo, String verify, CityEntity city, String likeCount) {


        SharedPreferences sp = mContext.getSharedPreferences("applicationinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        Gson gson = new Gson();
        String userString = gson.toJson(userInfo);

        String cityString = gson.toJson(city);


        MyLogUtil.getInstance("saveUserInfo").print("----saveApplicationInfo---userString------" + userString);
        // The verify value is masked as "***" when non-empty, so only whether it is set reaches
        // the log.
        MyLogUtil.getInstance("saveUserInfo").print("----saveApplicationInfo---verify------" + (TextUtils.isEmpty(verify) ? "" : "***"));
        MyLogUtil.getInstance("saveUserInfo").print("----saveApplicationInfo---cityString------" + cityString);
        MyLogUtil.getInstance("saveUserInfo").print("----saveApplicationInfo---likeCount------" + likeCount);

        editor.putString("userInfo", userString);
        editor.putString("verify", verify);
        editor.putString("cityEntity", cityString);
        editor.putString("likeCount", likeCount);

        // Nothing is written until apply() runs; the four puts land together as one edit.
        editor.apply();


    }

    //提取缓存的用户信息
    public static void restoreApplicationInfo(Context mContext) {
        AppliCationEntity entity = getApplicationInfo(mContext);
        MyApplication.userInfo = entity.getUserInfo();
        MyApplication.verify = entity.getVerify();
        MyApplication.mCity = entity.getmCity();
        MyApplication.mLikeCount = entity.getmLikeCount();

    }

    public static AppliCationEntity getApplicationInfo(Context mContext) {

        AppliCationEntity entity = new AppliCationEntity();

        SharedPreferences sp = mContext.getSharedPreferences("applicationinfo", Context.MODE_PRIVATE);


        // An absent key yields an empty string, which is then handed to JsonUtil.toEntity like any
        // stored JSON.
        String userinfoString = sp.getString("userInfo", "");
        String cityentityString = sp.getString("cityEntity", "");
        String verifyString = sp.getString("verify", "");
        // likeCount defaults to "0" rather than empty, so a fresh install reports a zero count
        // string.
        String likecountString = sp.getString("likeCount", "0");


        entity.setUserInfo(JsonUtil.toEntity(userinfoString, UserInfo.class));

        entity.setVerify(verifyString);

        entity.setmCity(JsonUtil.toEntity(cityentityString, CityEntity.class));

        entity.setmLikeCount(likecountString);


        MyLogUtil.getInstance("saveUserInfo").print("----getApplicationInfo---userinfoString------" + userinfoString);
        MyLogUtil.getInstance("saveUserInfo").print("----getApplicationInfo---verifyString------" + (TextUtils.isEmpty(verifyString) ? "" : "***"));
        MyLogUtil.getInstance("saveUserInfo").print("----getApplicationInfo---cityentityString------" + cityentityString);
        MyLogUtil.getInstance("saveUserInfo").print("----getApplicationInfo---likecountString------" + likecountString);

        return entity;


    }


    public static void savaAliAccount(Context mContext, AliPayEntity aliPayEntity, String userId) {

        SharedPreferences sp = mContext.getSharedPreferences("aliaccount", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();

        // The existing list is read first so the new entry is appended; there is no duplicate
        // check, so saving the same account twice stores it twice.
        ArrayList<AliPayEntity> list=getAliAccountList(mContext, userId);

        MyLogUtil.getInstance("PayExerciseDebug").print("--------list----1----"+list);



        list.add(aliPayEntity);

        MyLogUtil.getInstance("PayExerciseDebug").print("--------list----2----"+list);

        Gson gson = new Gson();

        String originJSON = gson.toJson(list);


        // The userId is the preference key, giving each user one JSON array inside the
        // "aliaccount" file.
        editor.putString(userId, originJSON);

        editor.apply();


    }

    public static void updateAliAccount(Context mContext, ArrayList<AliPayEntity> list, String userId) {

        SharedPreferences sp = mContext.getSharedPreferences("aliaccount", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();

        ArrayList<AliPayEntity> tempList=new ArrayList<>();
        MyLogUtil.getInstance("PayExerciseDebug").print("--------list----1----"+tempList);

        // A null or empty list leaves tempList empty, so "[]" is stored, which clears the user's
        // accounts while keeping the key.
        if(list!=null&&list.size()>0)
        tempList.addAll(list);

        MyLogUtil.getInstance("PayExerciseDebug").print("--------list----2----"+tempList);


        Gson gson = new Gson();

        String originJSON = gson.toJson(tempList);


        editor.putString(userId, originJSON);

        editor.apply();


    }

    public static ArrayList<AliPayEntity> getAliAccountList(Context mContext, String userId) {

        SharedPreferences sp = mContext.getSharedPreferences("aliaccount", Context.MODE_PRIVATE);

        ArrayList<AliPayEntity> list = new ArrayList<>();

        list.clear();

        // A missing key skips parsing, and a null parse result is skipped as well, so callers
        // always get a non-null list that is possibly empty.
        if (sp.contains(userId)) {


            ArrayList<AliPayEntity> entityList = JsonUtil.toArrayList(sp.getString(userId, ""), new TypeToken<List<AliPayEntity>>() {
            });

            if (entityList != null) {
                list.addAll(entityList);
            }

        }

        return list;

    }


}
