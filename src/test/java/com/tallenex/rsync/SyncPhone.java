package com.tallenex.rsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.tallenex.android.telriRioApplication;
import com.tallenex.data.Attachment;
import com.tallenex.data.LoginInfo;
import com.tallenex.host.Phone;
import com.tallenex.network.Agent;
import com.tallenex.network.SyncTask;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.MD5Util;
import com.tallenex.utils.Setting;
import com.tallenex.utils.asyncimg.initUtils;
import com.telririo.database.telriRioDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.w3c.dom.Element;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Test help for sync: an account logged in as LoginActivity does, Wi-Fi, SyncTask runs, a second phone. */
public final class SyncPhone {
	private SyncPhone() {
	}

	/** Registers email as RegisterActivity does (once) and logs in with Agent.prelogin/login as LoginActivity does. */
	public static void logIn(String email, String password) throws Exception {
		telriRioApplication app = (telriRioApplication) RuntimeEnvironment.getApplication();
		Agent agent = app.agent;
		agent.registerNewUser(email, email, password);
		if (!new File(Setting.DB_DIR_PATH + Setting.DB_NAME).exists()) {
			Phone.installDatabase(app);
		}
		String index = UUID.randomUUID().toString();
		String token = agent.prelogin(index).asString().replace("\n", "");
		String md5 = MD5Util.encrypt(password);
		LoginInfo reg = LoginInfo.create((Element) agent.login(email, MD5Util.encrypt(token + "-" + md5), index)
				.asDocument().getElementsByTagName("loginInfo").item(0));
		assertEquals(1, reg.result.code);
		telriRioDatabase.getInstance().replace(reg.user, md5);
		agent.setSession(reg.user.user_id, reg.skey);
		telriRioApplication.iPref.edit().putString("username", reg.user.login).putString("password", md5)
				.putInt("userId", reg.user.user_id).putBoolean("isLog", true).commit();
		Setting.DEFAULT_CATEGORY_ID = reg.user.default_category_id;
		Setting.USER_ID = reg.user.user_id;
		Setting.USERNAME = reg.user.login;
		Setting.PASSWORD = reg.user.password;
		Setting.SKEY = reg.skey;
		InfoConstants.LoginState = true;
		new initUtils(app).initDefaultCategory();
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	public static void wifi() {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs SyncTask as the screens do: a full sync, or (att) the download of those attachments' files. */
	public static void sync(ArrayList<Attachment> att) throws Exception {
		InfoConstants.att = att != null;
		SyncTask task = new SyncTask(RuntimeEnvironment.getApplication(), att);
		task.execute();
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Puts this phone (app folder and sync state) in dir and returns its sync state; a fresh phone takes its place. */
	public static Map<String, ?> putAside(File dir) {
		SharedPreferences sync = RuntimeEnvironment.getApplication().getSharedPreferences("syncinfo", 0);
		Map<String, ?> state = sync.getAll();
		new File(Phone.STORAGE, Setting.DIR_NAME).renameTo(dir);
		Phone.reset();
		sync.edit().clear().commit();
		return state;
	}

	/** Brings back the phone put aside in dir. */
	public static void bringBack(File dir, Map<String, ?> state) {
		Phone.reset();
		dir.renameTo(new File(Phone.STORAGE, Setting.DIR_NAME));
		SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("syncinfo", 0).edit().clear();
		state.forEach((k, v) -> {
			if (v instanceof Integer) {
				e.putInt(k, (Integer) v);
			}
		});
		e.commit();
	}
}
