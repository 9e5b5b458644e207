/*
 * Shows the logged-in user's avatar in an ImageView, using a cached JPEG on external storage and
 * downloading one only when needed. getPortrait looks the user up by Setting.USER_ID and sets the
 * cache path. It then either signals the handler at once or, when online, starts a background
 * thread that downloads, re-encodes and saves the image. That thread never touches the view: it
 * sends message 2, and the handler, on the thread that created this object, reloads the file and
 * sets the bitmap. The thread reads the fields getPortrait set, so getPortrait must run first.
 */
package com.tallenex.utils.asyncimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.telririo.database.telriRioDatabase;
import com.tallenex.data.User;
import com.tallenex.database.DatabaseRobot;
import com.tallenex.network.CheckNetwork;
import com.tallenex.utils.Setting;
import com.tallenex.utils.Utils;
import com.tallenex.utils.WebApi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class PortraitUtils {

    private Context context = null;
    private String userImagePath = null;
    private CheckNetwork online = null;
    private User user = null;
    private String localPath = "";
    private String userImg = "";
    private ImageView portraitView = null;
    /**
     * When true, an existing cached file is ignored and the avatar is downloaded again,
     * overwriting it.
     */
    private boolean isNeedReplace = false;
    private DatabaseRobot db;

    public PortraitUtils(Context context, ImageView portraitView, boolean isNeedReplace) {
        this.context = context;
        this.portraitView = portraitView;
        this.isNeedReplace = isNeedReplace;
        online = new CheckNetwork(context);
        db = new DatabaseRobot(telriRioDatabase.getInstance());
    }

    public void getPortrait() {
        // 根据USER_ID查询用户
        user = db.queryUser(String.valueOf(Setting.USER_ID));
        // With no matching user nothing happens: no image and no toast.
        if (user != null) {
            userImagePath = user.picture;
            userImg = user.user_id + ".jpg";
            // For user_id 42 this gives /sdcard/tallenex/42.jpg. There is one file per user, so
            // each download replaces the previous one.
            localPath = "/sdcard/tallenex/" + userImg;

            // 先看看是否已经存在该图片
            if (Utils.loadImage(localPath) != null && !isNeedReplace) {
                handler.sendEmptyMessage(2);
            } else {
                // 检查网络状况，有网络才去取图片
                if (online.online()) {
                    getUserImageFromServer();
                } else {
                    displayToast("没有找到网络呢，请确认您已连接至网络");
                }
            }
        }
    }

    private void getUserImageFromServer() {
        new Thread(new Runnable() {
            public void run() {
                getAvatarAsync(userImagePath);
            }
        }).start();
    }

    private void getAvatarAsync(String path) {
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            String imageUrl = WebApi.USER_ICON_HOST + path;

            URL url = new URL(imageUrl);
            URLConnection conn = url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            inputStream = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(inputStream);

            // 解码为位图
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            inputStream.close();

            // 把图片保存至本地
            File imageFile = new File(localPath);
            if (!imageFile.exists()) {
                imageFile.createNewFile();
            }
            if (bitmap != null) {
                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(imageFile);
                    // Quality 100 keeps the saved JPEG as close as possible to the decoded bitmap.
                    // The handler shows the file, not this bitmap, which is recycled just below.
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                        fos.flush();
                        fos.close();
                    }
                    // 释放
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                        System.gc();
                    }

                    handler.sendEmptyMessage(2);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The no-argument constructor binds this handler to the Looper of the thread that constructs
     * PortraitUtils. That thread must have a Looper, normally the UI thread, for setImageBitmap to
     * run where views may be changed.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 2:
                Bitmap bitmap = Utils.loadImage(localPath);
                if (bitmap != null) {
                    if (portraitView != null) {
                        portraitView.setImageBitmap(bitmap);
                    } else {
                        // With no view to hold it, the freshly loaded bitmap is released at once.
                        bitmap.recycle();
                    }
                }
                break;
            default:
                break;
            }

        }
    };

    public void displayToast(String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
