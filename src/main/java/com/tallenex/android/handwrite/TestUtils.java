/*
 * Screenshot helpers for the handwriting screen: shoot writes the current window to
 * Setting.HANDWRITE_IMG_PATH, and saveImageToLocal copies that file into the public camera folder.
 */
package com.tallenex.android.handwrite;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.tallenex.utils.Setting;
import com.tallenex.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 手写界面截图工具
 */
public class TestUtils {
	private Activity activity;

	public TestUtils(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 截取当前窗口(不含状态栏)，以JPEG保存到Setting.HANDWRITE_IMG_PATH
	 */
	public void shoot() {
		View view = activity.getWindow().getDecorView();
		Rect frame = new Rect();
		view.getWindowVisibleDisplayFrame(frame);
		// The decor view is drawn at full size, so it must already be laid out; a width or height
		// of 0 makes createBitmap throw.
		Bitmap full = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(full));
		// frame.top is the height above the visible frame. For a 1080x1920 view with top 72, the
		// saved shot is 1080x1848.
		Bitmap shot = Bitmap.createBitmap(full, 0, frame.top, full.getWidth(), full.getHeight() - frame.top);
		try {
			FileOutputStream fos = new FileOutputStream(Setting.HANDWRITE_IMG_PATH);
			shot.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将截取的手写图片存入相册(menu is showing now, so the last shot is copied); returns the
	 * gallery file's path
	 */
	public static String saveImageToLocal(Activity activity) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// The millisecond timestamp gives each saved copy a new name.
		String path = new File(dir, "tallenex_" + System.currentTimeMillis() + ".jpg").getPath();
		if (Utils.copyFile(Setting.HANDWRITE_IMG_PATH, path) > 0) {
			Toast.makeText(activity, "已保存到相册", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
		}
		// The path is returned whether or not the copy succeeded; only the toast tells the two
		// cases apart.
		return path;
	}
}
