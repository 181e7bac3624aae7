/*
 * Plain holder for one session's signed-in user, verify string, selected city and like count, the
 * same four values that MyApplication keeps in statics. Every field starts null and changes only
 * through its setter.
 */
package com.bramevel.since.juka.application;

import com.bramevel.since.juka.login.entity.UserInfo;
import com.bramevel.since.juka.view.cityselectview.CityEntity;

/**
 * The session values kept in the "applicationinfo" preferences (see SaveUserInfoUtil).
 */
public class AppliCationEntity {

	private UserInfo userInfo;
	private String verify;
	private CityEntity mCity;
	private String mLikeCount;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public String getVerify() {
		return verify;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}

	public CityEntity getmCity() {
		return mCity;
	}

	public void setmCity(CityEntity mCity) {
		this.mCity = mCity;
	}

	public String getmLikeCount() {
		return mLikeCount;
	}

	public void setmLikeCount(String mLikeCount) {
		this.mLikeCount = mLikeCount;
	}
}
