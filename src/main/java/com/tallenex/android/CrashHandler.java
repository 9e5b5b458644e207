/*
 * Installs itself as the process-wide default uncaught-exception handler. When a thread dies, it
 * turns the throwable and its cause chain into one stack-trace string and gathers package and
 * Build fields. With a connected network it mails the report from a new thread that then kills the
 * process; with none, it prepends the report to the "Exception" preferences. init must run before
 * any crash so that the context and the previous default handler are kept. postReport clears the
 * stored text after a send returns and re-stores it when sending throws, and the static result
 * field carries the latest trace between these steps.
 */
package com.tallenex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tallenex.network.GMailSender;
import com.tallenex.utils.InfoConstants;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.Properties;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * When true, collectCrashDeviceInfo also logs every Build field it reads.
	 */
	public static final boolean DEBUG = true;
	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	// CrashHandler实例
	private static CrashHandler INSTANCE;
	// 程序的Context对象
	private Context mContext;
	// 用来存储设备信息和异常信息
	private Properties mDeviceCrashInfo = new Properties();

	private static final String VERSION_NAME = "versionName";
	private static final String VERSION_CODE = "versionCode";
	private static final String STACK_TRACE = "STACK_TRACE";
	// 错误报告文件的扩展名
	private static final String CRASH_REPORTER_EXTENSION = ".cr";
	/**
	 * Holds the trace written by the last handleException call; the sending threads read it from
	 * here, and it stays set until the next crash, so sendoldPreviousReportsToServer includes it
	 * too.
	 */
	public static String result ;
	public static final String TAG = "CrashHandler";

	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		// Created on the first call and reused afterwards.
		if (INSTANCE == null) {
			INSTANCE = new CrashHandler();
		}
		return INSTANCE;
	}

	/**
	 * 初始化
	 * 
	 * @param ctx
	 */
	public void init(Context ctx) {
		mContext = ctx;
		// The previous default is read before this handler replaces it, so uncaughtException can
		// still hand over to it when no network is found.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns false when there is no network: the report is kept and the saved
		// default handler ends the process, as the mail thread does when there is a network.
		if (!handleException(ex) && mDefaultHandler != null) {
			// 如果自定义的没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
		}

	}

	/**
	 * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
	 * 
	 * @param ex
	 * @return 有网络时返回true（发送线程结束进程），否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		// A null throwable counts as handled, so the saved default handler is not called for it.
		if (ex == null) {
			return true;
		}
		ex.getLocalizedMessage();
		// 收集设备参数信息
		collectCrashDeviceInfo(mContext);
		 // Stored in the static field before sending, because the sending thread reads result
		 // rather than taking a parameter.
		 result = saveCrashInfoToFile(ex);

		// 发送错误报告到服务器
		sendCrashReportsToServer(mContext);
		// Network is checked again here, and this value alone decides whether uncaughtException
		// calls the saved default handler.
		return isNetworkAvailable(mContext);
	}

	/**
	 * Takes the crash path, so with a network the sending thread also ends the process after
	 * posting.
	 */
	public void sendPreviousReportsToServer() {
		sendCrashReportsToServer(mContext);
	}
	/**
	 * Sends without ending the process; offline, the current result and pending text are prepended
	 * to the stored text again on each call.
	 */
	public void sendoldPreviousReportsToServer() {
		sendoldCrashReportsToServer(mContext);
	}
	// 发送崩溃时的错误信息，无网络时先保存起来
	private void sendCrashReportsToServer(Context ctx) {
		if(isNetworkAvailable(mContext)){
       		// Mailing runs on a new thread, and the process is killed only after postReport
       		// returns, so the send attempt completes first.
       		new Thread() {
				@Override
				public void run() {
					postReport(result);
				
					android.os.Process.killProcess(android.os.Process.myPid());

					// Reached only if killProcess has not already ended the process.
					System.exit(10);
				}
			}.start();
			
       	}else{
       		 // With no network, the report is kept in the "Exception" preferences, ahead of any
       		 // older unsent text, so sendoldPreviousReportsToServer can send it later.
       		 SharedPreferences pre =mContext.getSharedPreferences("Exception", Context.MODE_PRIVATE);
       		 String e=pre.getString("Exception",""), e1=pre.getString("result","");
       		 SharedPreferences.Editor editor=pre.edit();
       		 // Newest text goes first: with "A" stored and InfoConstants.Exception "B", the stored
       		 // value becomes "B\nA"; a null value leaves the stored text unchanged.
       		 editor.putString("Exception",InfoConstants.Exception==null?e:InfoConstants.Exception+"\n"+e);
       		 editor.putString("result",result==null?e1:result+"\n"+e1);
       		 editor.commit();
       	}
	}
	
	// 发送以前没有发送的信息
	private void sendoldCrashReportsToServer(Context ctx) {
		if(isNetworkAvailable(mContext)){
       		new Thread() {
				@Override
				public void run() {
					postReport(result);
				}
			}.start();
       	}else{
       		 SharedPreferences pre =mContext.getSharedPreferences("Exception", Context.MODE_PRIVATE);
       		 String e=pre.getString("Exception",""), e1=pre.getString("result","");
       		 SharedPreferences.Editor editor=pre.edit();
       		 editor.putString("Exception",InfoConstants.Exception==null?e:InfoConstants.Exception+"\n"+e);
       		 editor.putString("result",result==null?e1:result+"\n"+e1);
       		 editor.commit();
       	}
	
		
	}
	
	/**
	 * Returns true as soon as any entry from getAllNetworkInfo reports connected; a missing
	 * manager or a null array counts as offline.
	 */
	private boolean isNetworkAvailable(Context ctx){
		ConnectivityManager cm=(ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm==null)
			return false;
		else{
			NetworkInfo netinfo[]=cm.getAllNetworkInfo();
			if(netinfo!=null)
				for(int i=0;i<netinfo.length;i++)
					if(netinfo[i].isConnected())
						return true;
		}
		
		return false;
	}
	private void postReport(File file) {

	}
	/**
	 * 获取设备信息
	 */
	private String getequpinfo(){
		String equpinfoString="设备信息:\n";
		TelephonyManager tm =(TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE); 
		switch (tm.getCallState()) {
		case TelephonyManager.CALL_STATE_IDLE:
			equpinfoString+="\n\t电话状态：无活动";
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			equpinfoString+="\n\t电话状态：摘机";
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			equpinfoString+="\n\t电话状态：响铃";
			break;
		default:
			break;
		}
		equpinfoString+="\n\t手机号:"+tm.getLine1Number();
		equpinfoString+="\n\tmobile country code + mobile network code:"+tm.getNetworkOperator();
		// Network types not listed here add no line to the text.
		switch (tm.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			equpinfoString+="\n\t当前使用的移动网络类型:网络类型未知";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			equpinfoString+="\n\t当前使用的移动网络类型:GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			equpinfoString+="\n\t当前使用的移动网络类型:EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			equpinfoString+="\n\t当前使用的移动网络类型:UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			equpinfoString+="\n\t当前使用的移动网络类型:CDMA网络,IS95A 或 IS95B";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			equpinfoString+="\n\t当前使用的移动网络类型:EVDO网络, revision 0.";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			equpinfoString+="\n\t当前使用的移动网络类型:EVDO网络, revision A";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			equpinfoString+="\n\t当前使用的移动网络类型:1xRTT网络 ";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			equpinfoString+="\n\t当前使用的移动网络类型:HSDPA网络";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			equpinfoString+="\n\t当前使用的移动网络类型:HSUPA网络";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			equpinfoString+="\n\t当前使用的移动网络类型:HSPA网络";
			break;
		}
		// SIM states not listed here add no line either.
		switch (tm.getSimState()) {
		case TelephonyManager.SIM_STATE_UNKNOWN:
			equpinfoString+="\n\tSIM的状态:未知状态";
			break;
		case TelephonyManager.SIM_STATE_ABSENT:
			equpinfoString+="\n\tSIM的状态:没插卡";
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			equpinfoString+="\n\tSIM的状态:锁定状态，需要用户的PIN码解锁";
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			equpinfoString+="\n\tSIM的状态:锁定状态，需要用户的PUK码解锁";
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			equpinfoString+="\n\tSIM的状态:锁定状态，需要网络的PIN码解锁";
			break;
		case TelephonyManager.SIM_STATE_READY:
			equpinfoString+="\n\tSIM的状态:就绪状态";
			break;
		}
		
		equpinfoString+="\n\t网络服务商:"+tm.getSimOperatorName();
		if(tm.isNetworkRoaming()){
			equpinfoString+="\n\t是否漫游:是";
		}else {
			equpinfoString+="\n\t是否漫游:否";
		}
		// checkNetWiFi reports whether Wi-Fi is available, not whether it is connected.
		if(checkNetWiFi(mContext)){
			equpinfoString+="\n\t是否使用wifi:是";
		}else
			equpinfoString+="\n\t是否使用wifi:否";
		//手机品牌
		equpinfoString+="\n\t品牌："+ Build.BRAND;
		//设备名称
		equpinfoString+="\n\t设备名称："+ Build.DEVICE;
		//基带版本
		equpinfoString+="\n\t基带版本："+ Build.DISPLAY;
		//设备型号
		equpinfoString+="\n\t设备型号："+ Build.MODEL;
		//是否工程机
		if(Build.TYPE.endsWith("eng"))
			equpinfoString+="\n\t是否是工程机：是";
		else
			equpinfoString+="\n\t是否是工程机：否";
		equpinfoString+="\n\tandroid版本："+ Build.VERSION.RELEASE;
		equpinfoString+="\n\tsdk版本："+ Build.VERSION.SDK;
		// The text ends with InfoConstants.FENBIANLV after a newline.
		return equpinfoString+"\n"+	InfoConstants.FENBIANLV;
		
	}
	private void postReport(String result) {
	
			SharedPreferences pre1 =mContext.getSharedPreferences("Exception", Context.MODE_PRIVATE);
			String e=pre1.getString("Exception","");
			String e1=pre1.getString("result","");
			// Mailing is tried only when stored text, a crash trace or pending
			// InfoConstants.Exception text exists; otherwise the method does nothing.
			if(!e.equals("")||!e1.equals("")||(result!=null)||(InfoConstants.Exception!=null))
			try {
			GMailSender sender = new GMailSender("crash.reporter@mail.example","YOUR_MAIL_PASSWORD");
			 SharedPreferences pre =mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			String versionName="";
			// A failed version lookup leaves versionName empty instead of stopping the report.
			try
			{
			    PackageManager  pm = mContext.getPackageManager();  
			    // 获取当前应用的版本名
			    PackageInfo pi =  pm.getPackageInfo(mContext.getPackageName(), 0);
			    versionName=pi.versionName;
			} catch (Exception e2) {
			 
			} 
			// User fields come from the "userinfo" preferences, defaulting to an empty string and
			// to 0 for the id.
			String userinfoString="用户信息:\n\t用户昵称:"+pre.getString("nickname", "")+"\n\t用户帐号:"+pre.getString("email", "")+"\n\t用户ID:"+pre.getInt("id", 0) +"\n\t客户端类型:android端\n\t客户端版本:微笔记"+versionName;
			// The body order is user info, device info, pending text, stored text, the crash
			// trace, then stored results.
			sender.sendMail("Android微笔记"+versionName+"错误报告",userinfoString+
					"\n"+getequpinfo()+"\n"+InfoConstants.Exception+"\n"+e+"\n导致崩溃的异常:\n"+result+"\n"+e1, "crash.reporter@mail.example",
					"log.reply@reports.example");
			
			// Stored text is cleared only after sendMail returns without throwing, so a failed
			// send keeps it for later.
			SharedPreferences pre2 =mContext.getSharedPreferences("Exception", Context.MODE_PRIVATE);
	   		 SharedPreferences.Editor editor=pre2.edit();
	   		 editor.putString("Exception","");
	   		 editor.putString("result","");
	   		 // Because this is cleared first, the analytics report below carries an empty string
	   		 // where the mail had the pending text.
	   		 InfoConstants.Exception="";
	   		 editor.commit();
			MobclickAgent.reportError(mContext, userinfoString+
					"\n"+getequpinfo()+"\n"+InfoConstants.Exception+"\n"+e+"\n导致崩溃的异常:\n"+result+"\n"+e1);
			} catch (Exception e3) {
				// 发送失败时保存起来（连同以前未发送的），下次再发
				SharedPreferences pre =mContext.getSharedPreferences("Exception", Context.MODE_PRIVATE);
		   		 // Any exception from the mail or the later steps ends up here, and the text read
		   		 // at entry is stored again behind the pending values.
		   		 SharedPreferences.Editor editor=pre.edit();
		   		 editor.putString("Exception",InfoConstants.Exception==null?e:InfoConstants.Exception+"\n"+e);
		   		 editor.putString("result",result==null?e1:result+"\n"+e1);
		   		 editor.commit();
				Log.e("SendMail", e3.getMessage(), e3);
			}
		
	}
	public static boolean  checkNetWiFi(Context context){
    	ConnectivityManager connMgr = (ConnectivityManager)
    		context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    		if (wifi.isAvailable()) {	 
    			    return true;
    		}else{
    			 return false;
    		}
		
	}
	/**
	 * 获取错误报告文件名
	 * 
	 * @param ctx
	 * @return
	 */
	private String[] getCrashReportFiles(Context ctx) {
		// Lists names in the app's files directory that end in ".cr".
		File filesDir = ctx.getFilesDir();
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(CRASH_REPORTER_EXTENSION);
			}
		};
		return filesDir.list(filter);
	}

	/**
	 * 将错误堆栈信息保存到设备信息中
	 * 
	 * @param ex
	 * @return 错误堆栈信息
	 */
	private String saveCrashInfoToFile(Throwable ex) {
		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		// printStackTrace already includes each cause, and the loop then prints every cause again
		// on its own, so cause frames appear twice in the result.
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while (cause != null) {
			
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		String result = info.toString();
		printWriter.close();
		
		// The trace is kept under STACK_TRACE alongside the device fields and is also returned to
		// the caller.
		mDeviceCrashInfo.put(STACK_TRACE, result);
		return result;
	}

	/**
	 * 收集程序崩溃的设备信息
	 * 
	 * @param ctx
	 */
	public void collectCrashDeviceInfo(Context ctx) {
		try {
			// Class for retrieving various kinds of information related to the application
			// packages that are currently installed on the device.
			// You can find this class through getPackageManager().
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES); 
			if (pi != null) {
				// A missing version name is stored as "not set"; if the package lookup fails, both
				// version entries are skipped and only logged.
				mDeviceCrashInfo.put(VERSION_NAME,
						pi.versionName == null ? "not set" : pi.versionName);
				mDeviceCrashInfo.put(VERSION_CODE, pi.versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Error while collect package info", e);
		}
		// 使用反射来收集设备信息.在Build类中包含各种设备信息,
		// 例如: 系统版本号,设备生产商 等帮助调试程序的有用信息
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				mDeviceCrashInfo.put(field.getName(), field.get(null));
				if (DEBUG) {
					Log.d(TAG, field.getName() + " : " + field.get(null));
				}
			} catch (Exception e) {
				Log.e(TAG, "Error while collect crash info", e);
			}
		}
	}
}
