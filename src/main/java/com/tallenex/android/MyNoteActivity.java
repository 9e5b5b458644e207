/*
 * Shows one stored note for viewing and light editing. The body renders in a WebView, with
 * resource placeholders swapped for local file paths, and attachments appear as inflated rows
 * below it. Results from the camera, gallery, handwriting, recording and category screens become
 * numbered messages on handler, so all attachment changes run on the main thread. Rows are keyed
 * by view id in attachmentMap, which save() walks through SaveTask to insert new attachments
 * before updating the note. Background tasks fetch missing files and post messages that rebuild
 * rows, and PopWindow shares a screenshot through Weibo or WeChat.
 */
package com.tallenex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telririo.database.telriRioDatabase;
import com.tallenex.android.handwrite.TuyaActivity;
import com.tallenex.android.main.TelririoBaseActivity;
import com.tallenex.android.main.MainActivity;
import com.tallenex.data.Attachment;
import com.tallenex.data.Category;
import com.tallenex.data.Note;
import com.tallenex.data.Resource;
import com.tallenex.database.DatabaseRobot;
import com.tallenex.keep.AccessTokenKeeper;
import com.tallenex.network.Agent;
import com.tallenex.network.CheckNetwork;
import com.tallenex.network.HttpException;
import com.tallenex.network.Response;
import com.tallenex.network.SyncAttachTask;
import com.tallenex.network.SyncTask;
import com.tallenex.rsync.Rsync;
import com.tallenex.task.GenericTask;
import com.tallenex.task.TaskListener;
import com.tallenex.task.TaskParams;
import com.tallenex.task.TaskResult;
import com.tallenex.utils.CustomDialog;
import com.tallenex.utils.ImageTools;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.MyUtils;
import com.tallenex.utils.Setting;
import com.tallenex.utils.ThirdUtil;
import com.tallenex.utils.Utils;
import com.tallenex.utils.audio.AmrUtils;
import com.tallenex.utils.audio.ExtAudioRecorder;
import com.tallenex.utils.getGps;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import dalvik.system.VMRuntime;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * WeChat replies also arrive here: onNewIntent passes each intent to api.handleIntent, which calls
 * back onReq or onResp on this activity.
 */
public class MyNoteActivity extends TelririoBaseActivity implements IWXAPIEventHandler{
	private final String TAG = MyNoteActivity.class.getSimpleName();

	private static final String LAUNCH_ACTION = "com.tallenex.android.MYNOTEACTIVITY";
	private static final String EXTRA_NOTE = "note";
	/**
	 * Set by any edit: a new attachment, a deletion, the start of a recording or a changed
	 * category. When it is true, the back key and back button ask before leaving; when false they
	 * just finish.
	 */
	private boolean change = false;
	
	/**
	 * 2 * 1024 * 1024 = 2,097,152 bytes; checkAttachmentSize rejects any file whose available()
	 * count is larger.
	 */
	private final int SINGLEFILESIZE = 2 * 1024 * 1024; // 单个附件大小
	/**
	 * Passed to VMRuntime in onCreate together with CWJ_HEAP_SIZE, which is 6 * 1024 * 1024 =
	 * 6,291,456 bytes of minimum heap.
	 */
	private final static float TARGET_HEAP_UTILIZATION = 0.75f;
	private static final int CWJ_HEAP_SIZE = 6 * 1024 * 1024;
	/**
	 * String form of currentNote.note_id, used to build attachment and thumbnail paths; it stays
	 * "0" unless the note was loaded from the database.
	 */
	private String noteIdStr = "0";
	/**
	 * Number of photo rows on screen. addPhotoAttachView raises it, photo deletion lowers it and
	 * reset() zeroes it before rebuilding. When it is 0 on save or exit, the note's thumbnail.jpg
	 * is deleted.
	 */
	private int imageCount;

	/**
	 * Every attachment whose file is missing, images and audio alike; SyncTask receives this list
	 * as its work.
	 */
	private List<Attachment> attachToDownload2 = new ArrayList<Attachment>();
	private SyncTask syncTask = null;
		ExtAudioRecorder extAudioRecorder = null; 
		/**
		 * Only images whose files are missing. syncAttachs starts a download only when this queue
		 * is non-empty, and message 90 rebuilds rows from it.
		 */
		private Queue<Attachment> attachToDownload = new LinkedList<Attachment>();
		private boolean isPauseSave = false;
		/**
		 * Output path of the current recording, chosen by randomName("amr") in startRecord and
		 * read by onAudio once recording stops.
		 */
		private String newRecorderFilePath = "";// 录音文件路径
		private ImageView cre_storage = null;
		private TextView syncNoteCreateTimeTv = null;
		private WebView myNoteContent = null; // 记事内容
		private String notebook = null,tempnotebook = null;
		/**
		 * Category saved with the note. It is taken from the database in getNoteFromOtherActivity
		 * and replaced by onCategory after the category screen returns.
		 */
		private long notebookId = Setting.DEFAULT_CATEGORY_ID;
		ArrayList<String> filePath = null;

		int position = 0;

		ArrayList<Integer> indexList = null;

		private ImageView cre_note_photo = null, cre_note_audio = null, cre_note_handwrite = null,
						cre_note_category = null;

		private Button shareBtn = null;
		/** 分享 */
		PopWindow popWindow = null;
		/**
		 * Next id to give an attachment row. Unless showback is true, the add*View methods use it
		 * as the row id, store the attachment under it in attachmentMap and then advance it.
		 */
		private int viewIndex;
		private CheckNetwork online = null;

		private Timer mTimer;

		final String[] mPhotoItems = { "拍照", "相册", "取消" };
		/**
		 * Audio rows in creation order, so handler2 can remove them after a download.
		 */
		private ArrayList<LinearLayout> videoLayoutList = new ArrayList<LinearLayout>();
		private ProgressBar flashingImg;
		private TextView startTimeTv;

		public MediaPlayer mMediaPlayer = null;

		private ArrayList<Attachment> attachments = new ArrayList<Attachment>();
		/**
		 * Attachments keyed by the id of the row that shows them. Deleting a row removes its key,
		 * and save() inserts every entry whose attachment_id is still 0.
		 */
		private HashMap<Integer, Attachment> attachmentMap = new HashMap<Integer, Attachment>();
		private HashMap<String, Attachment> attachment_database = new HashMap<String, Attachment>();
		private Note currentNote = null;
		/**
		 * Source code read from the Setting.EXTRA_SOURCE extra; the note is loaded only when it
		 * equals Setting.FROM_DB.
		 */
		private int FROM = -1;
		private CheckResourceTask checkResourceTask = null;
		/**
		 * Last decoded photo bitmap; onDestroy recycles it.
		 */
		private Bitmap bitmap = null;

		private Weibo mWeibo;
		SsoHandler mSsoHandler;

		private String tempFileName = null;

		/**
		 * tvList, pbList and positionList are appended together in addAudioAttachView. An index
		 * found in positionList by a row's view id therefore also selects that row's time label
		 * and seek bar.
		 */
		private ArrayList<TextView> tvList = new ArrayList<TextView>();// 为了得到时间TEXTVIEW
		private ArrayList<SeekBar> pbList = new ArrayList<SeekBar>();// 进度条
		private ArrayList<Integer> positionList = new ArrayList<Integer>();
		private boolean isPlaying = false;
		private final int DEFAULT_PLAY = 1000;
		/**
		 * Index of the playing row in tvList and pbList, or DEFAULT_PLAY (1000) when nothing
		 * plays; message 99 checks for 1000 before indexing.
		 */
		private int isPlayId = DEFAULT_PLAY;
		private SyncAttachTask syncAttachTask = null;
		private String nameString = null, infoString = null;
		
		private LayoutInflater layoutInflater = null;

		private DatabaseRobot idb;
		private LinearLayout mainLayout;

		/**
		 * Double-tap state for onDoubleClick: firClick and secClick hold the times of the first
		 * and second ACTION_DOWN, and count says how many have arrived.
		 */
		private long firClick;
		private long secClick;
		private long count;

		/**
		 * Request code for the gallery picker; onActivityResult routes it to message 2 whatever
		 * the result code.
		 */
		private static final int GALLERY = 8;

		private SharedPreferences iPre = null;

		// IWXAPI 是第三方app和微信通信的openapi接口
		private IWXAPI api = null;

		// 支持发送到朋友圈的最低微信版本
		private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
		// 微信分享缩略图大小
		private static final int THUMB_SIZE = 100;

		/**
		 * Shown by saveListener.onPreExecute and dismissed when saving ends.
		 */
		private ProgressDialog savingDialog = null;

		private TaskListener checkResourceTaskListener = new TaskListener() {

			@Override
			public String getName() {
				return "getShareNotesListener";
			}

			@Override
			public void onCancelled(GenericTask task) {
			}

			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
			}

