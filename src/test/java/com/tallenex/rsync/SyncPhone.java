/*
 * Helpers shared by the sync tests: saving a note for the signed-in user, switching the shadow
 * connection to Wi-Fi and running SyncTask to its end. They can also swap the whole phone state
 * out and back in, so one JVM can play two phones. putAside and bringBack are a pair around
 * Phone.reset: the first moves the app folder away and returns the syncinfo preferences, and the
 * second puts both back.
 */
package com.tallenex.rsync;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tallenex.android.SignedIn;
import com.tallenex.data.Attachment;
import com.tallenex.data.Note;
import com.tallenex.host.Phone;
import com.tallenex.network.SyncTask;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.Setting;
import com.tallenex.utils.Utils;
import com.telririo.database.telriRioDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/** Test help for sync: a note to sync, Wi-Fi, SyncTask runs, a second phone. */
public final class SyncPhone {
	private SyncPhone() {
	}

	/** Saves a note of the logged-in user whose title and text are text. */
	public static Note note(String text) {
		Note note = new Note();
		// Id and owner come from Setting.USER_ID, so this is called after signing in.
		note.note_id = Utils.generateID(Setting.USER_ID);
		note.title = note.description = note.content = text;
		note.user_id = Setting.USER_ID;
		note.create_time = note.update_time = new Date();
		telriRioDatabase.getInstance().insertNote(note);
		return note;
	}

	public static void wifi() {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// From here on the shadow connectivity reports a connected Wi-Fi network as active.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs SyncTask as the screens do: a full sync, or (att) the download of those attachments' files. */
	public static void sync(ArrayList<Attachment> att) throws Exception {
		// The flag is true exactly when attachments are passed, matching the constructor argument.
		InfoConstants.att = att != null;
		SyncTask task = new SyncTask(RuntimeEnvironment.getApplication(), att);
		task.execute();
		// get() blocks until the background work ends; idle then runs what the task posted to the
		// main thread.
		task.get();
		SignedIn.idle();
	}

	/** Puts this phone (app folder and sync state) in dir and returns its sync state; a fresh phone takes its place. */
	public static Map<String, ?> putAside(File dir) {
		// The preferences are read before the reset and then cleared, so the fresh phone starts
		// with no sync state.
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
		// Clears first, then restores only Integer values; values of any other type in the map are
		// dropped.
		SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("syncinfo", 0).edit().clear();
		state.forEach((k, v) -> {
			if (v instanceof Integer) {
				e.putInt(k, (Integer) v);
			}
		});
		e.commit();
	}
}
