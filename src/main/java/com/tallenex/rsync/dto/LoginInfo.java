/*
 * Holds the fields of a login reply: a result, a session key, a user, share and friend counts, and
 * a sex value, each with a getter and setter.
 */
package com.tallenex.rsync.dto;

import com.tallenex.rsync.model.User;

public class LoginInfo {
	/**
	 * Set to Version.VERSION when an instance is created, so every new reply reports the current
	 * API version unless setVersion replaces it.
	 */
	private String version = Version.VERSION;
	private APIResult result;
	private String skey;
	private User user;
	private int shareCount;
	private int friendCount;
	private int sex;

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public int getFriendCount() {
		return friendCount;
	}

	public void setFriendCount(int friendCount) {
		this.friendCount = friendCount;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public APIResult getResult() {
		return result;
	}

	public void setResult(APIResult result) {
		this.result = result;
	}

	public String getSkey() {
		return skey;
	}

	public void setSkey(String skey) {
		this.skey = skey;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