			@Override
			public void onPreExecute(GenericTask task) {
			}

			@Override
			public void onProgressUpdate(GenericTask task, Object param) {
			}

		};

		/**
		 * Carries the note as a parcelable extra under LAUNCH_ACTION. The receiving side also
		 * needs Setting.EXTRA_SOURCE set to Setting.FROM_DB, or no note is loaded.
		 */
		public static Intent createIntent(Note note) {
			Intent i = new Intent(LAUNCH_ACTION);
			i.putExtra(EXTRA_NOTE, note);
			return i;
		}
		/** 逻辑删除多个附件并重新显示剩余附件 */
		private void reset(ArrayList<Integer> indexList) {
			
			// Each listed id must still be a key in attachmentMap. Its attachment is flagged
			// deleted in the database and its key is dropped before any rows are rebuilt.
			for (int i = 0; i < indexList.size(); i++) {
				Attachment attachment2 = attachmentMap.get(indexList.get(i));
				attachment2.deleted = 1;
				idb.getDB().updateAttachment(attachment2);
				attachmentMap.remove(indexList.get(i));
				
			}
			// addPhotoAttachView counts again as the photo rows are rebuilt, so the count restarts
			// from zero.
			imageCount = 0;
			
			Integer[] keys = new Integer[attachmentMap.keySet().size()];
			keys = attachmentMap.keySet().toArray(keys);
			// viewIndex is borrowed as the id of each rebuilt row and restored afterwards, so
			// later rows still get ids above all old keys. Rows are rebuilt with showback true,
			// which leaves the map and viewIndex alone.
			int nextIndex = viewIndex;
			for (int i = 0; i < keys.length; i++) {
				// Rebuilt under its own key as its id, so deleting it removes its own entry.
				viewIndex = keys[ i ];
				Attachment attachment = attachmentMap.get(keys[ i ]);
				if (attachment != null) {
					String attachname = attachment.name;
					// The extension is the text after the last dot, compared ignoring case.
					// "Voice.AMR" gives "AMR" and an audio row, while a name with no dot yields
					// the whole name and falls through to the generic row.
					String attachType = attachname.substring(attachname
							.lastIndexOf(".") + 1, attachname.length());
					if (attachType.equalsIgnoreCase("jpg")
							|| attachType.equalsIgnoreCase("png")
							|| attachType.equalsIgnoreCase("gif")) {
						addPhotoAttachView(attachment, true);
					} else if (attachType.equalsIgnoreCase("amr")
							|| attachType.equalsIgnoreCase("mp3")
							|| attachType.equalsIgnoreCase("wav")) {

						addAudioAttachView(attachment, true, true);
					} else {
						addAttachView(attachment, true);
					}
				}

			}
			viewIndex = nextIndex;

		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.mynote_info);
			
			// Tunes the Dalvik heap through the internal VMRuntime class before any bitmap is
			// decoded.
			VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
			VMRuntime.getRuntime().setMinimumHeapSize(CWJ_HEAP_SIZE);
			
			iPre = telriRioApplication.iPref;
			
			// 分享
			mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://redirect.example");

    		telriRioApplication.getInstance().addActivity(this);
    		context = this;
			// The name and info extras are only forwarded to ShareActivity when the note is shared
			// through Weibo.
			nameString = getIntent().getStringExtra("name");
			infoString = getIntent().getStringExtra("info");
			api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
			System.out.println("appid---" + "YOUR_WEIXIN_APP_ID");

			online = new CheckNetwork(this);
			// The location lookup runs on its own thread and writes Setting.gpx_x and gpx_y, which
			// save() later copies onto the note.
			new Thread(getLocationT).start();
			layoutInflater = this.getLayoutInflater();

			// idb, layoutInflater and mainLayout must exist before getNoteFromOtherActivity, which
			// queries the database and inflates attachment rows into mainLayout.
			idb = new DatabaseRobot(telriRioDatabase.getInstance());
			popWindow = new PopWindow(context);

			mainLayout = (LinearLayout) findViewById(R.id.CRE_cttach_media);
			
			shareBtn = (Button)findViewById(R.id.share_btn);
			shareBtn.setOnClickListener( new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popWindow.ShowWin();								
				}
			});	
			mMediaPlayer = new MediaPlayer();// 播放器		
			
			// Order matters here. The note must be loaded before setContent reads currentNote, and
			// initUi must find the WebView and date label before setContent fills them.
			getNoteFromOtherActivity();

			initUi();

			setContent();

			/** 语音播放时间进度 */

			mTimer = new Timer();
			// Fires every 1000 ms from the start. mTimerTask posts message 99 only while a clip
			// plays, and the handler then moves that row's label and bar.
			mTimer.schedule(mTimerTask, 0, 1000);
			
		}

		/**
		 * 初始化UI
		 * */
		private void initUi() {
			
			startTimeTv = (TextView)findViewById(R.id.record_time_tv);
			flashingImg = (ProgressBar)findViewById(R.id.flashing_img);
			
			cre_storage = (ImageView)findViewById(R.id.create_header_storage);
			cre_storage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Saving is blocked while AmrUtils reports a recording in progress, because a
					// recording only becomes an attachment when it is stopped through the audio
					// button.
					if(AmrUtils.isRecording){
						Toast.makeText(MyNoteActivity.this, "录音中，请先保存录音", 1000).show();
					}else{
						saveAndClose();	
					}
					
				}
			});
			syncNoteCreateTimeTv = (TextView)findViewById(R.id.sync_note_create_time_tv);
			myNoteContent = (WebView)findViewById(R.id.note_info_textbody);
			myNoteContent.setHorizontalScrollBarEnabled(false); // 右侧不出现空白
			myNoteContent.setVerticalScrollBarEnabled(false); 
			myNoteContent.setOnTouchListener(new onDoubleClick());

			/** 图片添加附件 */
			cre_note_photo = (ImageView)findViewById(R.id.cre_attach_photo_selection);
			cre_note_photo.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					MobclickAgent.onEvent(MyNoteActivity.this, "editPhoto");
					AlertDialog.Builder builder = new AlertDialog.Builder( MyNoteActivity.this);
					builder.setTitle("列表选择框");
					builder.setItems(mPhotoItems, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							switch (which) {
							case 0:
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

								InfoConstants.pick = true;						 				
								// randomName also stores this path in tempFileName, and onPhoto
								// later reads that field to find the camera's output. The call
								// therefore has to come before the result returns.
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(randomName("jpg"))));
								// Setting.isMyApp stays false while another app is in front; every
								// onActivityResult sets it back to true.
								Setting.isMyApp = false;
								startActivityForResult(intent, 0);
								break;
							case 1:
								Intent intent1 = new Intent(Intent.ACTION_PICK,null);						
								InfoConstants.pick = true;
								intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
								Setting.isMyApp = false;
								MyNoteActivity.this.startActivityForResult(intent1,GALLERY);
								break;
							case 2:
								InfoConstants.pick = false;
								break;
							default:
								break;
							}
						}
					});

					builder.create().show();
				}
			});

			/** 添加录音附件 */

			cre_note_audio = (ImageView)findViewById(R.id.cre_attach_voice_selection);
			cre_note_audio.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// The first tap starts recording and swaps the icon. The second stops it and
					// sends message 3, so the handler turns the new file into an attachment row.
					if (!AmrUtils.isRecording) {
						cre_note_audio.setImageResource(R.drawable.cre_note_voice_btn_selector2);
						startRecord();//开始录音						
						change = true;
					} else {														
						MobclickAgent.onEvent(MyNoteActivity.this, "editVoice");
						cre_note_audio.setImageResource(R.drawable.cre_note_voice_btn_selector);
						Message rmsg = new Message();
						rmsg.what = 3;
						Bundle bundle = new Bundle();
						// 停止录音并保存文件
						bundle.putString("record_path", saveRecord());
						rmsg.setData(bundle);
						handler.sendMessage(rmsg);
					}
				}
			});
			/** 加入手写涂鸦方式 */
			cre_note_handwrite = (ImageView)findViewById(R.id.cre_note_handwrite_selection);
			cre_note_handwrite.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					MobclickAgent.onEvent(MyNoteActivity.this, "editHand");
					Intent intent = new Intent(MyNoteActivity.this, TuyaActivity.class);
					// Request code 10. The handwriting screen's result code 10 is what makes
					// onActivityResult post the message that runs onHandWrite.
					startActivityForResult(intent, 10);
					InfoConstants.notetohandwrite = true;

				}
			});

			cre_note_category = (ImageView)findViewById(R.id.cre_note_category_selection);
			/** 修改记事本分类 */
			cre_note_category.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Without login, a trial dialog from CustomDialog appears instead. Otherwise
					// the current name is kept in tempnotebook so onCategory can tell whether the
					// choice changed.
					if(!InfoConstants.LoginState){
						CustomDialog.tiyandialog(MyNoteActivity.this,handler);
					}else{
						tempnotebook = notebook;
						Intent intent = new Intent();
						intent.setClass(MyNoteActivity.this,
								CreateNoteCategoryActivity.class);
						Bundle bundle = new Bundle();
						bundle.putLong("categoryId", notebookId);
						bundle.putString("categoryName", notebook);
						intent.putExtras(bundle);
						// Request code 0 is shared with the camera; the category result is
						// recognised by its result code 11.
						startActivityForResult(intent, 0);	
					}
				}
			});

			findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(AmrUtils.isRecording){
						Toast.makeText(MyNoteActivity.this, "录音中，请先保存录音", 1000).show();
					}else if (!change) {
						finish();
					} else {
						// Message 19 shows the same quit dialog as the back key when there are
						// unsaved changes.
						handler.sendEmptyMessage(19);
					}
				}
			});


		}

		/** 保存记事本 */

		protected void saveAndClose() {
			// A second tap while a SaveTask runs does nothing, so two saves never overlap.
			if (saveTask == null || saveTask.getStatus() != AsyncTask.Status.RUNNING) {
				/** 没有图片时，删除封面 */
				if (imageCount == 0) {
					// Cover path is THUMBNAIL_DIR_PATH + note id + "/thumbnail.jpg"; for note "42"
					// that is THUMBNAIL_DIR_PATH + "42/thumbnail.jpg".
					File file = new File(Setting.THUMBNAIL_DIR_PATH
							+ noteIdStr + "/" + "thumbnail.jpg");
					if (file.exists()) {
						file.delete();
					}
				}

				saveTask = new SaveTask();
				saveTask.setListener(saveListener);
				saveTask.execute();

			}		
		}


		private void setContent() {
			// The label shows the last update time, not the creation time.
			Date update = currentNote.update_time;
			syncNoteCreateTimeTv.setText(Utils.ANDROID_DATE_FORMATTER_WEEK.format(update));
			myNoteContent.getSettings().setSupportZoom(true);
			myNoteContent.getSettings().setBuiltInZoomControls(true);
			myNoteContent.getSettings().setJavaScriptEnabled(true);
			myNoteContent.getSettings().setSaveFormData(false);
			
			// A null or empty body leaves the WebView blank.
			if (currentNote.content != null && !currentNote.content.equals("")) {
				String resourceTag = "TELRIRIO_RESOURCE_HOST/";
				String resourcePath = "file://" + Setting.RESOURCE_DIR_PATH
						+ "/" + String.valueOf(currentNote.note_id) + "/";
				String imgTag = "<img";
				String imgTagFinal = null;
				System.out.println("Setting.disD ->" + Setting.disD);
				// At a density of exactly 2.0, images are capped at 320px wide, otherwise at
				// 300px; the style is inserted into every "<img" in the body.
				if (Setting.disD == 2.0f) {
					imgTagFinal = "<img  style = \"max-width:320px;height:auto\"";
				} else {
					imgTagFinal = "<img  style = \"max-width:300px;height:auto\"";
				}

				String startTag = "<body <style=\"word-break: break-all\" width=\"100\"> ";
				String endTag = "<meta  name=\"viewport\"content=\"minimum-scale=0.1; maximum-scale=5;  initial-scale=1\"> </body>";

				String contentStr = startTag
						+ currentNote.content.replaceAll(resourceTag,
								resourcePath).replace(imgTag, imgTagFinal)
						+ endTag;
				// The built-in default note shows the bundled default.html instead of its stored
				// body.
				if (currentNote.note_id == Setting.DEFAULT_CREATE_NOTE_ID) {
					myNoteContent.loadUrl("file:///android_asset/default.html");
				} else {
					myNoteContent.loadDataWithBaseURL(null, contentStr,
							"text/html", "utf-8", null);
				}
				myNoteContent.setHorizontalScrollBarEnabled(false);// 水平滚动条不显示
				myNoteContent.setHorizontalFadingEdgeEnabled(false);// 水平渐变隐藏
			}
		}

		private void addAudioAttachView(final Attachment attachment, boolean isExist,boolean showback) {
			// isExist chooses between the download button and the player controls. showback true
			// means the row is being rebuilt under an id that is already in attachmentMap.
			final LinearLayout audioLayout = (LinearLayout) layoutInflater.inflate(R.layout.note_attachment_audio, null);
			audioLayout.setId(viewIndex);
			videoLayoutList.add(audioLayout);
			mainLayout.addView(audioLayout);
			if (!showback) {
				attachmentMap.put(audioLayout.getId(), attachment);
				viewIndex++;
			}
			final ImageView downloadImg = (ImageView) audioLayout.findViewById(R.id.download_img);
			LinearLayout playVideoLl = (LinearLayout) audioLayout.findViewById(R.id.play_video_ll);
			if (isExist) {
				downloadImg.setVisibility(View.GONE);
				playVideoLl.setVisibility(View.VISIBLE);
			}else{
				downloadImg.setVisibility(View.VISIBLE);
				playVideoLl.setVisibility(View.GONE);
			}
			
			downloadImg.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					// The download runs off the main thread. Message 91 on handler2 carries this
					// row's index in positionList, and that handler rebuilds the audio rows.
					new Thread(new Runnable() {	
						@Override
						public void run() {
							try {								
								Rsync rsync = new Rsync(MyNoteActivity.this);
								rsync.downloadAttachment(attachment);
								/**下载完成，改变UI*/
								int downloadWhich = positionList.indexOf(audioLayout.getId());//得到点击几
								Message msg = new Message();
								msg.what = 91;
								Bundle data = new Bundle();
								data.putInt("audioId", downloadWhich);
								msg.setData(data);
								handler2.sendMessage(msg);
																
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			});
			final ImageView attach_player_start_img = (ImageView) audioLayout.findViewById(R.id.player_start_img);
			final ImageView attach_player_stop_img = (ImageView) audioLayout.findViewById(R.id.player_stop_img);
			SeekBar progressBar = (SeekBar) audioLayout.findViewById(R.id.time_progress);
			progressBar.setOnSeekBarChangeListener(seekListener);
			pbList.add(progressBar);
			final TextView startTimeTv = (TextView) audioLayout.findViewById(R.id.start_time_tv);
			tvList.add(startTimeTv);
			positionList.add(audioLayout.getId());//记录位置			
			TextView endTimeTv = (TextView) audioLayout.findViewById(R.id.end_time_tv);
			final StringBuilder attachClientPath = new StringBuilder();
			attachClientPath.append(Setting.ATTACHMENT_DIR_PATH).append(noteIdStr);
			Uri playUri = Uri.parse(attachClientPath + "/" + attachment.name);
			int i = 0;
			try {
				MediaPlayer durationPlayer = MediaPlayer.create(this, playUri);
				i = durationPlayer.getDuration();
				durationPlayer.release();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
	    	// The duration comes from a throwaway MediaPlayer; if creating it fails, the label
	    	// reads 00:00:00. Example: 3,725,000 ms gives 3725 s and 62 minutes, so hour 1, minute
	    	// 2, second 5, shown as "01:02:05".
	    	i = i / 1000;// 总时间
	    	int minute = i / 60;
	    	int hour = minute / 60;
	    	int second = i % 60;
	    	minute %= 60;
	      	endTimeTv.setText(String.format("%02d:%02d:%02d", hour, minute, second));
	      	
			ImageView attach_audio_del_img = (ImageView) audioLayout.findViewById(R.id.attach_audio_del_img);
			final TextView attach_filename_tv = (TextView) audioLayout.findViewById(R.id.camera_layout_filename_tv);
			final TextView attach_filesize_tv = (TextView) audioLayout.findViewById(R.id.camera_layout_filesize_tv);
			TextView attach_file_createtime_tv = (TextView) audioLayout.findViewById(R.id.camera_layout_filecreatetime_tv);
			// The size is shown as stored, with a KB suffix. The date is the moment the row is
			// built, not the file's own date.
			attach_filesize_tv.setText(String.valueOf(attachment.size) + "KB");
			attach_file_createtime_tv.setText(Utils.formatter(new Date()));
			attach_filename_tv.setText(attachment.name);
			/**删除音频附件*/
			attach_audio_del_img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MyNoteActivity.this);
					builder.setTitle("温馨提示");
					builder.setMessage("删除后将无法恢复，您确认删除吗？")
							.setCancelable(false)
							.setPositiveButton("确定",new DialogInterface.OnClickListener() {
		 						public void onClick(DialogInterface dialog,int which) {
		 							// Deletion hides the row and flags the database record as
		 							// deleted; no file is removed here. While any clip is playing,
		 							// deletion is refused.
		 							if(!isPlaying){
		 								mainLayout.removeView(audioLayout);
		 								attachmentMap.remove(audioLayout.getId());
		 								attachment.deleted = 1;
		 								idb.getDB().updateAttachment(attachment);	                        	
		 								change = true;
		 							}else{
		 								Toast.makeText(MyNoteActivity.this, "正在播放中，无法删除啦:(", 1000).show();
		 							}
		 								                        	
								}
							});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
			/**播放音频*/
			attach_player_start_img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// All rows share one player, so a new start is refused until the current clip
					// ends or is stopped.
					if (isPlaying) {
						Toast.makeText(MyNoteActivity.this,"正在播放中！", 1000).show();
					} else {
						isPlaying = true;
						// lastIndexOf picks the newest list entry for this id, which matters after
						// rebuilt rows have been appended to the lists again.
						isPlayId = positionList.lastIndexOf(audioLayout.getId());					
						attach_player_start_img.setVisibility(View.GONE);
						attach_player_stop_img.setVisibility(View.VISIBLE);
						try {
							// reset() returns the shared player to idle so a new data source can
							// be set; prepare() blocks until the file is ready.
							mMediaPlayer.reset();
							mMediaPlayer.setDataSource(attachClientPath + "/"+ attachment.name);
							mMediaPlayer.prepare();
							mMediaPlayer.start();
							// When a clip ends, the playing row's label and bar return to zero.
							// isPlayId keeps its index until another row starts.
							mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer arg0) {
									isPlaying = false;
									tvList.get(isPlayId).setText("00:00:00");
									pbList.get(isPlayId).setProgress(0);
									attach_player_start_img.setVisibility(View.VISIBLE);
									attach_player_stop_img.setVisibility(View.GONE);
								}
							});
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();						
						} catch (IOException e) {
							e.printStackTrace();						
						}
					}

				}
			});	
			/**停止播放*/
			attach_player_stop_img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					isPlaying = false;
					tvList.get(isPlayId).setText("00:00:00");
					pbList.get(isPlayId).setProgress(0);		
					isPlayId = DEFAULT_PLAY;
					
					attach_player_start_img.setVisibility(View.VISIBLE);
					attach_player_stop_img.setVisibility(View.GONE);
					
					// reset() is only needed while playing; a finished clip is already stopped.
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.reset();
					}
				}
			});
		}

		private void addPhotoAttachView(final Attachment attachment,boolean showback) {
			final LinearLayout photoLayout = (LinearLayout) layoutInflater.inflate(R.layout.note_attachment_img, null);

			photoLayout.setId(viewIndex);
			mainLayout.addView(photoLayout);
			if (!showback) {
				attachmentMap.put(photoLayout.getId(), attachment);
				viewIndex++;
			}
			imageCount++;
			ImageView attach_photo_img = (ImageView) photoLayout.findViewById(R.id.attach_photo_img);
			final StringBuilder attachClientPath = new StringBuilder();
			attachClientPath.append(Setting.ATTACHMENT_DIR_PATH).append(noteIdStr);
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size. A width or height of -1 means the file
			// could not be read as an image, and the row gets no picture.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(attachClientPath + "/" + attachment.name, options);
			// 无法读取图片尺寸时不显示图片
			if ( options.mCancel|| (options.outWidth == -1)|| (options.outHeight == -1)) {
				return;
			} else {
				// The second pass decodes with the sample size from ImageTools and 2-byte
				// ARGB_4444 pixels, half the memory of ARGB_8888.
				options.inSampleSize = ImageTools.computeSampleSize(options,400, 512 * 1024);
				options.inJustDecodeBounds = false;
				options.inDither = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				try {
					bitmap = BitmapFactory.decodeFile(attachClientPath + "/"
							+ attachment.name, options);
				} catch (OutOfMemoryError ex) {
					
				}
				// A null decode result shows the download_img_fail drawable instead of a picture.
				final Drawable drawable = bitmap == null ? this.getResources()
						.getDrawable(R.drawable.download_img_fail)
						: new BitmapDrawable(bitmap);
				attach_photo_img.setImageDrawable(drawable);	

				attach_photo_img.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// Opens the file in any image viewer; Setting.isMyApp stays false
							// until that screen returns.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Uri uri = Uri.fromFile(new File(attachClientPath + "/" + attachment.name));
							intent.setDataAndType(uri, "image/*");
							Setting.isMyApp = false;
							startActivityForResult(intent, 0);
						} catch (Exception e) {
						}
					}
				});
				ImageView attach_photo_del_img = (ImageView) photoLayout.findViewById(R.id.attach_photo_del_img);
				attach_photo_del_img.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						AlertDialog.Builder builder = new AlertDialog.Builder(MyNoteActivity.this);
						builder.setTitle("温馨提示");
						builder.setMessage("删除后将无法恢复，您确认删除吗？")
								.setCancelable(false)
								.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			 								public void onClick(DialogInterface dialog,int which) {
			 									mainLayout.removeView(photoLayout);
			 									attachmentMap.remove(photoLayout.getId());
			 									attachment.deleted = 1;
			 									change = true;	
			 									 idb.getDB().updateAttachment(attachment);
			 									imageCount--;
										}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.cancel();
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					}
				});
			}


		}
		/**
		 * 获取GPS位置
		 * */
		Thread getLocationT = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {			            			           						
					// Any failure, including no available location, leaves the earlier
					// Setting.gpx_x and gpx_y values in place.
					getGps gps = new getGps(MyNoteActivity.this);
					Location location = gps.getportLocation();
					Setting.gpx_x = String.valueOf(location.getLongitude());
					Setting.gpx_y =String.valueOf(location.getLatitude());
				} catch (Exception e) {
				}
				
			}
		});
		
		private void onAudio(String oldRecorderPath) {
			// Audio attachments are built with 0 as the third argument and images with 1. A row is
			// added only when loadIcon succeeds.
			Attachment attachment = new Attachment((telriRioApplication) getApplicationContext(), null, 0);
			attachment.setFilePath(newRecorderFilePath);
			if (attachment.loadIcon()) {
				
				addAudioAttachView(attachment,true,false);
				if (isPauseSave == true) {
					saveAndClose();
				}
			}
		}

		private void onPhoto() {
			Attachment attachment = new Attachment((telriRioApplication) getApplicationContext(), null, 1);
			attachment.setFilePath(tempFileName);
			try {
				// Makes the note's cover image from the new photo. A failure, including running
				// out of memory, still lets the row be added.
				ImageTools.saveMyBitmap(String.valueOf(currentNote.note_id),tempFileName);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
			}
			if (attachment.loadIcon()) {
				addPhotoAttachView(attachment,false);
			}

		}

		private void onGallery(Intent intentData) {
			String newImagePath = randomName("jpg");
			String oldImagePath = "";
			try {
				// A gallery result is either a MediaStore URI, resolved to a file path through its
				// DATA column, or a plain URI whose path is used when no cursor comes back.
				Uri uri = intentData.getData();
				String[] projection = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(uri, projection, null, null, null);
				if (cursor != null) {
					int cIndex = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					oldImagePath = cursor.getString(cIndex);
				} else {
					oldImagePath = uri.getPath();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Log.e(TAG, e.toString());
			}
			// If the path could not be resolved, the string stays empty and nothing is added.
			// Otherwise the picture is copied to a new path of this note's own before it becomes
			// an attachment.
			if (!oldImagePath.equals("")) {
				Utils.copyFile(oldImagePath, newImagePath);
				Attachment attachment = new Attachment((telriRioApplication) getApplicationContext(), null, 1);
				attachment.setFilePath(newImagePath);
				if (attachment.loadIcon()) {
					try {
						ImageTools.saveMyBitmap(String.valueOf(currentNote.note_id),newImagePath);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
					}
					addPhotoAttachView(attachment,false);
				}
			}
		}

		private void onHandWrite() {
			String newImagePath = randomName("jpg");
			// The handwriting screen leaves its picture at HANDWRITE_IMG_PATH. It is copied like a
			// gallery image, and the brush temp file is removed afterwards.
			String oldImagePath = Setting.HANDWRITE_IMG_PATH;
			if (!oldImagePath.equals("")) {
				Utils.copyFile(oldImagePath, newImagePath);
				Attachment attachment = new Attachment((telriRioApplication) getApplicationContext(), null, 1);
				attachment.setFilePath(newImagePath);
				if (attachment.loadIcon()) {
					try {
						ImageTools.saveMyBitmap(String.valueOf(currentNote.note_id),newImagePath);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
					}
					addPhotoAttachView(attachment,false);
				}
				MyUtils.deleteFile(new File(Setting.BRUSHTEMP_IMG_TEMP_PATH));
			}

		}


		protected void onActivityResult(int requestCode, int resultCode,
				Intent intentData) {

			// 分享
			if (mSsoHandler != null) {
				// Weibo SSO login returns through this method, so its callback is forwarded before
				// anything else.
				mSsoHandler.authorizeCallBack(requestCode, resultCode,
						intentData);
			}
			
			Setting.isMyApp = true;			
			// Request code 0 with RESULT_OK is treated as a camera photo and posts message 1.
			if (requestCode == 0 && resultCode == RESULT_OK) {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
			// Result codes set by this app's own screens: 10 means handwriting is done, 11 a
			// category was chosen, and 66 attachments were deleted elsewhere.
			switch (resultCode) {
			case 10:// 如果是手写涂鸦界面返回结果
				handler.sendEmptyMessage(10);
				break;
			case 11:
				Message msg_cresult_create_category = new Message();
				msg_cresult_create_category.what = 4;
				msg_cresult_create_category.obj = intentData;
				handler.sendMessage(msg_cresult_create_category);
				break;
			
			
			case 66:
				Message msg_reset = new Message();
				msg_reset.what = 66;
				msg_reset.obj = intentData;
				handler.sendMessage(msg_reset);
				break;
			default:
				break;
			}

			switch (requestCode) {

			case GALLERY:
				Message msg_gallery = new Message();
				msg_gallery.what = 2;
				msg_gallery.obj = intentData;
				handler.sendMessage(msg_gallery);
				break;
			default:
				break;

			}

		}

		// 得到传入的各种信息
		private void getNoteFromOtherActivity() {
			// Only note_id is taken from the parcel; the full note is read again from the
			// database.
			Bundle mBundle = this.getIntent().getExtras();
			FROM = mBundle.getInt(Setting.EXTRA_SOURCE);
			if (FROM == Setting.FROM_DB) {
				currentNote = mBundle.getParcelable(EXTRA_NOTE);
				currentNote = idb.getDB().queryNote(String.valueOf(currentNote.note_id));
				noteIdStr = String.valueOf(currentNote.note_id);
				// Resources download in the background while attachment rows are built on this
				// thread.
				if (checkResourceTask == null || checkResourceTask.getStatus() != AsyncTask.Status.RUNNING) {
					checkResourceTask = new CheckResourceTask();
					checkResourceTask.setListener(checkResourceTaskListener);
					checkResourceTask.execute();
					
					currentNote.attachmentList = idb.getAttachMents(currentNote);
					Category cat = idb.getCategory(currentNote);
					if (cat != null) {
						notebookId = cat.cat_id;
						notebook = cat.name;
					}
					currentNote.attachment_count = attachment_database.size();
					attachments = idb.getAttachMents(currentNote);
					final StringBuilder attachClientPath = new StringBuilder();
					attachClientPath.append(Setting.ATTACHMENT_DIR_PATH).append(currentNote.note_id);
					for (Attachment attachment : attachments) {
						if (attachment != null) {
							File file = new File(attachClientPath + "/"+ attachment.name);
							// The entry is written under the current viewIndex before the type
							// check. The add*View calls put it again under the same id and advance
							// viewIndex; images still waiting for download do not advance it.
							attachmentMap.put(viewIndex, attachment);
							String attachname = attachment.name;
							String attachType = attachname.substring(attachname.lastIndexOf(".") + 1,
											attachname.length());
							if (attachType.equalsIgnoreCase("jpg")
									|| attachType.equalsIgnoreCase("png")
									|| attachType.equalsIgnoreCase("gif")) {
								// Missing images get no row yet: they are queued and shown by
								// message 90 after the download. Missing audio does get a row, but
								// with a download button instead of the player.
								if (!file.exists()) {// 需下载的图片
									attachToDownload.offer(attachment);
									attachToDownload2.add(attachment);
								}else {
									addPhotoAttachView(attachment,false);
								}
								
							} else if (attachType.equalsIgnoreCase("amr")
											|| attachType.equalsIgnoreCase("mp3")
											|| attachType.equalsIgnoreCase("wav")) {
								if (!file.exists()) {
									attachToDownload2.add(attachment);	
									addAudioAttachView(attachment,false,false);
								}else{
									addAudioAttachView(attachment,true,false);
								}								
							}
												
							else {
								addAttachView(attachment,false);
							}
						}
					}
					// Starts downloading any queued images.
					syncAttachs();
				}
			}
		}

		private void addAttachView(Attachment attachment, boolean showback) {
			LinearLayout attachmentLayout = (LinearLayout) layoutInflater
					.inflate(R.layout.note_attachment_other, null);

			attachmentLayout.setId(viewIndex);
			mainLayout.addView(attachmentLayout);
			if (!showback) {
				if (attachmentMap == null) {
					attachmentMap = new HashMap<Integer, Attachment>();
				}
				attachmentMap.put(attachmentLayout.getId(), attachment);
				viewIndex++;
			}
			TextView attach_filename_tv = (TextView) attachmentLayout
					.findViewById(R.id.filename_tv);
			TextView attach_filesize_tv = (TextView) attachmentLayout
					.findViewById(R.id.filesize_tv);
			attach_filesize_tv.setText(String.valueOf(attachment.size) + "KB");
			attach_filename_tv.setText(attachment.name);

		}

		/**
		 * 保存记事
		 */
		private boolean save() {
			// New attachments are inserted first so they carry this note's id. The note row is
			// then updated with the current time, the chosen category and the last known location.
			updateAttachment(currentNote);
			currentNote.update_time = new Date();
			currentNote.category_id = notebookId;
			currentNote.category = notebook;
			currentNote.gps_x = Setting.gpx_x;
			currentNote.gps_y = Setting.gpx_y;
			
			if(getLocationT.isAlive()){
				getLocationT.stop();
			}
			
			idb.update(currentNote);
			return true;
		}

		private void onCategory(Intent intentData) {
			Bundle bundle = intentData.getExtras();
					notebookId = bundle.getLong("notebookId");
					notebook = bundle.getString("notebookName");
					// Null-safe comparison: a change is flagged when the chosen name differs from
					// the one held when the picker opened, such as null to "Work" or "Work" to
					// "Home".
					if(tempnotebook == null ? notebook != null : !tempnotebook.equals(notebook)){
						change = true;
					}
		}



		private void updateAttachment(Note note) {
			
			if (attachmentMap != null) {
				HashMap<String, String> attIds = new HashMap<String, String>();
				long lastId = 0;
				Set<Integer> keySet = attachmentMap.keySet();
				Iterator<Integer> iter = keySet.iterator();
				while (iter.hasNext()) {
					Integer key = iter.next();
					Attachment attachment = attachmentMap.get(key);
					// Only attachments never stored still have id 0. Each one gets the note id, a
					// creation time and a generated id before it is inserted.
					if (attachment.attachment_id == 0) {
						attachment.note_id = note.note_id;
						attachment.create_time = new Date();
						attachment.attachment_id = Utils.generateID(Setting.USER_ID); 
						// If generateID repeats an id already given out in this pass, the new id
						// becomes the last id + 1. For example, 5000 followed by 5000 again gives
						// 5001.
						if (true == attIds.containsKey(String.valueOf(attachment.attachment_id))) {
							attachment.attachment_id = lastId + 1;
						}
						lastId = attachment.attachment_id;
						attIds.put(String.valueOf(attachment.attachment_id),attachment.client_path);
						idb.getDB().insertAttachment(attachment);
					}
				}
			}
		}

		private String randomName(String type) {
			// Side effect: the path is kept in tempFileName, which onPhoto reads.
			tempFileName = Utils.generateAttachmentPath(currentNote.note_id, type);
			return tempFileName;
		}

		private void syncAttachs() {
			// Runs only when images are waiting. The task is given attachToDownload2, which also
			// holds missing audio.
			if (!attachToDownload.isEmpty()) {					
				if (online.online()) {
					// The SNYC_TYPE_WIFE preference defaults to true, meaning downloads wait for
					// Wi-Fi; when it is false, any connection is used.
					boolean wifesync = iPre.getBoolean("SNYC_TYPE_WIFE", true);
					if (wifesync) {
						if (online.isWifiActive()) {
							if (syncAttachTask != null && syncAttachTask.getStatus() == AsyncTask.Status.RUNNING) {
								displayToast("目前正在下载附件！");
							} else {
								InfoConstants.att = true;
								syncTask = new SyncTask(MyNoteActivity.this,attachToDownload2);
								syncTask.setListener(syncListener);
								syncTask.execute();
							}
						} else {
							displayToast("当前没有连接至WiFi，无法下载附件哟 : (");
						}
					} else {
						if (syncAttachTask != null && syncAttachTask.getStatus() == AsyncTask.Status.RUNNING) {
							displayToast("目前正在下载！");
						} else {
							InfoConstants.att = true;
                            syncTask = new SyncTask(MyNoteActivity.this,attachToDownload2);
                            syncTask.setListener(syncListener);
                            syncTask.execute();
						}

					}
				} else {
					// Offline: message 88 opens the network settings dialog.
					handler.sendEmptyMessage(88);
				}
			}
		}

		private void setNetworks() {
			CustomDialog.showSetNetWorksDialog(this);
		}

		private boolean checkAttachmentSize(String path) {
			boolean fits = false;
			try {
				File f = new File(path);
				FileInputStream fis;

				fis = new FileInputStream(f);
				// available() is taken as the file size. Files over 2,097,152 bytes show a toast
				// and return false, and an unreadable file also returns false.
				if (fis.available() > SINGLEFILESIZE) {
					Toast.makeText(this,R.string.toast_single_attchment_too_big,Toast.LENGTH_LONG).show();
				} else {
					fits = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return fits;
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if(AmrUtils.isRecording){
					Toast.makeText(this, "录音中，请先保存录音", 1000).show();
					return true;
				}else if (change) {
					CustomDialog.showCustomNoteQuit(this, handler);	
					return true;
				} else {
					/** 没有图片时，删除封面 */
					if (imageCount == 0) {
						File file = new File(Setting.THUMBNAIL_DIR_PATH
								+ currentNote.note_id + "/" + "thumbnail.jpg");
						if (file.exists()) {
							file.delete();
						}
					}
					finish();
				}

			}
			// Keys other than back get the default handling. In the last back branch, finish() has
			// already been called before this line.
			return super.onKeyDown(keyCode, event);
		}

		/**
		 * 事件管理
		 * */
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// Every case runs on the main thread. The what codes come from onActivityResult,
				// the download listeners, the audio button and the CustomDialog dialogs that are
				// given this handler.
				switch (msg.what) {
				case 1:
					onPhoto();
					change = true;
					break;
				case 2:
					if (msg.obj != null) {
						onGallery((Intent) msg.obj);
						change = true;
					}
					break;
				case 3:
					onAudio(msg.getData().get("record_path").toString());
					break;

				case 4:
					onCategory((Intent) msg.obj);
					break;
			
	
				case 10:
					onHandWrite();
					break;			
			
				case 88:
					setNetworks();
					break;
				
				
				/** 附件下载失败/成功返回 */
				case 90:
					// Only the images that waited for the download; the others have their rows.
					attachments = new ArrayList<Attachment>(attachToDownload);
					attachToDownload.clear();
					final StringBuilder attachClientPath1 = new StringBuilder();
					attachClientPath1.append(Setting.ATTACHMENT_DIR_PATH).append(currentNote.note_id);
					
					for (Attachment attachment : attachments) {
						if (attachment != null) {
							File file = new File(attachClientPath1 + "/" + attachment.name);
							attachmentMap.put(viewIndex, attachment);
							String attachname = attachment.name;
							String attachType = attachname.substring(attachname.lastIndexOf(".") + 1,attachname.length());
							if (attachType.equalsIgnoreCase("jpg")
									|| attachType.equalsIgnoreCase("png")
									|| attachType.equalsIgnoreCase("gif")) {
								if (!file.exists()) {// 需下载的图片													
									attachToDownload.offer(attachment);
									attachToDownload2.add(attachment);
								} else {
									try {
										ImageTools.saveMyBitmap(String.valueOf(currentNote.note_id),attachClientPath1 + "/" + attachment.name);
									} catch (IOException e) {
										e.printStackTrace();
									} catch (OutOfMemoryError e) {
									} 
									addPhotoAttachView(attachment,false);
								}
							} else if (attachType.equalsIgnoreCase("amr")
									|| attachType.equalsIgnoreCase("mp3")
									|| attachType.equalsIgnoreCase("wav")) {
								if (!file.exists()) {
									attachToDownload2.add(attachment);
								}else{
									addAudioAttachView(attachment,true,false);
								}								
							}
							else {
								addAttachView(attachment,false);
							}
						}
					}
					break;
				case 56:
					// Messages 56 and 57 both clear the binding through SettingSyncAct.quitbind,
					// then open registration or login and close this screen.
					SettingSyncAct.quitbind(iPre.edit());
					Intent intent3 = new Intent();
					intent3.putExtra("login", true);
					intent3.setClass(MyNoteActivity.this, RegisterActivity.class);
					startActivity(intent3);
					finish();				
					break;
				case 57:
					SettingSyncAct.quitbind(iPre.edit());
					Intent intent2 = new Intent();
					intent2.setClass(MyNoteActivity.this, LoginActivity.class);
					startActivity(intent2);
					finish();				
					break;			
				// Message 54 leaves without saving, first removing the cover when no photos
				// remain; message 53 saves and closes.
				case 54:
					/** 没有图片时，删除封面 */
					if (imageCount == 0) {
						File file = new File(Setting.THUMBNAIL_DIR_PATH
								+ currentNote.note_id + "/" + "thumbnail.jpg");
						if (file.exists()) {
							file.delete();
						}
					}	
					finish();
					break;
				case 53:
					saveAndClose();
					break;					
				case 19:
					CustomDialog.showCustomNoteQuit(MyNoteActivity.this,handler);
					break;	
					
				case 66:
					// All rows are cleared here, and reset() rebuilds them from the map entries
					// that remain.
					mainLayout.removeAllViews();
					Intent intent1 = (Intent) msg.obj;
					Bundle bundle = intent1.getBundleExtra("map");
					ArrayList<Integer> indexList = bundle.getIntegerArrayList("indexlist");					
					reset(indexList);	
					break;
					
				case 99:
					if (isPlayId == DEFAULT_PLAY) {
						break; // a tick queued before stop: no row plays now
					}
					// Same hh:mm:ss split as the duration label. The bar's maximum is the clip
					// length in ms, so its progress equals the position in ms.
					int i  = mMediaPlayer.getCurrentPosition();									
					i = i / 1000;// 当前时间
			    	int minute = i / 60;
			    	int hour = minute / 60;
			    	int second = i % 60;
			    	minute %= 60;
			    	tvList.get(isPlayId).setText(String.format("%02d:%02d:%02d", hour, minute, second));
			    	pbList.get(isPlayId).setMax(mMediaPlayer.getDuration());
			    	pbList.get(isPlayId).setProgress(mMediaPlayer.getCurrentPosition());																		
					break;									
						
				default:
					break;
				}

			}

		};

		/**
		 * 音频附件下载完成后刷新音频视图
		 * */
		Handler handler2 = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 91:
						for (int i = 0; i < videoLayoutList.size(); i++) {
							// 新录的音频还未存入数据库，保留其行
							Attachment shown = attachmentMap.get(videoLayoutList.get(i).getId());
							if (shown != null && shown.attachment_id == 0) {
								continue;
							}
							mainLayout.removeView(videoLayoutList.get(i));
							attachmentMap.remove(videoLayoutList.get(i).getId());														
						}
						// Audio rows are then rebuilt from the database, picking up downloaded
						// files; other attachment types are skipped in this loop.
						attachments = idb.getAttachMents(currentNote);
						final StringBuilder attachClientPath = new StringBuilder();
						attachClientPath.append(Setting.ATTACHMENT_DIR_PATH).append(currentNote.note_id);
						
						for (int j = 0;j< attachments.size(); j++) {
							Attachment attachment = attachments.get(j);
							if (attachment != null) {
								File file = new File(attachClientPath + "/"+ attachment.name);
								attachmentMap.put(viewIndex, attachment);
								String attachname = attachment.name;
								String attachType = attachname.substring(attachname.lastIndexOf(".") + 1,attachname.length());												
								if (attachType.equalsIgnoreCase("amr")
										|| attachType.equalsIgnoreCase("mp3")
										|| attachType.equalsIgnoreCase("wav")) {
									if (!file.exists()) {
										addAudioAttachView(attachment,false,false);
									}else{
										addAudioAttachView(attachment,true,false);
									}
								}
							}
						}
					
					break;
				default:
					break;
				}

			}

		};


		public void displayToast(String str) {
			Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
			toast.show();
		}

		
		@Override
		protected void onDestroy() {
			// Stops the timer and releases the player, then recycles the photo bitmap and cancels
			// any recording in progress.
			setAudioClose();
			if (bitmap != null) {
				bitmap.recycle();
				System.gc();
			}
			
			if (amrUtils != null) {
				amrUtils.cancelRecord();
			}
			super.onDestroy();
		}

		private class CheckResourceTask extends GenericTask {
			@Override
			protected TaskResult _doInBackground(TaskParams... params) {
				
				// Runs in the background: for each resource row of this note, the file is fetched
				// into RESOURCE_DIR_PATH/<note id>/ unless it is already there.
				ArrayList<Resource> resources = idb.getResource(String.valueOf(currentNote.note_id));
				
				for (Resource resource : resources) {
					String serverPathString = resource.server_path;
					String clientPath = Setting.RESOURCE_DIR_PATH + "/"
							+ String.valueOf(resource.note_id);

					File file = new File(clientPath);
					if (!file.exists()) {
						file.mkdir();
					}
					File resourceDir = file;
					clientPath = clientPath + "/" + resource.name;
					file = new File(clientPath);
					// Files already present are skipped, as is any name that resolves outside the
					// note's resource folder.
					if (!file.exists() && isInsideDir(resourceDir, file)) {
						try {
							Agent webAgent = new Agent();
							Response response = webAgent
									.requestResource(serverPathString);
							if (response != null) {
								response.saveFile(clientPath);
							}

						} catch (HttpException e) {
							e.printStackTrace();
						}
					}
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Object... values) {
				super.onProgressUpdate(values);
			}
		}

		/**
		 * Canonical paths resolve "..". With dir /res/12, "a.png" passes and "../13/a.png" fails.
		 * The added separator keeps /res/123/a.png from matching /res/12, and any IOException
		 * yields false.
		 */
		private static boolean isInsideDir(File dir, File file) {
			try {
				String base = dir.getCanonicalPath();
				if (!base.endsWith(File.separator)) {
					base = base + File.separator;
				}
				return file.getCanonicalPath().startsWith(base);
			} catch (IOException e) {
				return false;
			}
		}

		private SaveTask saveTask = null;

		private TaskListener saveListener = new TaskListener() {
			// 必须要重写getName()方法,返回一个String用来区分不同的来源
			public String getName() {
				return "getShareNotesListener";
			}

			public void onCancelled(GenericTask task) {
			}

			// Brings MainActivity to the front with the note's category, sets result 1119 for the
			// caller and closes this screen.
			public void onPostExecute(GenericTask task, TaskResult result) {
				savingDialog.dismiss();
				Intent intent = new Intent(MyNoteActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("notebook", notebook);
				intent.putExtra("notebookId", notebookId);
				startActivity(intent);
				MyNoteActivity.this.setResult(1119);
				finish();
			
			}
			public void onPreExecute(GenericTask task) {		
				savingDialog = ProgressDialog
				.show(MyNoteActivity.this, "保存", "正在保存资料…", true);
			}
			public void onProgressUpdate(GenericTask task, Object param) {
			}

		};

		private TaskListener syncListener = new TaskListener() {

			@Override
			public String getName() {
				return "syncNotesListener";
			}

			@Override
			public void onCancelled(GenericTask task) {

			}

			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {

				// Sent whether or not the download succeeded; message 90 rebuilds the image rows
				// from the queue.
				handler.sendEmptyMessage(90);
			}

			@Override
			public void onPreExecute(GenericTask task) {
				displayToast("开始加载图片啦！");
			}

			@Override
			public void onProgressUpdate(GenericTask task, Object param) {

			}

		};

		private TaskListener syncAttachListener = new TaskListener() {

			@Override
			public String getName() {
				return "syncAttachListener";
			}

			@Override
			public void onCancelled(GenericTask task) {
			}

			@Override
			public void onPreExecute(GenericTask task) {
				displayToast("开始附件下载！");
			}

			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
				handler.sendEmptyMessage(90);
			}

			@Override
			public void onProgressUpdate(GenericTask task, Object param) {

			}

		};
		
		private class SaveTask extends GenericTask {
			@Override
			protected TaskResult _doInBackground(TaskParams... params) {
							
				// Runs off the main thread and performs the attachment inserts and the note
				// update.
				save();	
				savingDialog.dismiss();
				return null;
			}

			@Override
			protected void onProgressUpdate(Object... values) {
				super.onProgressUpdate(values);
			}
		}

		/**************************** 录音功能 ***************************/

		private AmrUtils amrUtils = null;

		/**
		 * Shows the timer label and indicator, then has AmrUtils record to a new path under this
		 * note.
		 */
		private void startRecord() {
			startTimeTv.setVisibility(View.VISIBLE);
			flashingImg.setVisibility(View.VISIBLE);
			amrUtils = new AmrUtils(startTimeTv, MyNoteActivity.this);						
			newRecorderFilePath = randomName("amr");
			amrUtils.recordChat(newRecorderFilePath);
		}

		private String saveRecord() {
			startTimeTv.setVisibility(View.GONE);
			flashingImg.setVisibility(View.GONE);
			String path = "";
			// stopRecord ends the recording and cancelRecord then releases the recorder.
			amrUtils.stopRecord();
			amrUtils.cancelRecord();
			return path;
		}

		/**************************** 关闭播放 ***************************/
		private void setAudioClose() {
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}

			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
			}
		}

		/**************************** 语音播放进度 ***************************/
		private TimerTask mTimerTask = new TimerTask() {

			@Override
			public void run() {
				
				// Runs on the Timer's own thread, so it only posts message 99 and leaves UI
				// changes to the handler.
				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying() && isPlaying) {
						handler.sendEmptyMessage(99);
					}
				}
			}
		};

		/** 拖动进度条时暂停、跳转并继续播放 */
		SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// isPlaying is tested first, so pbList is only indexed while a row plays. Touches
				// on other rows' bars are ignored.
				if (isPlaying && seekBar == pbList.get(isPlayId)) {
					mMediaPlayer.start();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (isPlaying && seekBar == pbList.get(isPlayId)) {
					mMediaPlayer.pause();
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek. Progress set by message 99 has fromUser false, so it does
				// not loop back into seekTo.
				if (fromUser && isPlaying && seekBar == pbList.get(isPlayId)) {
					mMediaPlayer.seekTo(progress);
				}
			}
		};
	
		/******************** 为截屏分享而加 *****************************/
		private void savePictureForShare() {
			// Captures the whole WebView content, draws it into an ARGB_8888 bitmap and writes it
			// as JPEG at quality 80 to SHARE_IMG_PATH, which both share paths read.
			Picture picture = myNoteContent.capturePicture();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			int width = picture.getWidth();
			int height = picture.getHeight();
			// A zero-size picture, such as when nothing has loaded yet, writes no file.
			if (width > 0 && height > 0) {
				Bitmap bmp = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp);
				picture.draw(canvas);
				bmp.compress(CompressFormat.JPEG, 80, baos);
				try {
					FileOutputStream fos = new FileOutputStream(
							Setting.SHARE_IMG_PATH);
					if (fos != null) {
						bmp.compress(CompressFormat.JPEG, 80, fos);
						fos.close();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!bmp.isRecycled()) {
					bmp.recycle(); // 回收图片所占的内存
					System.gc(); // 提醒系统及时回收
				}
			}

		}
		
		/************** 分享到微信朋友圈 ******************/

		// 判断微信版本是否支持发送到朋友圈
		private boolean checkIsCanSendToWeixin() {
			int wxSdkVersion = api.getWXAppSupportAPI();
			if (wxSdkVersion < TIMELINE_SUPPORTED_VERSION) {
				return false;
			} else {
				return true;
			}
		}
		
		@Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			setIntent(intent);
			// Dispatches WeChat callbacks carried by the intent to onReq and onResp.
			api.handleIntent(intent, this);
		}

		@Override
		public void onReq(BaseReq req) {
			switch (req.getType()) {
			// Only show-message requests are handled; the cast matches the request type.
			case 4:
				goToShowMsg((ShowMessageFromWX.Req) req);
				break;
			default:
				break;
			}
		}

		@Override
		public void onResp(BaseResp resp) {
		
			int result = 0;
			// Maps the reply code to a string resource for the toast: success, cancelled by the
			// user, denied, or unknown for anything else.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				result = R.string.errcode_success;
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = R.string.errcode_cancel;
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = R.string.errcode_deny;
				break;
			default:
				result = R.string.errcode_unknown;
				break;
			}

			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		}

		private void goToShowMsg(ShowMessageFromWX.Req showReq) {
			WXMediaMessage wxMsg = showReq.message;
			WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
			StringBuffer msg = new StringBuffer(); // 组织一个待显示的消息内容
			msg.append("description: ");
			msg.append(wxMsg.description);
			msg.append("\n");
			msg.append("extInfo: ");
			msg.append(obj.extInfo);
			msg.append("\n");
			msg.append("filePath: ");
			msg.append(obj.filePath);
		}

		private void sendToWeixin(int which) {
			File file = new File (Setting.SHARE_IMG_PATH);
			if (!file.exists()) {
				getString(R.string.send_img_file_not_exist);
			} else {			
			/** 图片发送 */
			WXImageObject imgObj = new WXImageObject();
			imgObj.setImagePath(Setting.SHARE_IMG_PATH);

			
			
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			Bitmap bmp = BitmapFactory.decodeFile(Setting.SHARE_IMG_PATH);
			// The thumbnail is 100 px wide with its height scaled to keep the ratio, so an 800x600
			// image gives 100x75.
			int w = bmp.getWidth();
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
					THUMB_SIZE * bmp.getHeight() / w, true);
			bmp.recycle();

			msg.thumbData = ThirdUtil.bmpToByteArray(thumbBmp, true); // 设置缩略图
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img"); // transaction字段用于唯一标识一个请求
			req.message = msg;
			// which = 0 sends to a chat and 1 to the timeline; any other value leaves the
			// request's default scene.
			switch (which) {
			case 0:
				req.scene = SendMessageToWX.Req.WXSceneSession; // 发送给好友
				break;
			case 1:
				req.scene = SendMessageToWX.Req.WXSceneTimeline; // 发送到朋友圈
				break;
			default:
				break;
			}
			System.out.println("appid---" + "YOUR_WEIXIN_APP_ID");
			api.sendReq(req);
		}
		}

		private String buildTransaction(final String type) {
			// The type followed by the current time in ms keeps transaction strings distinct; a
			// null type gives just the time.
			return (type == null) ? String.valueOf(System.currentTimeMillis())
					: type + System.currentTimeMillis();
		}
	/******************** 微信分享 ******************/
	
	/******************** popwindow 类 ******************/
	/**
	 * 分享类
	 * 
	 */
	class PopWindow {
		public boolean popIsShow = false;

		public View view;
		private Context context = null;
		private PopupWindow mPopupWindow = null;

		public RelativeLayout share1Layout, share2Layout, share3Layout;


		/**
		 * Holds only the context. The popup itself is built each time ShowWin runs and dropped by
		 * dismiss().
		 */
		public PopWindow(Context context) {
			popIsShow = false;
			this.context = context;
			mPopupWindow = null;
		}


		public void dismiss() {
			if (mPopupWindow != null) {
				mPopupWindow.setFocusable(false);
				popIsShow = false;
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
		}

		public void ShowWin() {
			// Closing any open popup first keeps at most one on screen.
			dismiss();

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View foot_popupwindwow = inflater.inflate(
					R.layout.share_popwindow, null, false);

			mPopupWindow = new PopupWindow(foot_popupwindwow,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	
			mPopupWindow.setFocusable(true);
			// Any touch on the popup content closes it.
			mPopupWindow.getContentView().setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					popIsShow = false;
					mPopupWindow.dismiss();
					return true;
				}
			});
			mPopupWindow.getContentView().setFocusableInTouchMode(true);
			mPopupWindow.getContentView().setFocusable(true);
			mPopupWindow.getContentView().requestFocus();
			mPopupWindow.getContentView().setOnKeyListener(
					new OnKeyListener() {
						
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							if (event.getAction() == KeyEvent.ACTION_DOWN
									&& keyCode == KeyEvent.KEYCODE_BACK){
								popIsShow = false;
								// 监听到 Back键按下逻辑
							}
							// Every key closes the popup. Returning false lets the key go on to
							// other handlers.
							mPopupWindow.dismiss();
							return false;

							}
					});
			// Anchored directly below the share button of the activity passed as context.
			mPopupWindow.showAsDropDown(((Activity) context).findViewById(R.id.share_btn));
			mPopupWindow.update();
			
			popIsShow = true;

			share1Layout = (RelativeLayout) foot_popupwindwow
					.findViewById(R.id.share_layout_1);
			share2Layout = (RelativeLayout) foot_popupwindwow
					.findViewById(R.id.share_layout_2);
			share3Layout = (RelativeLayout) foot_popupwindwow
					.findViewById(R.id.share_layout_3);

			share1Layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
										
					popIsShow = false;
					mPopupWindow.dismiss();
					
					savePictureForShare();
					
					// A stored, non-empty, unexpired token goes straight to ShareActivity.
					// Otherwise SSO login runs when online, and its result arrives through
					// onActivityResult and AuthDialogListener; offline, the network dialog opens.
					Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(MyNoteActivity.this);
					
					if (accessToken.getToken() != null && !accessToken.getToken().equals("") && accessToken.isSessionValid()){

						Intent it = new Intent(MyNoteActivity.this, ShareActivity.class);
						it.putExtra("com.weibo.android.accesstoken",accessToken.getToken());
						it.putExtra("com.weibo.android.token.expires",accessToken.getExpiresTime());
						it.putExtra("name", nameString);
						it.putExtra("info", infoString);
						startActivity(it);

					} else if (online.online()) {
						mSsoHandler = new SsoHandler(MyNoteActivity.this, mWeibo);
						mSsoHandler.authorize(new AuthDialogListener());
					} else {
						setNetworks();
					}

				}
			});

			share2Layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popIsShow = false;
					mPopupWindow.dismiss();
					// When Utils.checkwx reports no WeChat, a prompt offers to open the WeChat
					// website instead of sharing.
					if(!Utils.checkwx(MyNoteActivity.this)){
						new AlertDialog.Builder(MyNoteActivity.this)  
		    			.setTitle("该设备还没有安装微信")  
		    			.setMessage("您还没有安装微信，无法使用此功能。现在就去安装微信，把您喜欢的作品分享给好友。") 
		    			.setPositiveButton("下载", new DialogInterface.OnClickListener() {  
		    			    @Override  
		    			    public void onClick(DialogInterface dialog, int which) {
		    			    	Intent webintentIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://weixin.qq.com/"));    							
		    			    	startActivity(webintentIntent); 		    			        		    			      			    	
		    			    }  
		    			})  
		    			.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		    			    @Override  
		    			    public void onClick(DialogInterface dialog, int which) {  
		    			    		    			       	    			      			    	
		    			    }  
		    			}).create().show();
					}else{
					savePictureForShare();
					sendToWeixin(0);
					}
				}
			});

			share3Layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popIsShow = false;
					mPopupWindow.dismiss();
					if(!Utils.checkwx(MyNoteActivity.this)){
						new AlertDialog.Builder(MyNoteActivity.this)  
		    			.setTitle("该设备还没有安装微信")  
		    			.setMessage("您还没有安装微信，无法使用此功能。现在就去安装微信，把您喜欢的作品分享给好友。") 
		    			.setPositiveButton("下载", new DialogInterface.OnClickListener() {  
		    			    @Override  
		    			    public void onClick(DialogInterface dialog, int which) {
		    			    	Intent webintentIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://weixin.qq.com/"));    							
		    			    	startActivity(webintentIntent); 		    			        		    			      			    	
		    			    }  
		    			})  
		    			.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		    			    @Override  
		    			    public void onClick(DialogInterface dialog, int which) {  
		    			    		    			       	    			      			    	
		    			    }  
		    			}).create().show();
					}else{
						savePictureForShare();
						// Posting to the timeline also needs a WeChat version of at least
						// TIMELINE_SUPPORTED_VERSION.
						if (!checkIsCanSendToWeixin()) {
							Toast.makeText(context,
									"抱歉，您的微信版本不支持发送到朋友圈", Toast.LENGTH_LONG)
									.show();
							
						}else{
							sendToWeixin(1);
							
						}
					}
				}
			});
		}




		public boolean popIsShow() {
			return popIsShow;
		}
	}

	/******************** 网页双击打开 ******************/
	class onDoubleClick implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Two ACTION_DOWNs less than 1000 ms apart open the full-screen view. Downs at 0 and
			// 600 ms open it; downs at 0 and 1500 ms only reset the counter, and the next tap
			// counts as a first one.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				count++;  
	              if(count == 1){  
	                  firClick = System.currentTimeMillis();  
	              }else if(count == 2){  
	                  secClick = System.currentTimeMillis();  
	                  if(secClick - firClick < 1000){  
	                	  Intent intent = MyNoteWebViewActivity
								.createIntent(currentNote);
	                	  startActivity(intent);  
	                    }  
	                  count = 0;  
	                  firClick = 0;  
	                  secClick = 0;   
	              }  
	          }  
	          // Returning true consumes every touch, so the WebView itself never receives them.
	          return true;  

		}
	}

	/******************** 微博分享 ******************/

	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			// The token and expiry string come from the authorization bundle. Only a valid session
			// is stored through AccessTokenKeeper and used to open ShareActivity.
			accessToken = new Oauth2AccessToken(token, expires_in);
			if (accessToken.isSessionValid()) {
				String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
						.format(new java.util.Date(accessToken.getExpiresTime()));
				try {
					Class sso = Class.forName("com.weibo.sdk.android.api.WeiboAPI");
				} catch (ClassNotFoundException e) {
				}
				AccessTokenKeeper.keepAccessToken(MyNoteActivity.this,accessToken);
				Intent it = new Intent(MyNoteActivity.this, ShareActivity.class);
				it.putExtra("com.weibo.android.accesstoken", token);
				it.putExtra("com.weibo.android.token.expires", expires_in);
				it.putExtra("name", nameString);
				it.putExtra("info", infoString);
				startActivity(it);

			}
		}


		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Static token shared across instances; AuthDialogListener writes it after a successful login.
	 */
	public static Oauth2AccessToken accessToken;

}
