/*
 * Serializes a User plus an integer sex value into an XML string using the platform XmlPull
 * serializer. The one-argument createXMLString opens the document and the userDTO root, then opens
 * a user element. It hands the same serializer to the two-argument overload, which writes one
 * child element per User field. Control then returns to close user, append sex and close the root.
 * The overload writes child elements only, so it must be called between an open user tag and its
 * end tag. Serializer errors are printed and swallowed, not thrown.
 */
package com.tallenex.data;

import android.util.Xml;

import com.tallenex.utils.Utils;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class UserDTO {
	/**
	 * Both fields are read only by the static createXMLString; this class has no accessors for
	 * them.
	 */
	private User user;
	private int sex;
	
	/**
	 * Leaves user null; passing such an instance to createXMLString ends in a NullPointerException
	 * inside the overload, which none of its catch blocks handle.
	 */
	public UserDTO(){
		
	}
	
	public UserDTO(User user, int sex){
		this.user = user;
		this.sex = sex;
	}
	
	/**
	 * dto must be non-null. The result has the shape userDTO > user > field elements, followed by
	 * a sex element; for example, sex 1 is written as a sex element with text 1.
	 */
	public static String createXMLString(UserDTO dto){
		StringWriter writer = null;
		try {
			XmlSerializer serializer = Xml.newSerializer();
			writer = new StringWriter();
			serializer.setOutput(writer);
			// Emits an XML declaration with UTF-8 encoding and standalone set to yes.
			serializer.startDocument("UTF-8",true);

			// Every tag uses the empty namespace, so no prefixes or xmlns attributes are written.
			serializer.startTag("", "userDTO");
			serializer.startTag("", "user");
			// The return value is ignored because the overload writes straight into this
			// serializer, which is why the user start tag is opened just before and closed just
			// after.
			createXMLString(serializer, dto.user);
			serializer.endTag("", "user");

			serializer.startTag("", "sex");
			serializer.text(String.valueOf(dto.sex));
			serializer.endTag("", "sex");
			serializer.endTag("", "userDTO");
			// Pushes any buffered output into the StringWriter before its text is read below.
			serializer.flush();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// If a caught exception stopped serialization partway, this returns whatever had been
		// written up to that point, which may lack closing tags.
		return writer.toString();
	}
	
	// Writes the user's fields into an already started serializer; always returns null.
	public static String createXMLString(XmlSerializer serializer, User user){

		// Elements go out in a fixed order, one per field. Numeric and flag fields go through
		// String.valueOf, text fields through Utils.safeString, and the five timestamps through
		// Utils.formatter. Element names are camelCase and do not always match the field names;
		// for example, sapce_quota is written as spaceQuota and intoduction as introduction.
		try {
			serializer.startTag("", "userId");
			serializer.text(String.valueOf(user.user_id));
			serializer.endTag("", "userId");

			serializer.startTag("", "introduction");
			serializer.text(Utils.safeString(user.intoduction));
			serializer.endTag("", "introduction");

			serializer.startTag("", "login");
			serializer.text(Utils.safeString(user.login));
			serializer.endTag("", "login");

			serializer.startTag("", "password");
			serializer.text(String.valueOf(user.password));
			serializer.endTag("", "password");

			serializer.startTag("", "userEmail");
			serializer.text(Utils.safeString(user.user_email));
			serializer.endTag("", "userEmail");

			serializer.startTag("", "nickName");
			serializer.text(Utils.safeString(user.nick_name));
			serializer.endTag("", "nickName");

			serializer.startTag("", "picture");
			serializer.text(Utils.safeString(user.picture));
			serializer.endTag("", "picture");

			serializer.startTag("", "type");
			serializer.text(String.valueOf(user.type));
			serializer.endTag("", "type");

			serializer.startTag("", "hzEmail");
			serializer.text(Utils.safeString(user.HZ_email));
			serializer.endTag("", "hzEmail");

			serializer.startTag("", "hzDomain");
			serializer.text(Utils.safeString(user.HZ_domain));
			serializer.endTag("", "hzDomain");

			serializer.startTag("", "signUpTime");
			// The literal suffix " CST" is appended to the formatter's output here and for the
			// four timestamps below, so anything reading this XML sees it after every time value.
			serializer.text(Utils.formatter(user.sign_up_time)+" CST");
			serializer.endTag("", "signUpTime");

			serializer.startTag("", "lastSignInTime");
			serializer.text(Utils.formatter(user.last_sign_in_time)+" CST");
			serializer.endTag("", "lastSignInTime");

			serializer.startTag("", "vipSignUpTime");
			serializer.text(Utils.formatter(user.VIP_sign_up_time)+" CST");
			serializer.endTag("", "vipSignUpTime");

			serializer.startTag("", "deactiveTime");
			serializer.text(Utils.formatter(user.deactive_time)+" CST");
			serializer.endTag("", "deactiveTime");

			serializer.startTag("", "lastSyncTime");
			serializer.text(Utils.formatter(user.last_sync_time)+" CST");
			serializer.endTag("", "lastSyncTime");

			serializer.startTag("", "spaceQuota");
			serializer.text(String.valueOf(user.sapce_quota));
			serializer.endTag("", "spaceQuota");

			serializer.startTag("", "spaceUsed");
			serializer.text(String.valueOf(user.sapce_used));
			serializer.endTag("", "spaceUsed");

			serializer.startTag("", "syncQuota");
			serializer.text(String.valueOf(user.sync_quota));
			serializer.endTag("", "syncQuota");

			serializer.startTag("", "syncUsed");
			serializer.text(String.valueOf(user.sync_used));
			serializer.endTag("", "syncUsed");

			serializer.startTag("", "usagePeriod");
			serializer.text(String.valueOf(user.usage_period));
			serializer.endTag("", "usagePeriod");

			serializer.startTag("", "sinaLogin");
			serializer.text(Utils.safeString(user.sina_login));
			serializer.endTag("", "sinaLogin");

			serializer.startTag("", "sinaPassword");
			serializer.text(Utils.safeString(user.sina_password));
			serializer.endTag("", "sinaPassword");

			serializer.startTag("", "renrenLogin");
			serializer.text(Utils.safeString(user.renren_login));
			serializer.endTag("", "renrenLogin");

			serializer.startTag("", "renrenPassword");
			serializer.text(Utils.safeString(user.renren_password));
			serializer.endTag("", "renrenPassword");

			serializer.startTag("", "kaixinLogin");
			serializer.text(Utils.safeString(user.kaixin_login));
			serializer.endTag("", "kaixinLogin");

			serializer.startTag("", "kaixinPassword");
			serializer.text(Utils.safeString(user.kaixin_password));
			serializer.endTag("", "kaixinPassword");

			serializer.startTag("", "qqLogin");
			serializer.text(Utils.safeString(user.qq_login));
			serializer.endTag("", "qqLogin");

			serializer.startTag("", "qqPassword");
			serializer.text(Utils.safeString(user.qq_password));
			serializer.endTag("", "qqPassword");

			serializer.startTag("", "msnLogin");
			serializer.text(Utils.safeString(user.msn_login));
			serializer.endTag("", "msnLogin");

			serializer.startTag("", "msnPassword");
			serializer.text(Utils.safeString(user.msn_password));
			serializer.endTag("", "msnPassword");

			serializer.startTag("", "hasVoiceCount");
			serializer.text(String.valueOf(user.has_voice_count));
			serializer.endTag("", "hasVoiceCount");

			serializer.startTag("", "hasPictureCount");
			serializer.text(String.valueOf(user.has_picture_count));
			serializer.endTag("", "hasPictureCount");

			serializer.startTag("", "hasEncryptCount");
			serializer.text(String.valueOf(user.has_encrypt_count));
			serializer.endTag("", "hasEncryptCount");

			serializer.startTag("", "hasAttachmentCount");
			serializer.text(String.valueOf(user.has_attachment_count));
			serializer.endTag("", "hasAttachmentCount");

			serializer.startTag("", "defaultCategoryId");
			serializer.text(String.valueOf(user.default_category_id));
			serializer.endTag("", "defaultCategoryId");

			serializer.startTag("", "showGps");
			serializer.text(String.valueOf(user.show_gps));
			serializer.endTag("", "showGps");

			serializer.startTag("", "gpsX");
			serializer.text(Utils.safeString(user.gps_x));
			serializer.endTag("", "gpsX");

			serializer.startTag("", "gpsY");
			serializer.text(Utils.safeString(user.gps_y));
			serializer.endTag("", "gpsY");

			serializer.startTag("", "acceptEmail");
			serializer.text(String.valueOf(user.accept_email));
			serializer.endTag("", "acceptEmail");

			serializer.startTag("", "activeGpsX");
			serializer.text(Utils.safeString(user.active_gps_x));
			serializer.endTag("", "activeGpsX");

			serializer.startTag("", "activeGpsY");
			serializer.text(Utils.safeString(user.active_gps_y));
			serializer.endTag("", "activeGpsY");

			// Flushing here lets output reach the writer even when this overload is driven on its
			// own, without the outer method's final flush.
			serializer.flush();
		} catch (IllegalArgumentException e) {
			// A failure midway leaves some field elements written and the rest missing; the
			// calling method then carries on and closes the user tag.
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
