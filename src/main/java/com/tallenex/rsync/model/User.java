/*
 * Mutable record of one user account: identity and login fields, profile text and picture,
 * sign-up, sign-in, deactivation and sync times, quota counters, several paired login and password
 * fields, per-feature note counts, a default category id and GPS settings. Every field is a boxed
 * or reference type that starts as null, and the accessors copy nothing and check nothing, so
 * values come back exactly as they were set.
 */
package com.tallenex.rsync.model;

import java.util.Date;

public class User {

	private Integer userId;
	private String introduction;
	private String login;
	/**
	 * password is held as a plain String and returned unchanged by getPassword; nothing in this
	 * class hashes, masks or clears it.
	 */
	private String password;
	private String userEmail;
	private String nickName;
	private String picture;
	/**
	 * type is an Integer with no named values in this class; the class gives no meaning to
	 * particular values.
	 */
	private Integer type;
	/**
	 * hzEmail and hzDomain are separate from userEmail; nothing here derives one from another.
	 */
	private String hzEmail;
	private String hzDomain;
	/**
	 * The Date fields store the passed object itself, so mutating a Date after calling a setter
	 * also changes the user's stored value.
	 */
	private Date signUpTime;
	private Date lastSignInTime;
	private Date vipSignUpTime;
	private Date deactiveTime;
	private Date lastSyncTime;
	/**
	 * spaceQuota with spaceUsed and syncQuota with syncUsed are independent Integers; no setter
	 * compares them, so used can exceed quota, and comparing two of them with == compares object
	 * identity, which only matches reliably for values in the cached range -128 to 127.
	 */
	private Integer spaceQuota;
	private Integer spaceUsed;
	private Integer syncQuota;
	private Integer syncUsed;
	private Integer usagePeriod;
	/**
	 * Each *Login field pairs with the *Password field after it, but the class keeps no rule that
	 * both are set together, so one can be null while the other is not.
	 */
	private String sinaLogin;
	private String sinaPassword;
	private String renrenLogin;
	private String renrenPassword;
	private String kaixinLogin;
	private String kaixinPassword;
	private String qqLogin;
	private String qqPassword;
	private String msnLogin;
	private String msnPassword;
	/**
	 * The has*Count fields are stored counts only; nothing here recomputes them from notes, so
	 * they hold whatever the last setter call gave.
	 */
	private Integer hasVoiceCount;
	private Integer hasEncryptCount;
	private Integer hasAttachmentCount;
	private Integer hasPictureCount;
	/**
	 * defaultCategoryId is a Long, the same type as Category.catId; nothing checks that the id
	 * refers to an existing category.
	 */
	private Long defaultCategoryId;
	/**
	 * showGps and acceptEmail are Boolean objects, so an unset value is null and unboxing it in a
	 * condition throws NullPointerException.
	 */
	private Boolean showGps;
	private Boolean acceptEmail;
	/**
	 * gpsX and gpsY are Strings like Note.createGpsX and createGpsY, so numeric use needs parsing.
	 */
	private String gpsX;
	private String gpsY;

