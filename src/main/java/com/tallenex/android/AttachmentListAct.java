/*
 * Shows a note's attachments as rows: a background thread fetches the list for the "noteid" intent
 * extra from the server, and the main-thread handler then builds image, audio and other-file rows
 * into one layout. Images missing from local storage go, along with missing audio files, to a
 * SyncTask whose completion message builds rows for the waiting images. An audio row's own
 * download button fetches one file and rebuilds the audio rows. Each row's view id doubles as its
 * attachmentMap key, taken from viewIndex. Images deleted in the viewer return through the
 * activity result and are marked deleted in the database before the rows are rebuilt. One shared
 * MediaPlayer plays a single audio row at a time, and a one-second timer posts progress ticks to
 * the handler.
 */
package com.tallenex.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.telririo.database.telriRioDatabase;
import com.tallenex.android.main.TelririoBaseActivity;
import com.tallenex.data.Attachment;
import com.tallenex.data.AttachmentOnlineList;
import com.tallenex.database.DatabaseRobot;
import com.tallenex.network.Agent;
import com.tallenex.network.CheckNetwork;
import com.tallenex.network.HttpException;
import com.tallenex.network.Response;
import com.tallenex.network.SyncAttachTask;
import com.tallenex.network.SyncTask;
import com.tallenex.rsync.Rsync;
import com.tallenex.task.GenericTask;
import com.tallenex.task.TaskListener;
import com.tallenex.task.TaskResult;
import com.tallenex.utils.CustomDialog;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.Setting;
import com.tallenex.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * Most work runs on the main thread. getData, the audio download threads and mTimerTask run
 * elsewhere and reach the views only by posting messages to handler and handler2.
 */
public class AttachmentListAct extends TelririoBaseActivity {
	private telriRioApplication iApp;
	private SharedPreferences iPre;
	
	private LayoutInflater layoutInflater;
	private LinearLayout mainLayout;
	private String noteIdStr = "";
	private AttachmentOnlineList attachmentOnlineList = null;
	private ProgressDialog progressDialog = null;
	private Agent webAgent = null;
	/**
	 * Holds the images and audio files missing on disk and is passed whole to SyncTask. Unlike
	 * attachToDownload it also takes audio entries, and message 90 does not clear it.
	 */
	private List<Attachment> attachToDownload2 = new ArrayList<Attachment>();
	private SyncTask syncTask = null;
	
	/**
	 * Filled when an image is tapped: the local paths of the jpg and png attachments, the tapped
	 * one's index among them (-1 if absent), and their attachmentMap keys. All three are sent to
	 * the viewer.
	 */
	ArrayList<String> filePath = null;
	int position = 0;
	ArrayList<Integer> indexList = null;
	
