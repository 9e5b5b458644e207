/*
 * Holds the user-facing prompt strings as final constants. Next to them are public static fields
 * that are not final, so they act as process-wide mutable state that any class can read or write:
 * sync times and counters, drawing settings and flags. The values given here are only their state
 * when the class loads.
 */
package com.tallenex.utils;

import java.util.Date;

public class InfoConstants {
	public static final int timeGenerated=700;	
	
	public final static String PROMPT="温馨提示"; 
	public final static String PROMPT_2="出错啦 :（";
	public final static String PROMPT_3="重置密码失败";
	public final static String PROMPT_4="重置密码成功";
	public final static String PROMPT_5="注册失败 :（";
	public final static String PROMPT_6="恭喜您！注册成功啦: ）";
	public final static String PROMPT_7="恭喜您！注册成功啦: ）";
	
	public final static String NETWORK_PROMPT="没有找到网络呢，请确认您已连接至网络";
	public final static String LOADING_PROMPT="努力加载中…";
	public final static String DEL_NOTE_PROMPT="删除后将无法恢复，您确认删除吗？";
	public final static String USER_ISEMPTY_PROMPT="用户名不能为空,你懂的";
	public final static String PWD_ISEMPTY_PROMPT="密码不能为空，你懂的";
	public final static String CREATE_CATEGORY_PROMPT="分类名长度必须在2-8个字之间啦";
	public final static String INPUT_MAIL_PROMPT="您输入的邮箱地址出错，请重新确认>_<";
	public final static String MAIL_FORMAT_PROMPT="邮件格式不正确哦 >_<";
	public final static String FRIEND_SHARE_PROMPT="这里空空如也！要不看看别处？";
	public final static String FEEDBACK_PROMPT="谢谢您宝贵的建议。您的支持，会帮助我们做出更好的产品，谢谢: )";
	public final static String SERVER_ERROR_PROMPT="暂时连不上服务器，请稍后再试！";
	public final static String USER_ERROR_PROMPT="用户名或密码输错啦，>_<";
	public final static String LOGOUT_PROMPT="确定要注销当前用户？";
	public final static String GO_PROMPT="赶快开启您的微笔记吧！";
	public final static String SHARE_PROMPT="图片加载中…";
	public final static String VER_PROMPT="您目前用的已是最新版本呢！";
	
	public final static String WIFI_SYNC_PROMPT="当前没有连接至WiFi，无法同步哟 : (";
	
	public static final String APP_ID="YOUR_WECHAT_APP_ID";
	
	public static final String ACCOUNT_RECORD="account_record";
	
	/**
	 * These Date fields are null until something assigns them.
	 */
	public static Date syncDownloadTime;
	public static Date syncStartTime;
	public static Date syncUploadTime;
	
	public static int noteListPosition=0;
	public static boolean isSync=false;
	public static boolean isSyncNow=false;
	
	public static int whichOrder=2;
	
	public static int userSex=0;
	
	public static boolean ifThereIsNotification=false;//默认是没有通知
	
	public static boolean att=false;
	
	public static boolean orientation=false;
	public static final String PROMPT_8="关闭：仅在WiFi下同步";
	
	public static int scaleFactor=0;//统计手机的分辨率缩放比例
	
	public static String brushSize="";
	public static int minBrushSize=0;
	public static boolean needsync=false;
	public static boolean third=false;
	public static boolean notetohandwrite=false;
	public static boolean pick=false;
	public static boolean share=false;
	public static boolean iftiyanzhuce=false;
	public static int baseW=10;
	public static int paintType=1;
	public static int firstItemIndex=0;
	public static boolean LoginState=true;
	
	/**
	 * The four sync counts and localMaxRevision start at 0 and keep whatever was last written,
	 * since nothing here resets them.
	 */
	public static int syncDownloadNoteCount=0;
	public static int syncDownloadFileCount=0;
	public static int syncUploadNoteCount=0;
	public static int syncUploadFileCount=0;
	public static int localMaxRevision=0;
	/**
	 * Starts as a single line of '=' characters.
	 */
	public static String syncLogContent="=================================";
	
	public static String FENBIANLV="";
	public static int SCGRRENWIDTH=0;
	
	/**
	 * Inside this class, the bare name Exception used as an expression refers to this String
	 * field, not to java.lang.Exception. It is null until set.
	 */
	public static String Exception=null;
	/**
	 * Starts with a heading line that ends in a newline.
	 */
	public static String Exceptions="未引起崩溃的异常：\n";
}
