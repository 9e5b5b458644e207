/*
 * Sets up the simulated device around the app under Robolectric. reset restores the app's statics,
 * mounts external storage, and clears the app's folder and database singletons. Before each test's
 * application starts, the NewProcess plugin restores the statics and the default exception
 * handler. startServer launches the notes server as a child JVM and blocks until it reports ready.
 * installDatabase, mediaStore and microphone add the shipped data, a media provider and a
 * synthetic audio source.
 */
package com.tallenex.host;

import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;

import com.tallenex.android.CrashHandler;
import com.tallenex.android.R;
import com.tallenex.rsync.db.impl.DbHelper;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.MyUtils;
import com.tallenex.utils.Setting;
import com.telririo.database.telriRioDatabase;

import org.robolectric.Robolectric;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowAudioRecord;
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
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's device, for the start and the tests: external storage mounted at /sdcard, a fresh app
 * state, and the notes server replacement in its own JVM.
 */
public final class Phone {
	public static final File STORAGE = new File("/sdcard");
	/**
	 * A snapshot of the listed classes' non-final statics, taken on the first restore and
	 * reapplied on every later one.
	 */
	private static Map<Field, Object> freshStatics;
	private static final Thread.UncaughtExceptionHandler SYSTEM_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

	private Phone() {
	}

	/** Mounts /sdcard, wipes the app's folder there and gives the app a fresh process's state. */
	public static void reset() {
		// Restoring first means the steps below, and then the app, start from the snapshot values.
		restoreStatics();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
		MyUtils.deleteFile(new File(STORAGE, Setting.DIR_NAME));
		ReflectionHelpers.setStaticField(telriRioDatabase.class, "instance", null);
		ReflectionHelpers.setStaticField(DbHelper.class, "instance", null);
		// Robolectric's sdk 35 has the sandbox-activity flag on, which breaks ActivityGroup hosts
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Each test's app starts with a new process's statics and uncaught-exception handler (registered in META-INF/services). */
	public static final class NewProcess implements TestEnvironmentLifecyclePlugin {
		@Override
		public void onSetupApplicationState() {
			restoreStatics();
			Thread.setDefaultUncaughtExceptionHandler(SYSTEM_HANDLER);
		}
	}

	/** The app's static state as a new process has it (the sandbox keeps classes between tests). */
	private static void restoreStatics() {
		try {
			// The first call records the values as they are at that moment, so the snapshot only
			// matches a new process if it is taken before app code changes them.
			if (freshStatics == null) {
				freshStatics = new HashMap<>();
				for (Class<?> c : new Class<?>[] { Setting.class, InfoConstants.class, CrashHandler.class }) {
					for (Field f : c.getDeclaredFields()) {
						// Final fields are skipped because reflection cannot set static finals,
						// and their references never change anyway.
						if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
							f.setAccessible(true);
							freshStatics.put(f, f.get(null));
						}
					}
				}
			}
			for (Map.Entry<Field, Object> e : freshStatics.entrySet()) {
				e.getKey().set(null, e.getValue());
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the notes server replacement on port 80 of notes.ip (else loopback) with an empty data folder. */
	public static Process startServer() throws Exception {
		return startServer(Files.createTempDirectory("notes-server").toFile());
	}

	/** Starts it on the given data folder (version.xml, download/ to serve; mail/ gets the mail it takes). */
	public static Process startServer(File data) throws Exception {
		// Runs java from the current JVM's home with the classpath from notes.classes (default
		// target/classes), passing port 80, the data folder and the address. Stderr is merged so
		// that one reader sees all of the output.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("notes.classes", "target/classes"), "notesserver.NotesServer", "80",
				data.getPath(), System.getProperty("notes.ip", InetAddress.getLoopbackAddress().getHostAddress())).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String line;
		// Echoes each startup line until one begins with READY; if the stream ends first, line is
		// null and the start has failed.
		while ((line = out.readLine()) != null && !line.startsWith("READY")) {
			System.out.println("server: " + line);
		}
		if (line == null) {
			throw new IllegalStateException("notes server did not start");
		}
		// The child is killed when this JVM exits, even if the caller never destroys it.
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		return p;
	}

	/** Copies the shipped database and dictionaries where the launcher puts them. */
	public static void installDatabase(Context context) throws Exception {
		new File(Setting.DB_DIR_PATH).mkdirs();
		// The two arrays are parallel: each raw resource is copied to the name at the same index,
		// appended to DB_DIR_PATH by plain string concatenation.
		int[] raws = { R.raw.telririo, R.raw.words, R.raw.chars };
		String[] names = { Setting.DB_NAME, "words.dic", "chars.dic" };
		for (int i = 0; i < raws.length; i++) {
			try (InputStream in = context.getResources().openRawResource(raws[i]);
					OutputStream out = new FileOutputStream(Setting.DB_DIR_PATH + names[i])) {
				in.transferTo(out);
			}
		}
	}

	/** Installs the phone's media store, which the camera and the gallery go through. */
	public static MediaStoreHost mediaStore() {
		return Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
	}

	/** The phone's microphone for AudioRecord: a 440 Hz tone, 16-bit mono at 8 kHz, in real time. */
	public static void microphone() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private long n;

			@Override
			public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
				// Rounds the request down to whole 16-bit samples, so 4097 bytes become 4096.
				len &= ~1;
				for (int i = off; i < off + len; i += 2, n++) {
					// n counts samples across calls, which keeps the sine continuous from one read
					// to the next; an amplitude of 8000 stays within a short.
					short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 8000));
					// The low byte goes first, as 16-bit PCM is little-endian.
					b[i] = (byte) s;
					b[i + 1] = (byte) (s >> 8);
				}
				try {
					// 16000 bytes per second is 16 per millisecond, so a 4096-byte read sleeps 256
					// ms, as long as that audio lasts.
					Thread.sleep(len / 16);
				} catch (InterruptedException e) {
					return 0;
				}
				return len;
			}
		});
	}
}
