/*
 * Shows the logged-in user's profile and lets them log out, edit their details or replace their
 * avatar. onCreate opens the database, wires the views, then loadUser reads the user and builds
 * the avatar file paths from the user id. A new avatar goes from camera or gallery to the system
 * crop screen, is saved to a temp file and uploaded on a background thread. The main-thread
 * handler is where background work reports back: message 1 fills the text fields, 2 redraws the
 * avatar, and 3 or 4 keep or discard the temp file after the upload.
 */
package com.tallenex.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telririo.database.telriRioDatabase;
import com.tallenex.android.main.TelririoBaseActivity;
import com.tallenex.data.User;
import com.tallenex.database.DatabaseRobot;
import com.tallenex.network.Agent;
import com.tallenex.network.CheckNetwork;
import com.tallenex.network.HttpException;
import com.tallenex.utils.CustomDialog;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.Setting;
import com.tallenex.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class PersonalCenterAct extends TelririoBaseActivity{
	 private static final String TAG = "PersonalCenterAct";
	 private DatabaseRobot db = null;
	 private telriRioApplication iApp;
	 private SharedPreferences iPre;
	 /**
	  * The server-side picture path from the user record; getAvatarAsync appends it to the
	  * download URL.
	  */
	 private String userImagePath = null;
	 private Agent agent = null;
	 private CheckNetwork online = null;
	 private User user = null;
	 
	 /**
	  * Stays empty until loadUser finds a user, so any avatar file operation before then points at
	  * an empty path.
	  */
	 private String USERAVATARPATH = "";
	 /**
	  * Where a newly cropped avatar waits until the upload result decides whether it replaces
	  * USERAVATARPATH.
	  */
	 private String USERAVATARPATH_TEMP = "";
	 private String userImg = "";
	 private String userImgTemp = "";
	 
	 private ImageView user_head_img = null;
	 private ImageButton change_user_head_btn = null;
	 /**
	  * The order matters: the picker dialog's click index 0, 1 and 2 is matched against these
	  * entries in changeHead.
	  */
	 final String[] mPhotoItems = {"拍照", "相册", "取消"};
	 private Context mContext = this;

	 private TextView accountTv = null;
	 private TextView account = null;
	 private TextView nameTv = null;
	 private TextView sexTv = null;
	 private TextView disTv = null;
	 
	 private ImageButton change_user_btn = null;
	 
	 private ProgressDialog progressDialog = null;
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	 	super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_center_show);
        context = this;
        telriRioApplication.getInstance().addActivity(this);
        progressDialog = new ProgressDialog(this);
	 	progressDialog.setMessage("上传头像中，请稍候...");
        
        iApp = (telriRioApplication) this.getApplicationContext();
        iPre = telriRioApplication.iPref;
        agent = iApp.agent;
        db = new DatabaseRobot(telriRioDatabase.getInstance());   /*Open database*/
        
        online = new CheckNetwork(this);
        initUi();
        setBackAction();
        // Runs after initUi so the views and the queued message 1 already exist when the user
        // record is read.
        loadUser();
	 }
	 
	
	
	
/**
 * Reads the current user by Setting.USER_ID; if no row is found, nothing here or in message 1
 * touches the views.
 */
