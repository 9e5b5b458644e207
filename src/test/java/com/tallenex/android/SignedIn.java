package com.tallenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tallenex.data.LoginInfo;
import com.tallenex.database.DatabaseRobot;
import com.tallenex.host.Phone;
import com.tallenex.network.Agent;
import com.tallenex.network.Response;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.MD5Util;
import com.tallenex.utils.Setting;
import com.tallenex.utils.SharedPreUtils;
import com.tallenex.utils.asyncimg.initUtils;
import com.telririo.database.telriRioDatabase;

import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Test help: waiting on the main looper; a user registered on the notes server and logged in as LoginActivity does. */
public final class SignedIn {
	private SignedIn() {
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	public static Intent waitForStart() throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The loginInfo of a fresh login on the server. */
	public static LoginInfo login(String email, String password) throws Exception {
		Agent agent = telriRioApplication.getInstance().agent;
		String uuid = UUID.randomUUID().toString();
		String token = agent.prelogin(uuid).asString().replace("\n", "");
		Response res = agent.login(email, MD5Util.encrypt(token + "-" + MD5Util.encrypt(password)), uuid);
		return LoginInfo.create((Element) res.asDocument().getElementsByTagName("loginInfo").item(0));
	}

	/** Registers as RegisterActivity does, logs in and keeps the session, user and settings as LoginActivity does. */
	public static void as(String email, String password) throws Exception {
		Phone.installDatabase(RuntimeEnvironment.getApplication());
		assertTrue(telriRioApplication.getInstance().agent.registerNewUser(email, email, password).asString().contains("<code>1</code>"));
		LoginInfo reg = login(email, password);
		assertEquals(1, reg.result.code);
		new DatabaseRobot(telriRioDatabase.getInstance()).getDB().replace(reg.user, reg.user.password);
		telriRioApplication.getInstance().agent.setSession(reg.user.user_id, reg.skey);
		telriRioApplication.iPref.edit().putBoolean("logined", true).putString("username", reg.user.login)
				.putString("password", reg.user.password).putInt("userId", reg.user.user_id).putBoolean("isLog", true).commit();
		Setting.USER_ID = reg.user.user_id;
		Setting.USERNAME = reg.user.login;
		Setting.PASSWORD = reg.user.password;
		Setting.SKEY = reg.skey;
		Setting.USERICON = reg.user.picture;
		Setting.DEFAULT_CATEGORY_ID = reg.user.default_category_id;
		SharedPreUtils.setSharePre(RuntimeEnvironment.getApplication(), "account_record", reg.user.login, reg.user.password);
		new initUtils(RuntimeEnvironment.getApplication()).initDefaultCategory();
		InfoConstants.LoginState = true;
	}
}
