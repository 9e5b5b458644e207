/*
 * Screen of extra options: back, apps list, about page, function navigation and an update check.
 * On creation it starts and binds the download service, and the binder arrives later in the
 * connection callback, where it is stored in a field. Tapping the check button posts message 2 to
 * the first handler. That handler shows a progress dialog and queries the binder on a new thread,
 * which posts a result code to the second handler to show a dialog or toast.
 */
package com.tallenex.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.Toast;

import com.tallenex.android.functionnav.NavGroupAct;
import com.tallenex.android.main.TelririoBaseActivity;
import com.tallenex.services.DownloadService;

public class MoreActivity extends TelririoBaseActivity{

	private ImageButton checkuploadBtn = null;	
	private ImageButton appsBtn = null;	
	private ImageButton aboutUsBtn;	
	/**
	 * Null until onServiceConnected runs; the update check treats null as not connected and
	 * reports code 3.
	 */
	private DownloadService.DownloadBinder binder;
	
	
	 public void displayToast(String message)
	    {
	        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
	        toast.show();
	    }
	   
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		 
		setContentView(R.layout.more_layout); 
		telriRioApplication.getInstance().addActivity(this);
		context = this;
		 		
		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				finish();
			}
		});
		
		checkuploadBtn	= (ImageButton)findViewById(R.id.checkupload_btn);	
		checkuploadBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {	
					handler.sendEmptyMessage(2);
				}
		}); 	
		
		appsBtn = (ImageButton)findViewById(R.id.apps_btn);
		appsBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MoreActivity.this,AppsAct.class));	 
		}});
		
		aboutUsBtn = (ImageButton)findViewById(R.id.about_us_btn);
		aboutUsBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MoreActivity.this,AboutUsAct.class));
		}});
		
		findViewById(R.id.to_functionnav_btn).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				NavGroupAct.VIEW_COUNT = 5;
				startActivity(new Intent(MoreActivity.this,NavGroupAct.class));		 
			}
			
		});
		
		// Binding is asynchronous, so binder can still be null if the check button is tapped right
		// after the screen opens.
		downNewApkService();
	}
	
	
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){ 
			case 2:
				final ProgressDialog pd = new ProgressDialog(MoreActivity.this);
				pd.setMessage("正在检测是否有新的版本...");
				pd.show();
				new Thread(){
					@Override
					public void run() {	
						// Result codes posted to hand: 0 means a newer version is available, 1
						// means already current, and 3 covers everything else: no binder, a binder
						// that is not cancelled, or an unexpected version answer.
						if(binder == null){
							//下载服务还没有连接上
							hand.sendEmptyMessage(3);
						}else if(binder.isCancelled() == false){
							// When the binder reports not cancelled, start is called here and the
							// user is still shown code 3.
							binder.start();
							//服务器断网的情况。
							hand.sendEmptyMessage(3);
						}else{
							// isNewVersion may be called twice; 0 and 1 map to codes 0 and 1, and
							// any other value falls through to code 3.
							if(binder.isNewVersion() == 0){
								//有新的版本可以更新
								hand.sendEmptyMessage(0);	
							}else if (binder.isNewVersion() == 1){
								//版本已经是最新的不用更新了。
								hand.sendEmptyMessage(1);								
							}else{
								hand.sendEmptyMessage(3);
								//当前服务器暂时不可用，请稍候再试！
							}
						}
						//取消进度条的显示
						pd.dismiss();
					}
				}.start();

				break;
			}
			
		}
	};
	
	
	protected final Handler hand = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				// The description entry of the binder's version info map becomes the dialog text;
				// binder is non-null here because the check thread only posts 0 after using it.
				String mgs = (String)binder.getVersionInfo().get(DownloadService.versionInfoField.description.toString());
				new AlertDialog.Builder(MoreActivity.this)
				.setTitle("发现新的版本可更新")
				.setMessage(mgs)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming calls start on the binder; the negative button only closes
						// the dialog.
						binder.start();
					}
				})
				.setNegativeButton("取消", null)
				.create()
				.show();
				break;
			case 1:
				displayToast("您当前已经是最新版本！");
				break;	
			case 2:
				displayToast("最新版本正在下载！");
			case 3:
				displayToast("暂时连不上服务器，请稍后再试！");
				break;		
			}
		}
		
	};
	/**
	 * 后台下载最新版本的service的连接。
	 */
	private ServiceConnection conn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {		
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			//获得DownloadBinder实例对象，从而可以调用DownloadService里面的函数。
			binder = (DownloadService.DownloadBinder)service;
		}
	};
	
	//开启一个后台下载最新版本的服务
	public void downNewApkService(){
		//启动该服务，并绑定该服务。
    	 Intent intent = new Intent(this, DownloadService.class);
    	 startService(intent);
    	 // Started as well as bound, so the service's life is not tied only to this binding.
    	 bindService(intent, conn, BIND_AUTO_CREATE);
	}
}