private void loadUser() {
    	
    	user = db.queryUser(String.valueOf(Setting.USER_ID));
    	if(user!=null){
    		this.userImagePath = user.picture;
    		userImg = user.user_id + ".jpg";
        	userImgTemp = user.user_id + "_temp.jpg";
        	
    		// For a user id of 42 this gives /sdcard/tallenex/42.jpg, with 42_temp.jpg as the temp
    		// path.
    		this.USERAVATARPATH = "/sdcard/tallenex/" + this.userImg;
    		this.USERAVATARPATH_TEMP = "/sdcard/tallenex/" + this.userImgTemp;
    		
    		// A missing local avatar is fetched from the server only when online; with no network
    		// the user gets a toast and the placeholder image stays.
    		Bitmap bdata = Utils.loadImage(USERAVATARPATH);
    		if(bdata == null){
    			if(online.online()){
    					getUserImageFromServer();
    			}
    			else{
    				displayToast("没有找到网络呢，请确认您已连接至网络");
    			}
    		}
    		// Queued on the main thread, so the redraw shows whatever file exists now; a download
    		// still in progress sends its own message 2 when done.
    		handler.sendEmptyMessage(2);
    	}
    }
	 
	 /**
	  * Network and file work run on a worker thread, and checkSD skips it all when external
	  * storage is not mounted.
	  */
	 private void getUserImageFromServer(){
		 new Thread(new Runnable(){
				public void run(){
					if(checkSD()){
						getAvatarAsync(userImagePath);
					}
					}
				}).start();
	 }
		
	 /**
	  * Created on the main thread with no explicit Looper, so every message below runs on the UI
	  * thread even when sent from a worker.
	  */
	 Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					if (user != null) {
						accountTv.setText(user.login);
						// When InfoConstants.third is set, both the account value and its label
						// are hidden.
						if(InfoConstants.third){
        					accountTv.setVisibility(View.GONE);
        					account.setVisibility(View.GONE);
        				}						
						nameTv.setText(user.nick_name);
						// Sex 0 shows the male label, 1 the female label, and any other value the
						// "keep private" label.
						if (user.sex == 0) {
							sexTv.setText("男");// 男
						} else if (user.sex == 1) {
							sexTv.setText("女");// 女
						} else {
							sexTv.setText("保密");
						}
						
						disTv.setText(user.intoduction);
						}
					break;
				case 2:
					refreshUi();
					break;
				// Upload succeeded: the old avatar is deleted first so the temp file can be
				// renamed onto its path, then the view is redrawn from that path.
				case 3:
					Setting.isPhotoChanged = true;
					progressDialog.dismiss();
					File oldAvatar = new File(USERAVATARPATH);
					if(oldAvatar.exists()){
						oldAvatar.delete();
					}
					
					File tempAvatar = new File(USERAVATARPATH_TEMP);
					if(tempAvatar.exists()){
						tempAvatar.renameTo(oldAvatar);
					}
					refreshUi();
					Toast.makeText(PersonalCenterAct.this, "修改头像成功", 1000).show();
					break;
				// Upload failed: the temp file is removed and the existing avatar file is left
				// untouched.
				case 4:
					Setting.isPhotoChanged = true;
					progressDialog.dismiss();
					File tempFile = new File(USERAVATARPATH_TEMP);
					if(tempFile.exists()){
						tempFile.delete();
					}
					Toast.makeText(PersonalCenterAct.this, "修改头像失败", 1000).show();
					break;
				}
			}
		};
		
		/**
		 * Leaves the current image in place when storage is unmounted or the file cannot be
		 * loaded.
		 */
		private void refreshUi(){
			if(checkSD()){
					Bitmap bdata = Utils.loadImage(USERAVATARPATH);
		    		if(bdata != null){
		    			Drawable draw = new BitmapDrawable(bdata);
		    			user_head_img.setImageDrawable(draw);
		    		}
			}
		}
		
		private void initUi() {
			accountTv = (TextView) findViewById(R.id.account_tv);
			account = (TextView) findViewById(R.id.account);
			nameTv = (TextView) findViewById(R.id.name_tv);
			sexTv = (TextView) findViewById(R.id.sex_tv);
			disTv = (TextView) findViewById(R.id.dis_tv);
			// This is queued, not run now. It runs on the main thread after onCreate returns, so
			// loadUser has already filled user by the time case 1 reads it.
			handler.sendEmptyMessage(1);
			user_head_img = (ImageView) findViewById(R.id.user_head_img);
			
			change_user_btn = (ImageButton) findViewById(R.id.change_user_btn);
			// Logout asks for confirmation first; cancelling does nothing.
			change_user_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(mContext)
					.setTitle("注意")
					.setMessage("确定注销当前用户?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {
							// Clears the stored login, binding and token values and resets the
							// flags to their logged-out defaults in one commit.
							SharedPreferences.Editor em = iPre.edit();
				        	em.putString("username", null);
				        	em.putString("password", null);
				        	em.putInt("userId", 0);
				        	em.putBoolean("isLog", false);
				        	em.putBoolean("ifislock", false);
				        	em.putBoolean("renrenbind", false);
				        	em.putBoolean("SRCEEN_LOCK", false);
				        	em.putBoolean("SNYC_TYPE_LOGIN", false);
				        	em.putBoolean("SNYC_TYPE_AUTO", false);
				        	em.putBoolean("SNYC_TYPE_WIFE", true);
				        	em.putBoolean("tencentbind", false);
				        	em.putString("oauth_consumer_key", "");
				        	em.putString("access_token", "");
				        	em.putString("openid", "");
				        	em.putString("clientip", "");
				        	em.putString("oauth_version", "");
				        	em.putString("scope", "");
				        	em.putString("qqmAccessToken", "");
				        	em.putString("qqmOpenId", "");
				        	//黑名单默认为true
				        	em.putBoolean("black", true);
				        	em.putBoolean("qqbind", false);
				        	em.putBoolean("logined", false);
				        	em.commit();
				        	InfoConstants.LoginState = true;
				        	// The application closes its registered activities before the login
				        	// screen starts, and CLEAR_TOP plus finish keeps this screen off the
				        	// back stack.
				        	telriRioApplication.getInstance().exit();
				        	Intent intent = new Intent(PersonalCenterAct.this, LoginActivity.class);
				        	if(InfoConstants.third){
				        		intent.putExtra("usr", "");
				        	}
				        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        	startActivity(intent);
				        	finish();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {
						}
					}).create().show();
				}
			});
			
			
			
			// The button and the avatar image share the same picker behaviour, each with its own
			// listener instance.
			change_user_head_btn = (ImageButton) findViewById(R.id.change_user_head_btn);
			change_user_head_btn.setOnClickListener(new changeHead());
			user_head_img.setOnClickListener(new changeHead());
			
			findViewById(R.id.edit_btn).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(PersonalCenterAct.this, PersonalCenterEditAct.class);
					i.putExtra("name", nameTv.getText().toString());
					i.putExtra("sex", sexTv.getText().toString());
					i.putExtra("dis", disTv.getText().toString());
					// Request code 4; onActivityResult copies the edited fields back only when the
					// editor also returns result code 4.
					startActivityForResult(i, 4);
				}
			});
		}
		
		/**
		 * Offers camera, gallery or cancel, with each choice mapping to its own request code.
		 */
		class changeHead implements View.OnClickListener{

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("列表选择框");
				builder.setItems(mPhotoItems, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// 拍照
							Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The pick flag is set for both sources and cleared on cancel.
							InfoConstants.pick = true;
							// 下面这句指定调用相机拍照后的照片存储的路径
							cameraintent
									.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(Environment
													.getExternalStorageDirectory(),
													userImgTemp)));
							// isMyApp is set false before handing control to another app and set
							// back to true in onActivityResult.
							Setting.isMyApp = false;
							startActivityForResult(cameraintent, 2);
							break;
						case 1:
							// 相册
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							InfoConstants.pick = true;
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							Setting.isMyApp = false;
							startActivityForResult(intent, 1);
							break;
						case 2:
							InfoConstants.pick = false;
							break;
						}
					}
				});
				builder.create().show();
			}
		}
		
		
		/**
		 * Request codes run 1 gallery, 2 camera, 3 crop result and 4 profile editor, so images
		 * from both sources go through cropping before upload.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			Setting.isMyApp = true;
			switch (requestCode) {
			case 1:
				try {
					
					// With no returned intent, data.getData() throws and the catch logs it, so no
					// crop starts.
					startPhotoZoom(data.getData());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					// Reads the same file the camera was told to write: the storage root plus
					// userImgTemp, not the tallenex folder.
					File temp = new File(Environment
							.getExternalStorageDirectory()
							+ "/" + userImgTemp);
					startPhotoZoom(Uri.fromFile(temp));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// The crop result is only handled when an intent came back.
			case 3:
				if (data != null) {
					// Posted first, so the save and upload start run before the message 2 queued
					// next; that redraw still shows the old avatar, since the temp file only
					// replaces it in message 3.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (online.online()) {
								setPicToView(data);
							} else {
								// Offline, nothing is saved or uploaded and the user is sent to
								// the network settings dialog.
								setNetworks();
							}
						}
					});
					handler.sendEmptyMessage(2);
				}
				break;
			case 4:
				if(data != null && resultCode==4){
					nameTv.setText(data.getStringExtra("name"));
					sexTv.setText(data.getStringExtra("sex"));
					disTv.setText(data.getStringExtra("dis"));
				}
				break;

			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		
		/**
		 * Asks the system crop activity for a 1:1 crop scaled to 200 by 200 pixels.
		 */
		public void startPhotoZoom(Uri uri) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// crop为true是设置在开启的intent中设置显示的view可以剪裁
			intent.putExtra("crop", "true");
			// aspectX,aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX,outputY 是剪裁图片的宽高
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
			// return-data makes the cropped bitmap come back in the result extras under "data",
			// which setPicToView reads.
			intent.putExtra("return-data", true);
			Setting.isMyApp = false;
			startActivityForResult(intent, 3);
		}
		
		
	
	/**
	 * Writes the cropped bitmap as a quality-100 JPEG to the temp path, then uploads that file off
	 * the main thread.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = (Bitmap) extras.getParcelable("data");

			// 将头像保存在本地，然后提交到服务器
			File imageFile = new File("/sdcard/tallenex/", userImgTemp);
			try {
				if (!imageFile.exists()) {
					imageFile.createNewFile();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			FileOutputStream fos;
			if(photo != null){
				try {
					fos = new FileOutputStream(imageFile);
					if (photo.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
						fos.flush();
						fos.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The dialog stays up until message 3 or 4 dismisses it on the main thread.
			progressDialog.show();
			new Thread(new Runnable(){

				@Override
				public void run() {
	    			if(postUserAvatar(USERAVATARPATH_TEMP)){
	    				handler.sendEmptyMessage(3);
	    			}else{
	    				handler.sendEmptyMessage(4);
	    			}
				}
				
			}).start();
		}
	}
	
	/**
	 * True only when external storage is mounted; read-only or removed storage counts as
	 * unavailable.
	 */
	private boolean checkSD() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Counts only an HTTP 200 reply as success; an HttpException is logged and reported as
	 * failure.
	 */
	private boolean postUserAvatar(String f) {
		try {
			if(agent.postUserAvatar(agent.getSkey(), f)==HttpURLConnection.HTTP_OK){
				return true;
			}
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Called on a worker thread; it downloads the picture, decodes it and stores it at
	 * USERAVATARPATH.
	 */
	private void getAvatarAsync(final String path) {
		try{
			String p = "http://photos.example/static/photo"+path;
			URL url = new URL(p);
			URLConnection conn = url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			Bitmap bitmap = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();
			// 保存到本地
			File imageFile = new File("/sdcard/tallenex/", userImg);
			if (!imageFile.exists()) {
				imageFile.createNewFile();
			}
			
			FileOutputStream fos;
			if(bitmap!= null){
				try {
					fos = new FileOutputStream(imageFile);
					if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
						fos.flush();
						fos.close();
					}
					// Only after the file is written does the main thread get asked to redraw from
					// it.
					handler.sendEmptyMessage(2);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}catch(IOException ioe){
			ioe.printStackTrace();
		}
	}

	/**
	 * Every key press sets result code 1122 before default handling, so leaving with the back key
	 * reports the same result as the back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			setResult(1122);
		return super.onKeyDown(keyCode, event);
	}
	
	
	private void setNetworks(){
			CustomDialog.showSetNetWorksDialog(this);
    }
	
	/**
	 * The on-screen back button sets the same result code 1122 and closes this screen.
	 */
	private void setBackAction(){
		 findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener(){
			 
			 @Override
			 public void onClick(View v) {
				 setResult(1122);
				 PersonalCenterAct.this.finish();
				}});
	 }

	
	/**
	 * Only logs here; the database helper opened in onCreate is not touched.
	 */
	@Override
    protected void onDestroy(){
		Log.e(TAG, "-------------------------******close db******-------------------------");
		super.onDestroy();
    }

	public void displayToast(String str) {
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.show();
	}
	
}