	public Integer getUserId() {
		return userId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public String getLogin() {
		return login;
	}
	public void setLogin(String login) {
		this.login = login;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getUserEmail() {
		return userEmail;
	}
	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public String getHzEmail() {
		return hzEmail;
	}
	public void setHzEmail(String hzEmail) {
		this.hzEmail = hzEmail;
	}
	public String getHzDomain() {
		return hzDomain;
	}
	public void setHzDomain(String hzDomain) {
		this.hzDomain = hzDomain;
	}
	public Date getSignUpTime() {
		return signUpTime;
	}
	public void setSignUpTime(Date signUpTime) {
		this.signUpTime = signUpTime;
	}
	public Date getLastSignInTime() {
		return lastSignInTime;
	}
	public void setLastSignInTime(Date lastSignInTime) {
		this.lastSignInTime = lastSignInTime;
	}
	public Date getVipSignUpTime() {
		return vipSignUpTime;
	}
	public void setVipSignUpTime(Date vipSignUpTime) {
		this.vipSignUpTime = vipSignUpTime;
	}
	public Date getDeactiveTime() {
		return deactiveTime;
	}
	public void setDeactiveTime(Date deactiveTime) {
		this.deactiveTime = deactiveTime;
	}
	public Date getLastSyncTime() {
		return lastSyncTime;
	}
	public void setLastSyncTime(Date lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}
	public Integer getSpaceQuota() {
		return spaceQuota;
	}
	public void setSpaceQuota(Integer spaceQuota) {
		this.spaceQuota = spaceQuota;
	}
	public Integer getSpaceUsed() {
		return spaceUsed;
	}
	public void setSpaceUsed(Integer spaceUsed) {
		this.spaceUsed = spaceUsed;
	}
	public Integer getSyncQuota() {
		return syncQuota;
	}
	public void setSyncQuota(Integer syncQuota) {
		this.syncQuota = syncQuota;
	}
	public Integer getSyncUsed() {
		return syncUsed;
	}
	public void setSyncUsed(Integer syncUsed) {
		this.syncUsed = syncUsed;
	}
	public Integer getUsagePeriod() {
		return usagePeriod;
	}
	public void setUsagePeriod(Integer usagePeriod) {
		this.usagePeriod = usagePeriod;
	}
	public String getSinaLogin() {
		return sinaLogin;
	}
	public void setSinaLogin(String sinaLogin) {
		this.sinaLogin = sinaLogin;
	}
	public String getSinaPassword() {
		return sinaPassword;
	}
	public void setSinaPassword(String sinaPassword) {
		this.sinaPassword = sinaPassword;
	}
	public String getRenrenLogin() {
		return renrenLogin;
	}
	public void setRenrenLogin(String renrenLogin) {
		this.renrenLogin = renrenLogin;
	}
	public String getRenrenPassword() {
		return renrenPassword;
	}
	public void setRenrenPassword(String renrenPassword) {
		this.renrenPassword = renrenPassword;
	}
	public String getKaixinLogin() {
		return kaixinLogin;
	}
	public void setKaixinLogin(String kaixinLogin) {
		this.kaixinLogin = kaixinLogin;
	}
	public String getKaixinPassword() {
		return kaixinPassword;
	}
	public void setKaixinPassword(String kaixinPassword) {
		this.kaixinPassword = kaixinPassword;
	}
	public String getQqLogin() {
		return qqLogin;
	}
	public void setQqLogin(String qqLogin) {
		this.qqLogin = qqLogin;
	}
	public String getQqPassword() {
		return qqPassword;
	}
	public void setQqPassword(String qqPassword) {
		this.qqPassword = qqPassword;
	}
	public String getMsnLogin() {
		return msnLogin;
	}
	public void setMsnLogin(String msnLogin) {
		this.msnLogin = msnLogin;
	}
	public String getMsnPassword() {
		return msnPassword;
	}
	public void setMsnPassword(String msnPassword) {
		this.msnPassword = msnPassword;
	}
	public Integer getHasVoiceCount() {
		return hasVoiceCount;
	}
	public void setHasVoiceCount(Integer hasVoiceCount) {
		this.hasVoiceCount = hasVoiceCount;
	}
	public Integer getHasEncryptCount() {
		return hasEncryptCount;
	}
	public void setHasEncryptCount(Integer hasEncryptCount) {
		this.hasEncryptCount = hasEncryptCount;
	}
	public Integer getHasAttachmentCount() {
		return hasAttachmentCount;
	}
	public void setHasAttachmentCount(Integer hasAttachmentCount) {
		this.hasAttachmentCount = hasAttachmentCount;
	}
	public Integer getHasPictureCount() {
		return hasPictureCount;
	}
	public void setHasPictureCount(Integer hasPictureCount) {
		this.hasPictureCount = hasPictureCount;
	}
	public Long getDefaultCategoryId() {
		return defaultCategoryId;
	}
	public void setDefaultCategoryId(Long defaultCategoryId) {
		this.defaultCategoryId = defaultCategoryId;
	}
	public Boolean getShowGps() {
		return showGps;
	}
	public void setShowGps(Boolean showGps) {
		this.showGps = showGps;
	}
	public Boolean getAcceptEmail() {
		return acceptEmail;
	}
	public void setAcceptEmail(Boolean acceptEmail) {
		this.acceptEmail = acceptEmail;
	}
	public String getGpsX() {
		return gpsX;
	}
	public void setGpsX(String gpsX) {
		this.gpsX = gpsX;
	}
	public String getGpsY() {
		return gpsY;
	}
	public void setGpsY(String gpsY) {
		this.gpsY = gpsY;
	}
}
