/* Stand-in for Umeng feedback UserInfo (the SDK is not served by any registry): the user's
 * contact entries sent along with feedback (e.g. "plain" -> mobile number). */
package com.umeng.fb.model;

import java.util.Map;

public class UserInfo {

	private Map<String, String> contact;

	public Map<String, String> getContact() {
		return contact;
	}

	public void setContact(Map<String, String> contact) {
		this.contact = contact;
	}
}