	private ArrayList<Attachment> attachments = new ArrayList<Attachment>();
	/**
	 * Maps a row's view id to its attachment. The viewer returns these keys in indexlist, and
	 * reset and the image tap iterate the map to rebuild rows or list images.
	 */
	private HashMap<Integer, Attachment> attachmentMap = new HashMap<Integer, Attachment>();
	/**
	 * Images waiting for the download SyncTask. A sync starts only when this queue is non-empty,
	 * and message 90 drains it.
	 */
	private Queue<Attachment> attachToDownload = new LinkedList<Attachment>();
	private DatabaseRobot idb;
	public MediaPlayer mMediaPlayer = null;
	private Timer mTimer;
	private CheckNetwork online = null;
	/**
	 * Every audio row layout added so far, so that message 91 can remove them all before
	 * rebuilding.
	 */
	private ArrayList<LinearLayout> videoLayoutList = new ArrayList<LinearLayout>();
	/**
	 * The next view id and attachmentMap key. An add*View call with showback false takes it and
	 * moves it on by one.
	 */
	private int viewIndex = 0;
	/**
	 * Holds the thumbnail decoded last; each new image row replaces it.
	 */
	private Bitmap bitmap = null;
	private ArrayList<TextView> tvList = new ArrayList<TextView>();
	private ArrayList<SeekBar> pbList = new ArrayList<SeekBar>();
	private ArrayList<Integer> positionList = new ArrayList<Integer>();
	/**
	 * True from a start tap until stop or completion. The timer posts ticks only while this flag
	 * and the player both report playing, and a second start tap is refused.
	 */
	private boolean isPlaying = false;
	private final int DEFAULT_PLAY = 1000;
	private int isPlayId = DEFAULT_PLAY;
	private SyncAttachTask syncAttachTask = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attachment_list_layout);
		context = this;
		telriRioApplication.getInstance().addActivity(this);
		iApp = (telriRioApplication)getApplicationContext();
		iPre = telriRioApplication.iPref;        
		webAgent = iApp.agent;
		initWidget();
		setListener();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("努力加载中…");
		//默认隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);			
		online = new CheckNetwork(context);
		layoutInflater = getLayoutInflater();
		mainLayout = (LinearLayout)findViewById(R.id.img_ll);
		idb = new DatabaseRobot(telriRioDatabase.getInstance());
		mMediaPlayer = new MediaPlayer();
		mTimer = new Timer();
		// Fires now and then every second on the timer's own thread. mTimerTask only posts message
		// 99, so the views are touched only on the main thread.
		mTimer.schedule(mTimerTask, 0, 1000);
		// Runs after progressDialog and mainLayout exist, because it shows the dialog at once and
		// its result later fills the layout.
		AsyncGetData();
	}
	
	private void  initWidget(){
		
	}
	
	private void setListener() {
		// Does the same shutdown as the back key in onKeyDown.
		this.findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mTimerTask.cancel();
				mMediaPlayer.stop();
				mMediaPlayer.release();
				finish();				
			}
		});
	}
	
	/**
	 * 异步执行传值过来的ID,并进行从server端取数据
	 */
	private void AsyncGetData(){
		// Stored before the thread starts; setContent and the image tap later build local paths
		// from it.
		noteIdStr = getIntent().getStringExtra("noteid");
		progressDialog.show();
		// The network call runs off the main thread, and its outcome comes back as message 0 or 1.
		new Thread(new Runnable(){
			@Override
			public void run() {
				getData();
				
			}
		}).start();
	}
	
	/**
	 * 从server拉取该ID以下的附件信息
	 */
	private void getData() {
		try {
			// A blocking request keyed by the note id and the agent's session key.
			Response res = webAgent.queryAttachmentList(noteIdStr,webAgent.getSkey());
			if (res != null) {
				Document doc = res.asDocument();
				attachmentOnlineList = AttachmentOnlineList.parseDataFromDoc(doc);
				// Message 0 carries no data. The handler reads attachmentOnlineList, which is
				// written before the send.
				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessage(1);
			}
		} catch (HttpException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		}
	};
	
	/**
	 * 当从大图点击删除或在大图页删除后，在附件列表进行重置
	 * @param indexList
	 */
	private void reset(ArrayList<Integer> indexList) {
		// Each entry is an attachmentMap key taken from the viewer's indexlist. That row is marked
		// deleted=1 in the local database and dropped from the map.
		for (int i = 0; i < indexList.size(); i++) {
			Attachment deletedAttachment = attachmentMap.get(indexList.get(i));
			deletedAttachment.deleted = 1;
			idb.getDB().updateAttachment(deletedAttachment);
			attachmentMap.remove(indexList.get(i));
		}
		// Saved because the rebuild below points viewIndex at each old key, and restoring it
		// leaves the counter where it was for later rows.
		int nextIndex = viewIndex;
		// With showback true the add*View calls never write to attachmentMap, so iterating its key
		// set while adding views stays valid. HashMap order decides the row order.
		Iterator<Integer> iterator = attachmentMap.keySet().iterator();
		while (iterator.hasNext()) {
			Integer key = iterator.next();
			// Rebuilt under its own key as its id, so a later rebuild removes its own entry.
			viewIndex = key;
			Attachment attachment = attachmentMap.get(key);
			if (attachment != null) {
				String attachname = attachment.name;
				// Takes the text after the last dot, e.g. "voice.MP3" gives "MP3", compared
				// ignoring case. A name with no dot yields the whole name, which falls through to
				// the plain-file row.
				String attachType=attachname.substring(attachname.lastIndexOf(".")+1,attachname.length());
				if (attachType.equalsIgnoreCase("jpg")
						|| attachType.equalsIgnoreCase("png")
						|| attachType.equalsIgnoreCase("gif")) {
					addPhotoAttachView(attachment, true);
				}else if (attachType.equalsIgnoreCase("amr")
						|| attachType.equalsIgnoreCase("mp3")
						|| attachType.equalsIgnoreCase("wav") ) {	
					// Audio rows come back with play controls whatever the file's state.
					addAudioAttachView(attachment, true, true);	
				}else {
					addAttachView(attachment, true);
				}
			}
		}
		viewIndex = nextIndex;
	}
	
	/**
	 * Created on the main thread with the activity, so every message here, including those sent
	 * from worker threads, is handled on the UI thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0://查询附件列表成功
				progressDialog.dismiss();
				setContent(attachmentOnlineList);
				break;
			case 1:
				progressDialog.dismiss();
				Toast.makeText(AttachmentListAct.this, "加载失败 ", 1000).show();
				break;
			case 66:
				// The viewer reported deletions, so all rows are cleared and reset rebuilds the
				// rest.
				mainLayout.removeAllViews();
				Intent intent = (Intent) msg.obj;
				Bundle bundle = intent.getBundleExtra("map");
				// Keys of the deleted images, bundled by the viewer under the "map" extra.
				ArrayList<Integer> indexList = bundle.getIntegerArrayList("indexlist");			
				for (int i = 0; i < indexList.size(); i++) {					
				}
				reset(indexList);
				break;
			case 90:
				StringBuilder clientPath = new StringBuilder();
				clientPath.append(Setting.ATTACHMENT_DIR_PATH).append(noteIdStr);
				// Only the images that waited for the download; the others have their rows.
				Iterator<Attachment> iterator = new ArrayList<Attachment>(attachToDownload).iterator();
				// Cleared after copying, so images still missing are offered again below and the
				// queue then holds only those.
				attachToDownload.clear();
				while (iterator.hasNext()) {
					Attachment attachment = iterator.next();
					if (attachment != null) {
						File file = new File(clientPath.toString() + "/" + attachment.name);
						// Puts the attachment under viewIndex before building. A built row stores
						// itself under the same id and advances the counter.
						attachmentMap.put(viewIndex, attachment);
						String attachname = attachment.name;
						String attachType=attachname.substring(attachname.lastIndexOf(".")+1,attachname.length());
						if (attachType.equalsIgnoreCase("jpg")
								|| attachType.equalsIgnoreCase("png")
								|| attachType.equalsIgnoreCase("gif")) {
							if (!file.exists()) {
								// An image still missing after the sync is queued again in both
								// lists, but no new sync starts from this message.
								attachToDownload.offer(attachment);
								attachToDownload2.add(attachment);
							}else {
								addPhotoAttachView(attachment, false);
							}
						}else if (attachType.equalsIgnoreCase("amr")
								|| attachType.equalsIgnoreCase("mp3")
								|| attachType.equalsIgnoreCase("wav") ) {
							if (!file.exists()) {
								attachToDownload2.add(attachment);
							}else {
								addAudioAttachView(attachment, true, false);
							}								
						}else {
							addAttachView(attachment, false);
						}
					}
				}
				break;
			case 99: {
				if (isPlayId == DEFAULT_PLAY) {
					break; // a tick queued before stop: no row plays now
				}
				// Ticks come from mTimerTask only while audio plays. For example, 3,725,000 ms
				// becomes 3725 s, which splits into 1 h, 2 min and 5 s and shows as "01:02:05".
				int currentPosition = mMediaPlayer.getCurrentPosition();
				currentPosition /= 1000;
				int hours = currentPosition / 60 / 60;
				int minutes = (currentPosition / 60) % 60;
				int seconds = currentPosition % 60;
				tvList.get(isPlayId).setText(
						String.format("%02d:%02d:%02d", hours, minutes,
								seconds));
				// The seek bar works in milliseconds: its max is the duration and its progress the
				// position, which seekListener feeds back to seekTo.
				pbList.get(isPlayId).setMax(mMediaPlayer.getDuration());
				pbList.get(isPlayId).setProgress(
						mMediaPlayer.getCurrentPosition());
			}
				break;
			default:
				break;
			}
		};
	};
	
	private void setContent(AttachmentOnlineList attachmentOnlineList) {
		// Kept for handler2, which rebuilds the audio rows from this list.
		attachments = attachmentOnlineList.attachments;
		StringBuilder clientPath = new StringBuilder();
		clientPath.append(Setting.ATTACHMENT_DIR_PATH).append(noteIdStr);
		for (int i = 0; i < attachmentOnlineList.attachments.size(); i++) {
			Attachment attachment = attachments.get(i);
			if (attachment != null) {
				File file = new File(clientPath.toString() + "/" + attachment.name);
				attachmentMap.put(viewIndex, attachment);
				String attachname = attachment.name;
				String attachType=attachname.substring(attachname.lastIndexOf(".")+1,attachname.length());
				if (attachType.equalsIgnoreCase("jpg")
						|| attachType.equalsIgnoreCase("png")
						|| attachType.equalsIgnoreCase("gif")) {
					// A missing image gets no row yet. It waits in both download lists and appears
					// on message 90.
					if (!file.exists()) {
						attachToDownload.offer(attachment);
						attachToDownload2.add(attachment);
					}else {
						addPhotoAttachView(attachment, false);
					}
				
				}else if (attachType.equalsIgnoreCase("amr")
						|| attachType.equalsIgnoreCase("mp3")
						|| attachType.equalsIgnoreCase("wav") ) {
					// A missing audio file still gets a row, showing the download button instead
					// of play controls, and joins the SyncTask list.
					if (!file.exists()) {
						attachToDownload2.add(attachment);
						addAudioAttachView(attachment, false, false);								
					}else {
						addAudioAttachView(attachment, true, false);
					}								
				}else {
					addAttachView(attachment, false);
				}
			}
		}
		// Called after every row is built so the queues are complete. It does nothing unless some
		// image is missing.
		syncAttachs();
	}
	
	/**
	 * Starts SyncTask only when some image is missing and the device is online; missing audio
	 * alone never starts it.
	 */
	private void syncAttachs() {
		if (!attachToDownload.isEmpty()) {
			if (online.online()) {
				// The "SNYC_TYPE_WIFE" preference, true by default, limits downloads to Wi-Fi.
				// When it is false, any connection is used.
				boolean wifesync = iPre.getBoolean("SNYC_TYPE_WIFE", true);
				if (wifesync) {
					if (online.isWifiActive()) {					
						if (syncAttachTask != null && syncAttachTask.getStatus() == AsyncTask.Status.RUNNING) {
							displayToast("目前正在下载附件！");
						} else {
							// Sets the shared flag InfoConstants.att before the task runs.
							// SyncTask receives attachToDownload2, so missing audio goes to it
							// along with the images.
							InfoConstants.att = true;
							syncTask = new SyncTask(this,attachToDownload2);
							syncTask.setListener(syncListener);
							syncTask.execute();
						}
					} else {
						displayToast("当前没有连接至WiFi，无法下载附件哟 : (");
					}
				}else {
					if (syncAttachTask != null && syncAttachTask.getStatus() == AsyncTask.Status.RUNNING) {
						displayToast("目前正在下载！");
					} else {
						InfoConstants.att = true;
						syncTask = new SyncTask(this,attachToDownload2);
						syncTask.setListener(syncListener);
						syncTask.execute();
					}
				}
			}else {
				setNetworks();
			}
		}
	}
	
	//"设置联网"
	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(context);
	}
	
	/**
	 * onPostExecute posts message 90 whatever the TaskResult, so the waiting images are processed
	 * after success or failure alike.
	 */
	private TaskListener syncListener = new TaskListener() {
		@Override
		public String getName() {
			return "syncNotesListener";
		}

		@Override
		public void onPreExecute(GenericTask task) {
			displayToast("开始加载图片啦！");
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			handler.sendEmptyMessage(90);
		}

		@Override
		public void onCancelled(GenericTask task) {
			
		}
	};
	
	public void displayToast(String str) {
		Toast toast;
		toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	@Override
	protected void onDestroy() {
		// Stops further progress ticks and releases the player, also when the activity goes
		// without the back key (a second release after the back key does nothing). Only the
		// bitmap last decoded by addPhotoAttachView is recycled here.
		mTimerTask.cancel();
		mMediaPlayer.release();
		if (bitmap != null) {
			bitmap.recycle();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same shutdown as the back button and returns true, which skips the
		// default back handling. Other keys go to the base class.
		boolean hasHandle = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mTimerTask.cancel();
			mMediaPlayer.stop();
			mMediaPlayer.release();
			finish();
			hasHandle = true;
		} else {
			hasHandle = super.onKeyDown(keyCode, event);
		}
		return hasHandle;
	}
	
	/**
	 * isExist chooses between play controls and the download button. With showback true the row is
	 * rebuilt under the current viewIndex without touching attachmentMap or the counter.
	 */
	private void addAudioAttachView(Attachment attachment,boolean isExist,boolean showback) {
		LinearLayout audioLayout = (LinearLayout) layoutInflater.inflate(R.layout.note_attachment_audio,null);
		audioLayout.setId(viewIndex);
		videoLayoutList.add(audioLayout);
		mainLayout.addView(audioLayout);
		if (!showback) {
			attachmentMap.put(audioLayout.getId(), attachment);
			viewIndex++;
		}
		ImageView downloadImg = (ImageView) audioLayout.findViewById(R.id.download_img);
		final LinearLayout playVideoLl = (LinearLayout) audioLayout.findViewById(R.id.play_video_ll);
		if (isExist) {
			downloadImg.setVisibility(View.GONE);
			playVideoLl.setVisibility(ViewGroup.VISIBLE);
		}else {
			downloadImg.setVisibility(ViewGroup.VISIBLE);
			playVideoLl.setVisibility(ViewGroup.GONE);
		}
		
		downloadImg.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "开始下载录音文件", 1000).show();
				// The download runs on its own thread. On success message 91 goes to handler2; if
				// an exception is thrown, nothing is posted.
				new Thread(new Runnable() {					
					@Override
					public void run() {
						try {
							Rsync rsync = new Rsync(context);
							rsync.downloadAttachment(attachment);								
							int downloadWhich = positionList.indexOf(audioLayout.getId());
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
		
		final ImageView attach_player_start_img = (ImageView)audioLayout.findViewById(R.id.player_start_img);
		final ImageView attach_player_stop_img = (ImageView)audioLayout.findViewById(R.id.player_stop_img);
		SeekBar progressBar = (SeekBar) audioLayout.findViewById(R.id.time_progress);  //录音离线播放进度条
		progressBar.setOnSeekBarChangeListener(seekListener);
		pbList.add(progressBar);
		TextView startTimeTv = (TextView) audioLayout.findViewById(R.id.start_time_tv);
		tvList.add(startTimeTv);
		positionList.add(audioLayout.getId());
		final TextView endTimeTv = (TextView) audioLayout.findViewById(R.id.end_time_tv);
		final StringBuilder attachClientPath = new StringBuilder();
		// The path is built from the attachment's own note_id, not from noteIdStr.
		attachClientPath.append(Setting.ATTACHMENT_DIR_PATH).append(attachment.note_id);
		Uri playUri = Uri.parse(attachClientPath + "/" + attachment.name);
		int len = 0;
		try {
			// A throwaway player reads the length. If create returns null or throws, the exception
			// is caught, len stays 0 and the label shows "00:00:00".
			MediaPlayer durationPlayer = MediaPlayer.create(context, playUri);
			len = durationPlayer.getDuration();
			durationPlayer.release();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Converts milliseconds to seconds and splits them as in message 99; for example, 95,000
		// ms gives "00:01:35".
		len /= 1000;
		int hours = len / 60 / 60;
		int minutes = (len / 60) % 60;
		int seconds = len % 60;
		endTimeTv.setText(String.format("%02d:%02d:%02d", hours, minutes,seconds));	
		ImageView attach_audio_del_img = (ImageView) audioLayout
				.findViewById(R.id.attach_audio_del_img);
		TextView attach_filename_tv = (TextView) audioLayout
				.findViewById(R.id.camera_layout_filename_tv);
		TextView attach_filesize_tv = (TextView) audioLayout
				.findViewById(R.id.camera_layout_filesize_tv);
		TextView attach_file_createtime_tv = (TextView) audioLayout.findViewById(R.id.camera_layout_filecreatetime_tv);
		attach_filesize_tv.setText(attachment.size + "KB");
		// The created-time label shows the moment the row is built, not a date taken from the
		// file.
		final Date date = new Date();
		attach_file_createtime_tv.setText(Utils.formatter(date));
		attach_filename_tv.setText(attachment.name);
		attach_audio_del_img.setVisibility(View.GONE);
		attach_player_start_img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only one row may play at a time, so a tap while another row plays is refused
				// with a toast.
				if (isPlaying) {
					Toast.makeText(context, "正在播放中！", 1000).show();
				}else {
					isPlaying = true;
					// positionList, tvList and pbList get one entry each per audio view, in the
					// same order, so this layout id's last index in positionList (a row rebuilt by
					// message 66 is added again under its id) addresses its time label and seek
					// bar. isPlayId keeps that index while playing and DEFAULT_PLAY
					// (1000) when no row is selected.
					isPlayId = positionList
							.lastIndexOf(audioLayout.getId());
					attach_player_start_img.setVisibility(View.GONE);
					attach_player_stop_img.setVisibility(View.VISIBLE);
					try {
						// reset returns the shared player to idle, so setDataSource is accepted
						// whatever it played last.
						mMediaPlayer.reset();
						mMediaPlayer.setDataSource(attachClientPath + "/" + attachment.name);
						mMediaPlayer.prepare();
						mMediaPlayer.start();
						// Set after start. On completion the row's label and bar return to zero
						// and isPlaying is cleared, while isPlayId keeps its index.
						mMediaPlayer
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									public void onCompletion(MediaPlayer mp) {
										isPlaying = false;
										tvList.get(isPlayId).setText(
												"00:00:00");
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
		attach_player_stop_img.setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				// Stop clears the row addressed by isPlayId, then marks no row selected so that
				// any tick already queued is ignored.
				isPlaying = false;
				tvList.get(isPlayId).setText("00:00:00");
				pbList.get(isPlayId).setProgress(0);
				isPlayId = DEFAULT_PLAY;
				attach_player_start_img.setVisibility(View.VISIBLE);
				attach_player_stop_img.setVisibility(View.GONE);
				// The player is reset only if it is still playing; a finished player is left alone
				// and reset on the next start.
				if(mMediaPlayer.isPlaying()){
					mMediaPlayer.reset();
				}
			}		
		});
	}
	
	/**
	 * Created on the main thread like handler, and handles only message 91.
	 */
	Handler handler2 = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 91://录音下载完成后重建录音附件视图
				// Removes every listed audio row from the layout and its key from attachmentMap.
				for (int i = 0; i < videoLayoutList.size(); i++) {
					mainLayout.removeView(videoLayoutList.get(i));
					attachmentMap.remove(videoLayoutList.get(i).getId());
				}
				StringBuilder clientPath = new StringBuilder();
				clientPath.append(Setting.ATTACHMENT_DIR_PATH).append(noteIdStr);
				// Rebuilds only the audio rows, after the other rows, from the list kept by
				// setContent. Each row gets a fresh id from viewIndex, and rows whose file exists
				// show play controls.
				for (int i = 0; i < attachments.size(); i++) {
					Attachment attachment = attachments.get(i);
					if (attachment != null) {
						File file = new File(clientPath.toString() + "/" + attachment.name);
						attachmentMap.put(viewIndex, attachment);
						String attachname = attachment.name;
						String attachType=attachname.substring(attachname.lastIndexOf(".")+1,attachname.length());
						if (attachType.equalsIgnoreCase("amr")
								|| attachType.equalsIgnoreCase("mp3")
								|| attachType.equalsIgnoreCase("wav") ) {
							if (!file.exists()) {
								addAudioAttachView(attachment, false, false);								
							}else {								
								addAudioAttachView(attachment, true, false);
							}								
						}
					}
				}
				break;
			}
		};
	};
	
	/**
	 * Acts only on the seek bar of the playing row: touching it pauses, moving it by hand seeks to
	 * that millisecond, and releasing it resumes.
	 */
	OnSeekBarChangeListener seekListener = new OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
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
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser && isPlaying  && seekBar == pbList.get(isPlayId)) {
				mMediaPlayer.seekTo(progress);
			}
		}
	};
	
	/**
	 * Runs every second on the Timer thread and only posts message 99, leaving all view updates to
	 * the handler.
	 */
	TimerTask mTimerTask = new TimerTask() {

		@Override
		public void run() {
			if (mMediaPlayer == null) {
				return;
			}
			if (mMediaPlayer.isPlaying() && isPlaying) {
				handler.sendEmptyMessage(99);
			}
		}
	};
	
	/**
	 * showback works as in addAudioAttachView. The thumbnail is read from the local file, and if
	 * decoding fails the download_img_fail drawable is shown instead.
	 */
	private void addPhotoAttachView(Attachment attachment,boolean showback) {
		LinearLayout photoLayout = (LinearLayout) layoutInflater.inflate(R.layout.note_attachment_img,null);
		photoLayout.setId(viewIndex);
		mainLayout.addView(photoLayout);
		if(!showback){
			attachmentMap.put(photoLayout.getId(),attachment);
			viewIndex++;
		}
		ImageView attach_photo_img = (ImageView)photoLayout.findViewById(R.id.attach_photo_img);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Subsamples the decode, so the thumbnail holds only a small fraction of the file's
		// pixels.
		opts.inSampleSize = 10;
		StringBuilder attachClientPath = new StringBuilder();
		attachClientPath.append(Setting.ATTACHMENT_DIR_PATH).append(attachment.note_id);
		bitmap = BitmapFactory.decodeFile(attachClientPath+"/"+attachment.name, opts);
	    Drawable attach_photo_drawable = bitmap == null ? getResources().getDrawable(R.drawable.download_img_fail) : new BitmapDrawable(bitmap);
	    attach_photo_img.setImageDrawable(attach_photo_drawable);
	    attach_photo_img.setOnClickListener(new OnClickListener(){
	    	
			@Override
			public void onClick(View v) {
				try {
					filePath = new ArrayList<String>();
					indexList = new ArrayList<Integer>();
					StringBuilder clientPath = new StringBuilder();
					clientPath.append(Setting.ATTACHMENT_DIR_PATH).append(noteIdStr);
					// Collects the jpg and png attachments (not gif) in attachmentMap's key order,
					// with paths built from noteIdStr.
					Iterator<Integer> iterator = attachmentMap.keySet().iterator();
					while (iterator.hasNext()) {
						Integer key = iterator.next();
						Attachment attachment = attachmentMap.get(key);
						if (attachment != null) {
							String attachname = attachment.name;
							String attachType=attachname.substring(attachname.lastIndexOf(".")+1,attachname.length());
							if (attachType.equalsIgnoreCase("jpg")
									|| attachType.equalsIgnoreCase("png")) {
								filePath.add(clientPath.toString() + "/" + attachment.name);
								indexList.add(key);
							}
						}
					}
					for (int i = 0; i < filePath.size(); i++) {						
					}
					// The tapped image's place in that list, or -1 if it is not there, e.g. for a
					// gif.
					position = filePath.indexOf(clientPath.toString()
							+ "/" + attachment.name);
				} catch (Exception e) {
				}
				if (filePath != null) {
					// The tapped image opens in the phone's image viewer, as on the note screens.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(attachClientPath + "/" + attachment.name)), "image/*");
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("pathes", filePath);
					bundle.putInt("index", position);
					bundle.putIntegerArrayList("indexlist", indexList);					
					bundle.putBoolean("attshow", true);
					intent.putExtras(bundle);
					// Uses request code 0; onActivityResult reacts only to result code 66.
					startActivityForResult(intent, 0);
				}else {
					Toast.makeText(AttachmentListAct.this, "请先保存后再查看图片", Toast.LENGTH_SHORT).show();
				}
			}	    	
	    });
	    ImageView attach_photo_del_img = (ImageView)photoLayout.findViewById(R.id.attach_photo_del_img);
	    attach_photo_del_img.setVisibility(View.GONE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intentData) {
		// Switches on resultCode, not requestCode; 66 means the viewer deleted images.
		switch (resultCode) {
		case 66://从大图删除了图片，根据返回的值进行判断
			Message message = new Message();
			message.what = 66;
			message.obj = intentData;
			handler.sendMessage(message);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Covers any type other than image or audio: the row shows name and size only and has no tap
	 * action.
	 */
	private void addAttachView(Attachment attachment,boolean showback) {
		LinearLayout attachmentLayout = (LinearLayout) layoutInflater.inflate(R.layout.note_attachment_other,null);
		attachmentLayout.setId(viewIndex);
		mainLayout.addView(attachmentLayout);
		if(!showback){
			attachmentMap.put(attachmentLayout.getId(),attachment);
			viewIndex++;
		}
		TextView attach_filename_tv = (TextView)attachmentLayout.findViewById(R.id.filename_tv);
		TextView attach_filesize_tv = (TextView)attachmentLayout.findViewById(R.id.filesize_tv);
		attach_filesize_tv.setText(attachment.size+"KB");
		attach_filename_tv.setText(attachment.name);
	}
}
