/*
 * Holds one account's profile, quota, sync timestamps and linked-login fields as public mutable
 * fields, and moves them between three forms: an Android Parcel, a DOM element and an XML string.
 * The static factory create reads a DOM element. createXMLString writes a fixed sequence of child
 * tags. writeToParcel and CREATOR pass a subset of fields across process or component boundaries.
 * Each conversion covers a different set of fields, so a value set in one form can be absent after
 * passing through another. No state is shared between calls, and no call order is required beyond
 * the parcel read order matching the write order.
 */
package com.tallenex.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Xml;

import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.Utils;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

/**
 * Fields are plain public members with no validation, so any caller can change them directly.
 * Fields that a conversion never touches keep the defaults set in their declarations or by the
 * empty constructor.
 */
@SuppressWarnings("deprecation")
public class User implements Parcelable{
	/**
	 * Written first to both the parcel and the XML output. getId returns its decimal string form.
	 */
	public int user_id;
	public String nick_name;
	public String user_email;
	public String login;
	/**
	 * The field name is used exactly as spelled here. It is filled from the "introduction" element
	 * and written back under that same tag.
	 */
	public String intoduction;
	public String password;
	public String picture;
	public int type; 
	/**
	 * create never reads this from the element; it always copies the static InfoConstants.userSex
	 * instead.
	 */
	public int sex;
	public String HZ_email;
	public String HZ_domain;
	/**
	 * All four of these dates are parcelled, parsed by create through Utils.parseDate, and written
	 * through Utils.formatter.
	 */
	public Date sign_up_time;
	public Date last_sign_in_time;
	public Date VIP_sign_up_time;
	public Date deactive_time;
	
	/**
	 * The field names are spelled as shown, but the XML tags read and written for them are
	 * "spaceQuota" and "spaceUsed".
	 */
	public int sapce_quota;
	public int sapce_used;
	public int sync_quota;
	public int sync_used;
	public int usage_period;
	
	public int bandwidth_limit;
	/**
	 * All five timestamps are parcelled, but create reads none of them, and createXMLString writes
	 * only last_sync_time.
	 */
	public Date last_sync_time;
	public Date last_note_sync_time;
	public Date last_cate_sync_time;
	public Date last_tag_sync_time;
	public Date last_atta_sync_time;
	
	/**
	 * Each login and password pair is parcelled and written to XML in the same sequence as its
	 * declaration.
	 */
	public String sina_login;
	public String sina_password;
	public String renren_login;
	public String renren_password;
	public String kaixin_login;
	public String kaixin_password;
	public String qq_login;
	public String qq_password;
	public String msn_login;
	public String msn_password;
	
	/**
	 * Only has_voice_count and has_encrypt_count go into the parcel, so the picture and attachment
	 * counts come back as 0 after unparcelling. All four are read by create and written to XML.
	 */
	public int has_voice_count;
	public int has_picture_count;
	public int has_encrypt_count;
	public int has_attachment_count;
	
	/**
	 * The social counters and flags below are filled only by create; they are neither parcelled
	 * nor serialized.
	 */
	public int fansCount;
	public int followCount;
	public int shareCount;
	/**
	 * Starts at 0 and is replaced by the parsed integer when an "isFriend" element is present.
	 */
	public int isFriend = 0;
	public boolean isFollowed = false;
	public int friendCount;
	public int publicCount;
	public int allUserShareCount;
	
	/**
	 * Parcelled as a boxed Long, which is why CREATOR casts it back to Long rather than Integer.
	 */
	public long default_category_id;
	/**
	 * These GPS and email flags are only written by createXMLString; create and the parcel methods
	 * never set them. The booleans are rendered as "true" or "false".
	 */
	public boolean show_gps;
	public String gps_x;
	public String gps_y;
	public boolean accept_email;
    public String active_gps_x;
    public String active_gps_y;
    /**
     * Defaults to -1 and is not touched by any conversion in this class.
     */
    public int uid = -1;

