package com.tallenex;

import android.content.Context;
import android.os.Environment;

import com.tallenex.android.R;
import com.tallenex.utils.Setting;
import com.telririo.database.telriRioDatabase;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** The test device: external storage mounted at /sdcard, and a fresh app state for each test. */
public final class Phone {
	public static final File STORAGE = new File("/sdcard");

	private Phone() {
	}

	/** Mounts /sdcard, wipes the app's folder there and forgets the open database. */
	public static void reset() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
		deleteTree(new File(STORAGE, Setting.DIR_NAME));
		ReflectionHelpers.setStaticField(telriRioDatabase.class, "instance", null);
	}

	/** Copies the shipped database and dictionaries where the launcher puts them. */
	public static void installDatabase(Context context) throws Exception {
		new File(Setting.DB_DIR_PATH).mkdirs();
		int[] raws = { R.raw.telririo, R.raw.words, R.raw.chars };
		String[] names = { Setting.DB_NAME, "words.dic", "chars.dic" };
		for (int i = 0; i < raws.length; i++) {
			try (InputStream in = context.getResources().openRawResource(raws[i]);
					OutputStream out = new FileOutputStream(Setting.DB_DIR_PATH + names[i])) {
				in.transferTo(out);
			}
		}
	}

	static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}
}
