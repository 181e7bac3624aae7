/*
 * Builds the city list for the city picker: four fixed hot cities with sort letter "#", followed
 * by every city parsed from the cities.json asset. Each parsed city takes its sort letter from the
 * first pinyin character in upper case, or "#" when that character is not A–Z. Hot cities keep "#"
 * so they group apart from the lettered sections.
 */
package com.bramevel.since.juka.view.cityselectview;

import android.content.Context;

import com.bramevel.since.juka.utils.AssertsUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityDataUtil {
    /**
     * 获得样本数据：热门城市加全部城市
     */
    public static List<CityEntity> getSampleContactList(Context mContext) {

        List<CityEntity> list = new ArrayList<>();

        // Order matters: hot cities come first, so they head the combined list.
        list.addAll(getHotCityList());
        list.addAll(getCityList(mContext));

        return list;
    }

    /*
    获取热门城市名字和城市码
     */
    public static List<CityEntity> getHotCityList() {
        List<CityEntity> hotCityList = new ArrayList<>();

        hotCityList.add(new CityEntity("北京市", "beijingshi", "010", "#"));
        hotCityList.add(new CityEntity("上海市", "shanghaishi", "021", "#"));
        hotCityList.add(new CityEntity("天津市", "tianjinshi", "022", "#"));
        hotCityList.add(new CityEntity("重庆市", "zhongqingshi", "023", "#"));

        return hotCityList;
    }


    /**
     * 获取全部城市名字和城市码
     */
    public static List<CityEntity> getCityList(Context context) {
        List<CityEntity> cityList=new ArrayList<>();

        try {
            // Any JSONException, including one from a missing key, ends the loop and returns only
            // the cities parsed so far, possibly none.
            JSONArray mJsonArray=new JSONArray(AssertsUtil.getFromAssets(context,"cities.json"));
            CityEntity mCityEntity;
            for(int i=0;i<mJsonArray.length();i++){
                mCityEntity= new CityEntity();

                JSONObject mJsonObject=mJsonArray.getJSONObject(i);
                String city=mJsonObject.getString("city");
                String code= mJsonObject.getString("code");
                String pinyin= mJsonObject.getString("pinyin");

                mCityEntity.setCity(city);
                mCityEntity.setPinyin(pinyin);
                mCityEntity.setCode(code);

                // Pinyin must be non-empty, since substring(0,1) throws on an empty string. For
                // example, "guangzhou" gives "G", while "1city" gives "1", which fails the match
                // and becomes "#".
                String sortString = pinyin.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    mCityEntity.setSortLetters(sortString.toUpperCase());
                } else {
                    mCityEntity.setSortLetters("#");
                }



                cityList.add(mCityEntity);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return cityList;
    }
}
