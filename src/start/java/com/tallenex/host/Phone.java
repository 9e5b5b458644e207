package com.tallenex.host;

import android.content.Context;
import android.os.Environment;

import com.tallenex.android.R;
import com.tallenex.utils.Setting;
import com.telririo.database.telriRioDatabase;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * The host's device, for the start and the tests: external storage mounted at /sdcard, a fresh app
 * state, and the notes server replacement in its own JVM.
 */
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
		// Robolectric's sdk 35 has the sandbox-activity flag on, which breaks ActivityGroup hosts
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Starts the notes server replacement on 127.0.0.1:80 with an empty data folder. */
	public static Process startServer() throws Exception {
		File data = Files.createTempDirectory("notes-server").toFile();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("notes.classes", "target/classes"), "notesserver.NotesServer", "80",
				data.getPath(), System.getProperty("notes.ip", "127.0.0.1")).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String line;
		while ((line = out.readLine()) != null && !line.startsWith("READY")) {
			System.out.println("server: " + line);
		}
		if (line == null) {
			throw new IllegalStateException("notes server did not start");
		}
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		return p;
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