    /**
     * Stays null unless a caller assigns it; it is not parcelled or serialized.
     */
    public ArrayList<Note> noteList = null;

    /**
     * Starts as an empty string and is not touched by any conversion here.
     */
    public String skey = "";

	/**
	 * Leaves every field at its declared default; create and CREATOR both start from an instance
	 * built here.
	 */
	public User() {}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(this.user_id);
		dest.writeValue(this.intoduction);
		dest.writeValue(this.login);
		dest.writeValue(this.password);
		dest.writeValue(this.user_email);
		dest.writeValue(this.nick_name);
		dest.writeValue(this.picture);
		dest.writeValue(this.type);
		dest.writeValue(this.sex);
		dest.writeValue(this.HZ_email);
		dest.writeValue(this.HZ_domain);
		dest.writeValue(this.sign_up_time);
		dest.writeValue(this.last_sign_in_time);
		dest.writeValue(this.VIP_sign_up_time);
		dest.writeValue(this.deactive_time);
		dest.writeValue(this.last_sync_time);
		dest.writeValue(this.last_note_sync_time);
		dest.writeValue(this.last_cate_sync_time);
		dest.writeValue(this.last_tag_sync_time);
		dest.writeValue(this.last_atta_sync_time);
		dest.writeValue(this.sapce_quota);
		dest.writeValue(this.sapce_used);
		dest.writeValue(this.sync_quota);
		dest.writeValue(this.sync_used);
		dest.writeValue(this.usage_period);
		dest.writeValue(this.sina_login);
		dest.writeValue(this.sina_password);
		dest.writeValue(this.renren_login);
		dest.writeValue(this.renren_password);
		dest.writeValue(this.kaixin_login);
		dest.writeValue(this.kaixin_password);
		dest.writeValue(this.qq_login);
		dest.writeValue(this.qq_password);
		dest.writeValue(this.msn_login);
		dest.writeValue(this.msn_password);
		dest.writeValue(this.has_voice_count);
		dest.writeValue(this.has_encrypt_count);
		dest.writeValue(this.default_category_id);
	}

	/**
	 * Required by the Parcelable contract so the framework can rebuild instances; it must read
	 * fields in precisely the writeToParcel sequence.
	 */
	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		public User createFromParcel(Parcel in) {
			// readValue needs a class loader to resolve the type of each tagged value; this
			// class's own loader is used.
			ClassLoader loader = User.class.getClassLoader();
			User user = new User();
			// The primitive fields were written as non-null boxed values, so unboxing these casts
			// cannot hit null when the parcel came from writeToParcel. A parcel written in a
			// different sequence would instead fail with a ClassCastException.
			user.user_id = (Integer) in.readValue(loader);
			user.intoduction = (String) in.readValue(loader);
			user.login = (String) in.readValue(loader);
			user.password = (String) in.readValue(loader);
			user.user_email = (String) in.readValue(loader);
			user.nick_name = (String) in.readValue(loader);
			user.picture = (String) in.readValue(loader);
			user.type = (Integer) in.readValue(loader);
			user.sex = (Integer) in.readValue(loader);
			user.HZ_email = (String) in.readValue(loader);
			user.HZ_domain = (String) in.readValue(loader);
			user.sign_up_time = (Date) in.readValue(loader);
			user.last_sign_in_time = (Date) in.readValue(loader);
			user.VIP_sign_up_time = (Date) in.readValue(loader);
			user.deactive_time = (Date) in.readValue(loader);
			user.last_sync_time = (Date) in.readValue(loader);
			user.last_note_sync_time = (Date) in.readValue(loader);
			user.last_cate_sync_time = (Date) in.readValue(loader);
			user.last_tag_sync_time = (Date) in.readValue(loader);
			user.last_atta_sync_time = (Date) in.readValue(loader);
			user.sapce_quota = (Integer) in.readValue(loader);
			user.sapce_used = (Integer) in.readValue(loader);
			user.sync_quota = (Integer) in.readValue(loader);
			user.sync_used = (Integer) in.readValue(loader);
			user.usage_period = (Integer) in.readValue(loader);
			user.sina_login = (String) in.readValue(loader);
			user.sina_password = (String) in.readValue(loader);
			user.renren_login = (String) in.readValue(loader);
			user.renren_password = (String) in.readValue(loader);
			user.kaixin_login = (String) in.readValue(loader);
			user.kaixin_password = (String) in.readValue(loader);
			user.qq_login = (String) in.readValue(loader);
			user.qq_password = (String) in.readValue(loader);
			user.msn_login = (String) in.readValue(loader);
			user.msn_password = (String) in.readValue(loader);
			user.has_voice_count = (Integer) in.readValue(loader);
			user.has_encrypt_count = (Integer) in.readValue(loader);
			// The value was written from a long field, so it comes back as a Long; casting it to
			// Integer would throw.
			user.default_category_id = (Long) in.readValue(loader);
			return user;
		}

		// Part of the Creator contract; the slots start out null.
		public User[] newArray(int size) {
			return new User[size];
		}
	};

	/**
	 * getElementsByTagName searches every descendant, not just direct children, so item(0) is the
	 * first match in document order, even inside a nested element. item(0) returns null when the
	 * tag is absent, which is what each null check guards. Any field whose tag is missing keeps
	 * its constructor default.
	 */
	public static User create(Element userinfo) {
		User user = new User();
		Element userId = (Element)userinfo.getElementsByTagName("userId").item(0);
		// Integer.parseInt accepts no surrounding whitespace or empty text. For example, "12"
		// parses, but " 12" or "" throws NumberFormatException, which is not caught here and ends
		// the whole create call. The same holds for every numeric field below.
		if (userId != null)
			user.user_id = Integer.parseInt(userId.getTextContent());
		
		Element userIntro = (Element)userinfo.getElementsByTagName("introduction").item(0);
		if(userIntro != null)
			user.intoduction = userIntro.getTextContent();
		
		Element login = (Element)userinfo.getElementsByTagName("login").item(0);
		if(login != null)
			user.login = login.getTextContent();
		
		Element password = (Element)userinfo.getElementsByTagName("password").item(0);
		if(password != null)
			user.password = password.getTextContent();
		
		Element userEmail = (Element)userinfo.getElementsByTagName("userEmail").item(0);
		if(userEmail != null)
			user.user_email = userEmail.getTextContent();
		Element userNickName = (Element)userinfo.getElementsByTagName("nickName").item(0);
		if(userNickName != null)
			user.nick_name = userNickName.getTextContent();
		
		// This is the only field given a fallback when its element is missing: the literal
		// "default". It is not null.
		Element userPicture = (Element)userinfo.getElementsByTagName("picture").item(0);
		if(userPicture != null)
			user.picture = userPicture.getTextContent();
		else
		    user.picture = "default";
		
		Element userType = (Element)userinfo.getElementsByTagName("type").item(0);
		if(userType != null)
			user.type = Integer.parseInt(userType.getTextContent());
		Element isFriend = (Element)userinfo.getElementsByTagName("isFriend").item(0);
		if(isFriend != null)
			user.isFriend = Integer.parseInt(isFriend.getTextContent());
		
		// The sex value comes from a shared static rather than from userinfo, so every user built
		// here gets the same value.
		user.sex = InfoConstants.userSex;
		
		Element hzEmail = (Element)userinfo.getElementsByTagName("hzEmail").item(0);
		if(hzEmail != null)
			user.HZ_email = hzEmail.getTextContent();
		
		Element hzDomain = (Element)userinfo.getElementsByTagName("hzDomain").item(0);
		if(hzDomain != null)
			user.HZ_domain = hzDomain.getTextContent();
		
		// Date text is handed to Utils.parseDate unchanged, and its handling of bad text decides
		// what ends up in the field.
		Element singUpTime = (Element)userinfo.getElementsByTagName("signUpTime").item(0);
		if(singUpTime != null)
			user.sign_up_time = Utils.parseDate(singUpTime.getTextContent());
		
		Element lastSignInTime = (Element)userinfo.getElementsByTagName("lastSignInTime").item(0);
		if(lastSignInTime != null)
			user.last_sign_in_time = Utils.parseDate(lastSignInTime.getTextContent());
		
		Element vipSignUpTime = (Element)userinfo.getElementsByTagName("vipSignUpTime").item(0);
		if(vipSignUpTime != null)
			user.VIP_sign_up_time = Utils.parseDate(vipSignUpTime.getTextContent());
		
		Element deactiveTime = (Element)userinfo.getElementsByTagName("deactiveTime").item(0);
		if(deactiveTime != null)
			user.deactive_time = Utils.parseDate(deactiveTime.getTextContent());
		
		Element spaceQuota = (Element)userinfo.getElementsByTagName("spaceQuota").item(0);
		if(spaceQuota != null)
			user.sapce_quota = Integer.parseInt(spaceQuota.getTextContent());
		
		Element spaceUsed = (Element)userinfo.getElementsByTagName("spaceUsed").item(0);
		if(spaceUsed != null)
			user.sapce_used = Integer.parseInt(spaceUsed.getTextContent());

		Element syncQuota = (Element)userinfo.getElementsByTagName("syncQuota").item(0);
		if(syncQuota != null)
			user.sync_quota = Integer.parseInt(syncQuota.getTextContent());
		
		Element syncUsed = (Element)userinfo.getElementsByTagName("syncUsed").item(0);
		if(syncUsed != null)
			user.sync_used = Integer.parseInt(syncUsed.getTextContent());
		
		Element usagePeriod = (Element)userinfo.getElementsByTagName("usagePeriod").item(0);
		if(usagePeriod != null)
			user.usage_period = Integer.parseInt(usagePeriod.getTextContent());
		
		Element sinaLogin = (Element)userinfo.getElementsByTagName("sinaLogin").item(0);
		if(sinaLogin != null)
			user.sina_login = sinaLogin.getTextContent();
		
		Element renrenLogin = (Element)userinfo.getElementsByTagName("renrenLogin").item(0);
		if(renrenLogin != null)
			user.renren_login = renrenLogin.getTextContent();
		
		Element renrenPassword = (Element)userinfo.getElementsByTagName("renrenPassword").item(0);
		if(renrenPassword != null)
			user.renren_password = renrenPassword.getTextContent();
		
		Element kaixinLogin = (Element)userinfo.getElementsByTagName("kaixinLogin").item(0);
		if(kaixinLogin != null)
			user.kaixin_login = kaixinLogin.getTextContent();
		
		Element kaixinPassword = (Element)userinfo.getElementsByTagName("kaixinPassword").item(0);
		if(kaixinPassword != null)
			user.kaixin_password = kaixinPassword.getTextContent();
		
		Element qqLogin = (Element)userinfo.getElementsByTagName("qqLogin").item(0);
		if(qqLogin != null)
			user.qq_login = qqLogin.getTextContent();
		
		Element qqPassword = (Element)userinfo.getElementsByTagName("qqPassword").item(0);
		if(qqPassword != null)
			user.qq_password = qqPassword.getTextContent();
		
		Element msnLogin = (Element)userinfo.getElementsByTagName("msnLogin").item(0);
		if(msnLogin != null)
			user.msn_login = msnLogin.getTextContent();
		
		Element msnPassword = (Element)userinfo.getElementsByTagName("msnPassword").item(0);
		if(msnPassword != null)
			user.msn_password = msnPassword.getTextContent();
		
		Element hasVoiceCount = (Element)userinfo.getElementsByTagName("hasVoiceCount").item(0);
		if(hasVoiceCount != null)
			user.has_voice_count = Integer.parseInt(hasVoiceCount.getTextContent());
		
		Element hasPictureCount = (Element)userinfo.getElementsByTagName("hasPictureCount").item(0);
		if(hasPictureCount != null)
			user.has_picture_count = Integer.parseInt(hasPictureCount.getTextContent());
		
		Element hasEncryptCount = (Element)userinfo.getElementsByTagName("hasEncryptCount").item(0);
		if(hasEncryptCount != null)
			user.has_encrypt_count = Integer.parseInt(hasEncryptCount.getTextContent());
		
		Element hasAttachmentCount = (Element)userinfo.getElementsByTagName("hasAttachmentCount").item(0);
		if(hasAttachmentCount != null)
			user.has_attachment_count = Integer.parseInt(hasAttachmentCount.getTextContent());

		Element userFansCount = (Element)userinfo.getElementsByTagName("fansCount").item(0);
		if(userFansCount != null)
			user.fansCount = Integer.parseInt(userFansCount.getTextContent());
		
		Element userFollowCount = (Element)userinfo.getElementsByTagName("followCount").item(0);
		if(userFollowCount != null)
			user.followCount = Integer.parseInt(userFollowCount.getTextContent());
		
		Element userShareCount = (Element)userinfo.getElementsByTagName("shareCount").item(0);
		if(userShareCount != null)
			user.shareCount = Integer.parseInt(userShareCount.getTextContent());
		
		// Boolean.parseBoolean returns true only for "true", ignoring case. For example, "TRUE"
		// gives true, while "1" or "yes" gives false, and it never throws.
		Element isFollowed = (Element)userinfo.getElementsByTagName("isFollowed").item(0);
		if(isFollowed != null)
			user.isFollowed = Boolean.parseBoolean(isFollowed.getTextContent());
		
		Element friendCount = (Element)userinfo.getElementsByTagName("friendCount").item(0);
		if(friendCount != null)
			user.friendCount = Integer.parseInt(friendCount.getTextContent());
		
		Element publicCount = (Element)userinfo.getElementsByTagName("publicCount").item(0);
		if(publicCount != null)
			user.publicCount = Integer.parseInt(publicCount.getTextContent());
		
		Element allUserShareCount = (Element)userinfo.getElementsByTagName("allUserShareCount").item(0);
		if(allUserShareCount != null)
			user.allUserShareCount = Integer.parseInt(allUserShareCount.getTextContent());
		
		// This is parsed as a long, so values beyond the int range, such as 3000000000, are
		// accepted here.
		Element defaultCategoryId = (Element)userinfo.getElementsByTagName("defaultCategoryId").item(0);
		if(defaultCategoryId != null)
			user.default_category_id = Long.parseLong(defaultCategoryId.getTextContent());
		
		
		// The result is always a new instance; callers own it, and no reference to it is kept
		// here.
		return user;
	}
	/**
	 * Converts the numeric id to text. For example, a user_id of 42 returns "42", and an untouched
	 * user returns "0".
	 */
	public String getId() {
		return String.valueOf(user_id);
	}
	
	/**
	 * Builds a <user> element whose children appear in a fixed sequence. Ints and booleans go
	 * through String.valueOf, strings through Utils.safeString, and dates through Utils.formatter.
	 */
	public static String createXMLString(User user){
		// A fresh serializer is created on every call, so concurrent calls do not share writer
		// state.
		XmlSerializer xmlSerializer = Xml.newSerializer();  
		String returnStr = null;
		StringWriter writer = null;
		try {
			writer = new StringWriter();
			// startDocument is never called, so the output begins directly with <user> and carries
			// no XML declaration.
			xmlSerializer.setOutput(writer);  
			// An empty namespace string writes tags without a prefix or namespace.
			xmlSerializer.startTag("", "user");
			xmlSerializer.startTag("", "userId");
			xmlSerializer.text(String.valueOf(user.user_id));
			xmlSerializer.endTag("", "userId");
			
			xmlSerializer.startTag("", "introduction");
			xmlSerializer.text(Utils.safeString(user.intoduction));
			xmlSerializer.endTag("", "introduction");
			
			xmlSerializer.startTag("", "login");
			xmlSerializer.text(Utils.safeString(user.login));
			xmlSerializer.endTag("", "login");
			
			xmlSerializer.startTag("", "password");
			xmlSerializer.text(Utils.safeString(user.password));
			xmlSerializer.endTag("", "password");
			
			xmlSerializer.startTag("", "userEmail");
			xmlSerializer.text(Utils.safeString(user.user_email));
			xmlSerializer.endTag("", "userEmail");
			
			xmlSerializer.startTag("", "nickname");
			xmlSerializer.text(Utils.safeString(user.nick_name));
			xmlSerializer.endTag("", "nickname");
			
			xmlSerializer.startTag("", "picture");
			xmlSerializer.text(Utils.safeString(user.picture));
			xmlSerializer.endTag("", "picture");
			
			xmlSerializer.startTag("", "type");
			xmlSerializer.text(String.valueOf(user.type));
			xmlSerializer.endTag("", "type");
			
			xmlSerializer.startTag("", "HZEmail");
			xmlSerializer.text(Utils.safeString(user.HZ_email));
			xmlSerializer.endTag("", "HZEmail");
			
			xmlSerializer.startTag("", "HZDomain");
			xmlSerializer.text(Utils.safeString(user.HZ_domain));
			xmlSerializer.endTag("", "HZDomain");
			
			// The tag names here are emitted exactly as spelled, including "sygnUpTime" and
			// "lastSygnInTime".
			xmlSerializer.startTag("", "sygnUpTime");
			xmlSerializer.text(Utils.formatter(user.sign_up_time));
			xmlSerializer.endTag("", "sygnUpTime");
			
			xmlSerializer.startTag("", "lastSygnInTime");
			xmlSerializer.text(Utils.formatter(user.last_sign_in_time));
			xmlSerializer.endTag("", "lastSygnInTime");
			
			xmlSerializer.startTag("", "VIPSignUpTime");
			xmlSerializer.text(Utils.formatter(user.VIP_sign_up_time));
			xmlSerializer.endTag("", "VIPSignUpTime");
			
			xmlSerializer.startTag("", "deactiveTime");
			xmlSerializer.text(Utils.formatter(user.deactive_time));
			xmlSerializer.endTag("", "deactiveTime");
			
			// This is the only one of the five sync timestamps that is written out.
			xmlSerializer.startTag("", "lastSyncTime");
			xmlSerializer.text(Utils.formatter(user.last_sync_time));
			xmlSerializer.endTag("", "lastSyncTime");
			
			xmlSerializer.startTag("", "spaceQuota");
			xmlSerializer.text(String.valueOf(user.sapce_quota));
			xmlSerializer.endTag("", "spaceQuota");
			
			xmlSerializer.startTag("", "spaceUsed");
			xmlSerializer.text(String.valueOf(user.sapce_used));
			xmlSerializer.endTag("", "spaceUsed");
			
			xmlSerializer.startTag("", "syncQuota");
			xmlSerializer.text(String.valueOf(user.sync_quota));
			xmlSerializer.endTag("", "syncQuota");
			
			xmlSerializer.startTag("", "syncUsed");
			xmlSerializer.text(String.valueOf(user.sync_used));
			xmlSerializer.endTag("", "syncUsed");
			
			xmlSerializer.startTag("", "usagePeriod");
			xmlSerializer.text(String.valueOf(user.usage_period));
			xmlSerializer.endTag("", "usagePeriod");
			
			xmlSerializer.startTag("", "sinaLogin");
			xmlSerializer.text(Utils.safeString(user.sina_login));
			xmlSerializer.endTag("", "sinaLogin");
			
			xmlSerializer.startTag("", "sinaPassword");
			xmlSerializer.text(Utils.safeString(user.sina_password));
			xmlSerializer.endTag("", "sinaPassword");
			
			xmlSerializer.startTag("", "renrenLogin");
			xmlSerializer.text(Utils.safeString(user.renren_login));
			xmlSerializer.endTag("", "renrenLogin");
			
			xmlSerializer.startTag("", "renrenPassword");
			xmlSerializer.text(Utils.safeString(user.renren_password));
			xmlSerializer.endTag("", "renrenPassword");
			
			xmlSerializer.startTag("", "kaixinLogin");
			xmlSerializer.text(Utils.safeString(user.kaixin_login));
			xmlSerializer.endTag("", "kaixinLogin");
			
			xmlSerializer.startTag("", "kaixinPassword");
			xmlSerializer.text(Utils.safeString(user.kaixin_password));
			xmlSerializer.endTag("", "kaixinPassword");
			
			xmlSerializer.startTag("", "qqLogin");
			xmlSerializer.text(Utils.safeString(user.qq_login));
			xmlSerializer.endTag("", "qqLogin");
			
			xmlSerializer.startTag("", "qqPassword");
			xmlSerializer.text(Utils.safeString(user.qq_password));
			xmlSerializer.endTag("", "qqPassword");
			
			xmlSerializer.startTag("", "msnLogin");
			xmlSerializer.text(Utils.safeString(user.msn_login));
			xmlSerializer.endTag("", "msnLogin");
			
			xmlSerializer.startTag("", "msnPassword");
			xmlSerializer.text(Utils.safeString(user.msn_password));
			xmlSerializer.endTag("", "msnPassword");
			
			xmlSerializer.startTag("", "hasVoiceCount");
			xmlSerializer.text(String.valueOf(user.has_voice_count));
			xmlSerializer.endTag("", "hasVoiceCount");
			
			xmlSerializer.startTag("", "hasPictureCount");
			xmlSerializer.text(String.valueOf(user.has_picture_count));
			xmlSerializer.endTag("", "hasPictureCount");
			
			xmlSerializer.startTag("", "hasEncryptCount");
			xmlSerializer.text(String.valueOf(user.has_encrypt_count));
			xmlSerializer.endTag("", "hasEncryptCount");
			
			xmlSerializer.startTag("", "hasAttachmentCount");
			xmlSerializer.text(String.valueOf(user.has_attachment_count));
			xmlSerializer.endTag("", "hasAttachmentCount");
			
			xmlSerializer.startTag("", "defaultCategoryId");
			xmlSerializer.text(String.valueOf(user.default_category_id));
			xmlSerializer.endTag("", "defaultCategoryId");
			
			// The booleans become "true" or "false", which Boolean.parseBoolean reads back
			// correctly.
			xmlSerializer.startTag("", "showGps");
			xmlSerializer.text(String.valueOf(user.show_gps));
			xmlSerializer.endTag("", "showGps");
			
			xmlSerializer.startTag("", "gpsX");
			xmlSerializer.text(Utils.safeString(user.gps_x));
			xmlSerializer.endTag("", "gpsX");
			
			xmlSerializer.startTag("", "gpsY");
			xmlSerializer.text(Utils.safeString(user.gps_y));
			xmlSerializer.endTag("", "gpsY");
			
			xmlSerializer.startTag("", "acceptEmail");
			xmlSerializer.text(String.valueOf(user.accept_email));
			xmlSerializer.endTag("", "acceptEmail");
			
            // Unlike the camel-case tags above, these two use underscores, matching the field
            // names.
            xmlSerializer.startTag("", "active_gps_x");
            xmlSerializer.text(Utils.safeString(user.active_gps_x));
            xmlSerializer.endTag("", "active_gps_x");

            xmlSerializer.startTag("", "active_gps_y");
            xmlSerializer.text(Utils.safeString(user.active_gps_y));
            xmlSerializer.endTag("", "active_gps_y");
			
			// flush pushes any buffered output into the StringWriter, so writer.toString() sees
			// the complete document.
			xmlSerializer.endTag("", "user");
			xmlSerializer.flush();
        } catch (IllegalArgumentException e) {  
            e.printStackTrace();  
        } catch (IllegalStateException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
		try {
			// This encodes with the platform default charset and decodes as UTF-8; where the
			// default is UTF-8, as on Android, the string comes back unchanged.
			returnStr = new String(writer.toString().getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Java always supports UTF-8, so the decode above does not throw, and the result is
		// non-null even after a serializer failure.
		return returnStr;
	}
}
