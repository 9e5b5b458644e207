/*
 * Composes a new note from the text field plus photo, gallery, handwriting, recorded or shared
 * audio attachments, then writes the note and its attachments to the local database. Buttons,
 * activity results and background threads turn their work into integer message codes on one
 * Handler, which runs the attachment methods on the UI thread. Each added attachment gets a row
 * view whose id is the current viewIndex and an entry in attachmentMap under that id; imageCount
 * and audioCount track those rows and pick the fallback title. saveAndClose starts a SaveTask
 * whose save inserts the note and then every mapped attachment, and its listener may start a sync
 * before finishing. One shared MediaPlayer plays one clip at a time, and a once-a-second TimerTask
 * drives the progress of the row at isPlayId.
 */
package com.tallenex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.tallenex.data.Tag;
import com.tallenex.database.DatabaseRobot;
import com.tallenex.network.CheckNetwork;
import com.tallenex.network.HttpException;
import com.tallenex.network.Response;
import com.tallenex.network.SyncTask;
import com.tallenex.task.GenericTask;
import com.tallenex.task.TaskListener;
import com.tallenex.task.TaskParams;
import com.tallenex.task.TaskResult;
import com.tallenex.utils.CustomDialog;
import com.tallenex.utils.ImageTools;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.MyUtils;
import com.tallenex.utils.Setting;
import com.tallenex.utils.Utils;
import com.tallenex.utils.audio.AmrUtils;
import com.tallenex.utils.getGps;
import com.umeng.analytics.MobclickAgent;

import dalvik.system.VMRuntime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class CreateNoteActivity extends TelririoBaseActivity {
	
	/**
	 * Source of the note: fillNote derives content, description and title from it, and
	 * saveAndClose and the back paths treat whitespace-only text as empty.
	 */
	private EditText CRE_mainedit = null;

	private telriRioApplication iApp;
	private SharedPreferences iPre;
	public static final String LAUNCH_ACTION = "com.tallenex.android.CREATENOTEACTIVITY";
	private static final String TAG = "CreateNoteActivity"; 
	private ArrayList<Category> cateListData = new ArrayList<Category>();
	private String newRecorderFilePath="";
	private String fileName = "";
	private static final int GALLERY = 8;
	static int whatTodo = 1;
	private static final int CREATE_NEW_NOTE = 1;
	private static final int CREATE_CAMERA_NOTE = 2;
	private static final int CREATE_RECORD_NOTE = 3;
	private final int SINGLEFILESIZE = 3 * 1048576;
	/**
	 * Created in onCreate with a generated id before any attachment is added; randomName and the
	 * thumbnail paths are built from note_id, so it must exist first.
	 */
	private Note currentNote = null;
	private String[] attachedTagNames = null;
	/**
	 * Category name and id written onto the note by fillNote; set in onCreate and replaced by
	 * onCategory.
	 */
	private String notebook = null;
	private long notebookId = Setting.CURRENT_CATEGORY_ID;
	/**
	 * Keyed by the row view id of each attachment still shown. save inserts every value, and a
	 * deleted row's entry is removed with it.
	 */
	private HashMap<Integer,Attachment> attachmentMap = new HashMap<Integer,Attachment>();
	
	private TextView startTimeTv,create_time_tv;
	private ProgressBar flashingImg;
	/**
	 * Last path handed out by randomName; onPhoto reads it when the camera returns, so no other
	 * randomName call may come between the camera launch and its result.
	 */
	private String tempFileName = null;
	ArrayList<String> filePath = null;
	int position = 0;
	ArrayList<Integer> indexList = null;
	private ImageView cre_note_photo = null,cre_note_audio= null,
			cre_note_handwrite = null,cre_note_category = null,
			back_btn=null,cre_storage=null;
	private LayoutInflater layoutInflater;
	private LinearLayout mainLayout;
	
	private CheckNetwork online;
	private DatabaseRobot idb;
	
	private AmrUtils amrUtils;
	/**
	 * Shared by every audio row; it is reset before each new source is set.
	 */
	public MediaPlayer mMediaPlayer = null;
	private boolean isPauseSave = false;

	/**
	 * 6 * 1048576 bytes, 6 MiB; onCreate passes this and the utilization target to the Dalvik
	 * runtime before any bitmap is decoded.
	 */
	private static final int CWJ_HEAP_SIZE = 6291456;
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	
    private Timer mTimer;

	/**
	 * The item order matters: which 0, 1 and 2 in the photo dialog's switch mean camera, gallery
	 * and cancel.
	 */
	final String[] mPhotoItems = {"拍照","相册","取消"}; 
    private  ProgressDialog proDialog;

	/**
	 * viewIndex is the id for the next new row; it starts at 0 and grows only when a new
	 * attachment is added, not when rows are redrawn.
	 */
	private int viewIndex = 0,imageCount = 0,audioCount = 0;

	private ImageView attach_photo_del_img = null;
	private ImageView attach_photo_img = null;
	/**
	 * Holds only the most recently decoded photo, and onDestroy recycles only that one.
	 */
	private Bitmap bitmap = null;

	/**
	 * The launch mode goes through the static whatTodo rather than an intent extra, so onCreate
	 * reads whatever the latest createIntent call stored, then sets it back to a plain note. Call
	 * this just before starting the activity: 1 plain note, 2 camera, 3 start recording, 4
	 * handwriting.
	 */
	public static Intent createIntent(int whatTodos)
	{
		Intent intent = new Intent(LAUNCH_ACTION);
		whatTodo = whatTodos;
		return intent;
	}

	
	// Runs UI work requested by activity results, callbacks and background threads
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Codes: 1 camera photo, 2 gallery pick, 3 recording stopped, 4 category chosen, 5 to
			// 7 sync toasts, 88 network settings, 10 handwriting, 19 quit dialog, 51 multi-share,
			// 66 attachments removed elsewhere, 99 playback tick. 53, 54, 56 and 57 are not sent
			// from this class; the handler is passed to CustomDialog calls.
			int what = msg.what;

			switch(what)
			{
			case 1:
				onPhoto();
				break;
			case 2:
				if(msg.obj != null)
				onGallery((Intent)msg.obj);
				break;
			case CREATE_RECORD_NOTE:
				// The bundle value is the empty string from saveRecord, which makes onAudio attach
				// newRecorderFilePath.
				String path = msg.getData().get("record_path").toString();
				onAudio(path);
				break;
			case 4:
				onCategory((Intent)msg.obj);
				break;
			case 5:
				Toast.makeText(context, "目前正在同步！", Toast.LENGTH_LONG).show();
				break;
			case 6:
				Toast.makeText(context, "正在后台进行同步！", Toast.LENGTH_LONG).show();
				break;
			case 7:
				Toast.makeText(context, "当前没有连接至WiFi，无法同步哟 : (", Toast.LENGTH_LONG).show();
				break;
			case 88:
				setNetworks();
				break;
			case 10:
				onHandWrite();
				break;
			case 19:
				CustomDialog.showCustomNoteQuit(CreateNoteActivity.this,handler);
				break;
			case 51:
				// extras was captured by shareFormOtherProg. proDialog exists here because
				// sharedT, which posts 51, is started only after the dialog is shown.
				ArrayList<Parcelable> mList = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
				for (Parcelable pa : mList) {
					Uri uri = (Uri)pa; 
					String path1 = getRealPathFromURI(CreateNoteActivity.this, uri);
					if (path1 == null) {
						continue; // no media row gives its path
					}
					// The test matches "jpg" or "png" anywhere in the path, not only in the
					// extension; any other path is copied in as audio.
					if(path1.contains("jpg")||path1.contains("png"))
						onShare(path1);
					else
						onAudio(path1);
				}
				proDialog.dismiss();
				break;
			case 53:
				saveAndClose();
				break;
			case 54:
				// Discards the note. With no image left, the thumbnail that saveMyBitmap wrote for
				// this note id is removed, and nothing goes to the database.
				if(imageCount == 0)
				{
					File file = new File(Setting.THUMBNAIL_DIR_PATH+currentNote.note_id+"/thumbnail.jpg");
					if( file.exists() ){
						file.delete();
					} 
				}
				// Brings MainActivity forward only when the screen was opened neither from the
				// list nor by a share; otherwise finish alone returns to the caller.
				if (!isListCome&&!isShareCome) {
					Intent mIntent = new Intent(CreateNoteActivity.this, MainActivity.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(mIntent);
				}
				finish();
				break;
			case 56:
				SettingSyncAct.quitbind(iPre.edit());
				Intent mIntent1=new Intent();
				mIntent1.putExtra("login", true);
				mIntent1.setClass(CreateNoteActivity.this,RegisterActivity.class);
				startActivity(mIntent1);
				finish();
				break;
			case 57:
				SettingSyncAct.quitbind(iPre.edit());
				Intent mIntent2=new Intent();
				mIntent2.setClass(CreateNoteActivity.this,LoginActivity.class);
				startActivity(mIntent2);
				finish();
				break;	
			case 66:
				// All rows are cleared first because reset adds a row back for every attachment
				// that remains.
				mainLayout.removeAllViews();
				Intent intent = (Intent) msg.obj;
				Bundle bundle = intent.getBundleExtra("map");
				ArrayList<Integer> indexList = bundle.getIntegerArrayList("indexlist");
				reset(indexList);
				break;
			case 99:
				if (isPlayId == DEFAULT_PLAY) {
					break; // a tick queued before stop: no clip plays now
				}
				// Milliseconds to h:m:s, e.g. 3725000 ms is 3725 s, giving 1 h, 2 min, 5 s and
				// "01:02:05". The bar's max and progress stay in milliseconds, the unit seekTo
				// takes in seekListener.
				int position = mMediaPlayer.getCurrentPosition();
				position = position/1000;
				int hours  = position / 60 / 60;
				int minutes = position / 60 % 60;
				int seconds = position % 60;
				tvList.get(isPlayId).setText(String.format("%02d:%02d:%02d",hours,minutes,seconds));
				pbList.get(isPlayId).setMax(mMediaPlayer.getDuration());
				pbList.get(isPlayId).setProgress(mMediaPlayer.getCurrentPosition());
				break;
			}
		}	
	};
	private String categoryNameString = "";
	private long catId = 0;
    /**
     * Scheduled in onCreate on the Timer's own thread. It only posts 99, so the row widgets are
     * touched on the UI thread.
     */
    TimerTask mTimerTask = new TimerTask() {
  		
  		@Override
  		public void run() {
  			if(mMediaPlayer != null){
  				if(mMediaPlayer.isPlaying() && isPlaying){
  					handler.sendEmptyMessage(99);
  				}
  			}
  		}
  	};
  	
	// Marks the given attachments as deleted and rebuilds the remaining attachment views
	private  void reset(ArrayList<Integer> indexList) {
		
		// Each index must be a current key of attachmentMap. The entry is marked deleted in the
		// database and dropped from the map.
		for(int i = 0 ; i < indexList.size(); i++){
			Attachment attachment2 = attachmentMap.get(indexList.get(i));
			attachment2.deleted = 1;
			idb.getDB().updateAttachment(attachment2);
			attachmentMap.remove(indexList.get(i));
    	 }
		 // Cleared because addPhotoAttachView and addAudioAttachView add one for each row they
		 // draw, rebuilt rows included.
		 imageCount = 0;
	     audioCount = 0;
		 // Saved so the next new attachment still gets an id above every one already in use.
		 int nextIndex = viewIndex;
		 for (Integer key : attachmentMap.keySet()) {
				// Rebuilt under its own key as its id, so deleting it removes its own entry.
				viewIndex = key;
				Attachment attachment = attachmentMap.get(key);
				if(attachment != null){
				String attachname =  attachment.name;
				 // Text after the last dot; a name with no dot yields the whole name. Attachments
				 // of other types get no row but stay in the map.
				 String attachType = (String) attachname.subSequence(attachname.lastIndexOf(".") + 1, 
						attachname.length());
				if(attachType.equalsIgnoreCase("jpg") || attachType.equalsIgnoreCase("png") || attachType.equalsIgnoreCase("gif")){
					addPhotoAttachView(attachment, true);
				} else if(attachType.equalsIgnoreCase("amr")||attachType.equalsIgnoreCase("mp3")){
					addAudioAttachView(attachment ,true);
				}
				}
			}
		 viewIndex = nextIndex;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_new_note);
		// Heap tuning is applied before any attachment bitmap is decoded.
		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
		VMRuntime.getRuntime().setMinimumHeapSize(CWJ_HEAP_SIZE);
		telriRioApplication.getInstance().addActivity(this);
		context = this;
		iApp = (telriRioApplication)getApplicationContext();
		iPre = telriRioApplication.iPref;
		// Set when opened from the note list; decides whether closing also brings MainActivity
		// forward.
		isListCome = getIntent().getBooleanExtra("list_come", false);

		categoryNameString = getIntent().getStringExtra("notebook");
		catId = getIntent().getLongExtra("notebookId", 0);
		notebookId = Setting.CURRENT_CATEGORY_ID;
		if (notebookId == 0) {
			notebookId = Setting.DEFAULT_CATEGORY_ID;
		}
		
		// Started early so coordinates may already be in Setting when fillNote copies them;
		// otherwise the note gets whatever Setting holds.
		new Thread(getLocationT).start();
		
		layoutInflater = getLayoutInflater();
		mainLayout = (LinearLayout)findViewById(R.id.CRE_cttach_media);
		idb = new DatabaseRobot(telriRioDatabase.getInstance());
		online = new CheckNetwork(context);
		mMediaPlayer = new MediaPlayer();
		registerBottomListener();
		currentNote = new Note();
		currentNote.note_id = Utils.generateID(Setting.USER_ID);
		// With a non-empty name and a nonzero id in the extras, the name is used, but the id still
		// comes from Setting.CURRENT_CATEGORY_ID, or DEFAULT_CATEGORY_ID when that is 0. A null
		// name also passes this test.
		if(!"".equals(categoryNameString) && catId != 0){
			notebook = categoryNameString;
	        notebookId = Setting.CURRENT_CATEGORY_ID;
         	if (notebookId == 0) {
         		notebookId = Setting.DEFAULT_CATEGORY_ID;
          	}
		}else{
			// Without login, the fixed category id -1119 is used and its name looked up.
			if(!InfoConstants.LoginState)
			{
				notebookId = -1119L;
				notebook = idb.getCategoryName(notebookId);
			}else{
				// Logged in: the current category, unless the user has no categories (the database
				// default is used) or the current id is 0 (the first listed category is used).
				cateListData = idb.searchCategoriesWithNumber(Setting.USER_ID, 1);
				notebookId = Setting.CURRENT_CATEGORY_ID;
				if(cateListData.size() == 0)
				{
					notebookId = idb.getDefaultCategory(Setting.USER_ID);
				}else{
					if (notebookId == 0) {
						notebookId = cateListData.get(0).cat_id;
					}
				}
				notebook = idb.getCategoryName(notebookId); 
			}
			
		}
		// Needs cre_note_category from registerBottomListener and the note id for randomName, so
		// it runs after both.
		shareFormOtherProg();
		mTimer = new Timer(); 
		// First tick at once, then every 1000 ms until setAudioClose cancels the task.
		mTimer.schedule(mTimerTask, 0, 1000);
		switch(whatTodo)
		{
		case CREATE_NEW_NOTE:
			CRE_mainedit.setCursorVisible(true);
			CRE_mainedit.setFocusable(true);
			CRE_mainedit.setFocusableInTouchMode(true);
			CRE_mainedit.requestFocus();
			break;
		case CREATE_CAMERA_NOTE:
				// The camera writes to a fresh path from randomName; tempFileName keeps it for
				// onPhoto when request 0 returns RESULT_OK.
				Intent localIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				localIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(randomName("jpg"))));
				// Cleared while an outside activity is shown; onActivityResult sets it back to
				// true.
				Setting.isMyApp = false;
				startActivityForResult(localIntent, 0);
			break;
		case CREATE_RECORD_NOTE:
			if(!AmrUtils.isRecording){
				cre_note_audio.setImageResource(R.drawable.cre_note_voice_btn_selector2);
				startRecord();
			}
			break;
		case 4:
			onHandWrite();
			break;
			default:
				break;
		}
		// Read once: an open not made through createIntent, such as a share, is a plain note.
		whatTodo = CREATE_NEW_NOTE;
	}
	/**
	 * Copies the shared image into the note's attachment folder under a new name, writes the note
	 * thumbnail from it, and adds a row only when loadIcon succeeds. An empty path does nothing.
	 */
	private void onShare(String path){
		String newImagePath = randomName("jpg");
		String oldImagePath = path;
		if (!oldImagePath.equals("")) {
			Utils.copyFile(oldImagePath,newImagePath);
			Attachment attachment = new Attachment((telriRioApplication) getApplicationContext(), null, 1);
			attachment.setFilePath(newImagePath);
			if (attachment.loadIcon()) {
				try {
					ImageTools.saveMyBitmap(String.valueOf(currentNote.note_id),
							newImagePath);
				} catch (IOException e) {
					e.printStackTrace();
				}catch (OutOfMemoryError e) {
					
				}
				addPhotoAttachView(attachment,false);
			}
		}
		
	}
	/**
	 * Set by shareAction; changes where closing leads and which user id fillNote stores.
	 */
	private boolean isShareCome = false;
	private void shareAction(){
		isShareCome = true;
		// When the stored isLog preference is false, the category button is hidden.
		isLog = getSharedPreferences("com.tallenex.android_preferences", MODE_PRIVATE).getBoolean("isLog",false);
		if(!isLog)
			cre_note_category.setVisibility(ImageView.INVISIBLE);
	}
	Intent sharedintent=null;
	Bundle extras = null;
	private void shareFormOtherProg() {
		sharedintent= getIntent();
		extras = sharedintent.getExtras();
		String action = sharedintent.getAction();
		// Several items: they are handled later by message 51 behind a progress dialog; a single
		// ACTION_SEND item is handled right here below.
		if(Intent.ACTION_SEND_MULTIPLE.equals(action))
		{
			shareAction();
			if(extras.containsKey(Intent.EXTRA_STREAM)){
				proDialog = new ProgressDialog(this);  
		        proDialog.setMessage("图片加载中…");  
		        proDialog.show();
				// sharedT is one Thread per instance and a Thread can be started only once;
				// onCreate calls this method once.
				sharedT.start();

			}
			}
			if(Intent.ACTION_SEND.equals(action)
				){
			shareAction();
			if(extras.containsKey(Intent.EXTRA_STREAM)){
				try {
					Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);   
					String path = getRealPathFromURI(CreateNoteActivity.this, uri);
					if(path.contains("jpg")||path.contains("png"))
						onShare(path);
					else
						onAudio(path);
				} catch (Exception e) {
					e.printStackTrace(); // no path for the shared item: nothing is attached
				}
			}else if(extras.containsKey(Intent.EXTRA_TEXT)){
				
			}
		}
	}
	Thread sharedT =new Thread(new Runnable() {
		
		@Override
		public void run() {
			try {
				handler.sendEmptyMessage(51);
			} catch (Exception e) {
			}
			
		}
	});
	/**
	 * A file uri gives its own path; otherwise returns the DATA column of the first row, or null
	 * when the query gives no cursor. managedQuery leaves the cursor's lifetime to the activity.
	 */
	public String getRealPathFromURI(Activity act,Uri contentUri) { 
		if ("file".equals(contentUri.getScheme())) {
			return contentUri.getPath();
		}
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = act.managedQuery(contentUri, proj, null, null, null); 
		if (cursor == null) {
			return null;
		}
		int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA); 
		if (column_index < 0 || !cursor.moveToFirst()) {
			return null;
		}
		return cursor.getString(column_index); 
	}
	/**
	 * Parallel lists appended in the same order by addAudioAttachView, one entry per row drawn,
	 * rebuilt rows included; removing a row does not remove its entries. isPlayId indexes them,
	 * and DEFAULT_PLAY marks that no clip plays.
	 */
	private ArrayList<TextView> tvList = new ArrayList<TextView>();
	private ArrayList<SeekBar> pbList = new ArrayList<SeekBar>();
	private ArrayList<Integer> positionList = new ArrayList<Integer>();
	private boolean isPlaying = false;
	private final int DEFAULT_PLAY = 1000;
	private int isPlayId = DEFAULT_PLAY;
	/**
	 * showback false adds a new attachment to the map under a fresh id; true redraws one already
	 * mapped, as reset does.
	 */
	private void addAudioAttachView(Attachment attachment,boolean showback) {
			LinearLayout ll = (LinearLayout) layoutInflater.inflate(
					R.layout.note_attachment_audio, null);
			ll.setId(viewIndex);
			mainLayout.addView(ll);
			if(!showback){
				attachmentMap.put(ll.getId(),attachment);
				viewIndex ++;
			}
			audioCount++;
			ImageView attach_player_start_img = (ImageView) ll
					.findViewById(R.id.player_start_img);
			ImageView attach_player_stop_img = (ImageView) ll
					.findViewById(R.id.player_stop_img);
			SeekBar progressBar = (SeekBar) ll.findViewById(R.id.time_progress);
			progressBar.setOnSeekBarChangeListener(seekListener);
			pbList.add(progressBar);
			TextView startTimeTv = (TextView) ll.findViewById(R.id.start_time_tv);
			tvList.add(startTimeTv);
			positionList.add(ll.getId());
			TextView endTimeTv = (TextView) ll.findViewById(R.id.end_time_tv);
			Uri playUri = Uri.parse(attachment.client_path);
			int i = 0;
			try {
				// A throwaway player only reads the duration. If it cannot be created the
				// exception is caught and the end time shows 00:00:00.
				MediaPlayer durationPlayer = MediaPlayer.create(this, playUri);
				i = durationPlayer.getDuration();
				durationPlayer.release();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// e.g. 95000 ms is 95 s, shown as "00:01:35".
			i  = i / 1000;
			int hours  = i / 60 / 60;
			int minutes = i / 60 % 60;
			int seconds = i % 60;
			endTimeTv.setText(String.format("%02d:%02d:%02d",hours,minutes, seconds));
			ImageView attach_audio_del_img = (ImageView) ll
					.findViewById(R.id.attach_audio_del_img);
			TextView attach_filename_tv = (TextView) ll
					.findViewById(R.id.camera_layout_filename_tv);
			TextView attach_filesize_tv = (TextView) ll
					.findViewById(R.id.camera_layout_filesize_tv);
			TextView attach_file_createtime_tv = (TextView) ll
					.findViewById(R.id.camera_layout_filecreatetime_tv);
			attach_filesize_tv.setText(String.valueOf(attachment.size) + "KB");
			attach_file_createtime_tv
					.setText(Utils.formatter(new Date()));
			attach_filename_tv.setText(attachment.name);
			attach_audio_del_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("温馨提示");
					builder.setMessage("删除后将无法恢复，您确认删除吗？").setCancelable(false)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Deletion is refused while any clip plays, not only this one.
									if(!isPlaying){
										mainLayout.removeView(ll);
										// Only the row and its map entry go; the audio file is not
										// touched here.
										attachmentMap.remove(ll.getId());
										audioCount --;
									}else{
									Toast.makeText(
											CreateNoteActivity.this,
											"正在播放中，无法删除:(", 1000)
											.show();
									}
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
			attach_player_start_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isPlaying is shared by all rows, so only one clip plays at a time.
					if(isPlaying)
						Toast.makeText(
								CreateNoteActivity.this,
								"正在播放中！^.^", 1000).show();
					else{
					isPlaying = true;
					try {
						MediaPlayer durationPlayer = MediaPlayer.create(CreateNoteActivity.this, playUri);
						int i = durationPlayer.getDuration();
						durationPlayer.release();
						endTimeTv.setText(MyUtils.ShowTime(i));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// The index is the last one of the view id, so it keeps pointing at this clip's
					// widgets wherever the layout sits, also after message 66 rebuilt the row.
					isPlayId = positionList.lastIndexOf(ll.getId());
					attach_player_start_img.setVisibility(View.GONE);
					attach_player_stop_img.setVisibility(View.VISIBLE);
						try {
							// Reset first because the shared player may still hold an earlier
							// clip; prepare blocks until the file is ready.
							mMediaPlayer.reset();
							mMediaPlayer.setDataSource(attachment.client_path); 
							mMediaPlayer.prepare();
							mMediaPlayer.start();
							mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								
								@Override
								public void onCompletion(MediaPlayer mp) {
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
			
			attach_player_stop_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing isPlayId makes case 99 drop any tick queued before this stop.
					isPlaying = false;
					tvList.get(isPlayId).setText("00:00:00");
					pbList.get(isPlayId).setProgress(0);
					isPlayId = DEFAULT_PLAY;
					attach_player_start_img.setVisibility(View.VISIBLE);
					attach_player_stop_img.setVisibility(View.GONE);
					// Reset only while playing; after completion the player is reset at the next
					// start.
					if(mMediaPlayer.isPlaying())
					mMediaPlayer.reset();
				}
			});
	}

	/**
	 * Only the bar of the playing row controls the player: pressing it pauses, a user drag seeks
	 * in milliseconds, and release resumes.
	 */
	SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener(){

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if(fromUser){
				if(isPlaying){
				if(seekBar == pbList.get(isPlayId)){
					mMediaPlayer.seekTo(progress);
				}
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if(isPlaying){
				if(seekBar == pbList.get(isPlayId)){
					mMediaPlayer.pause();
				}
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(isPlaying){
				if(seekBar == pbList.get(isPlayId)){
					
					mMediaPlayer.start();
				}
				
			}
		}
	};
	private boolean specialNote = false;
	/**
	 * showback has the same meaning as in addAudioAttachView.
	 */
	private void addPhotoAttachView(final Attachment attachment,boolean showback) {
			final LinearLayout ll = (LinearLayout) layoutInflater.inflate(
					R.layout.note_attachment_img, null);
			ll.setId(viewIndex);
			mainLayout.addView(ll);
			if(!showback){
				attachmentMap.put(ll.getId(),attachment);
				viewIndex ++;
			}
			imageCount ++ ;
			attach_photo_img = (ImageView) ll
					.findViewById(R.id.attach_photo_img);
			// Two-pass decode: the first pass reads only the bounds, then the sample size from
			// ImageTools.computeSampleSize shrinks the real decode.
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(attachment.client_path, o);
			// If the file cannot be read as an image, the row, its map entry and the count are
			// kept but no picture is set.
			if (o.mCancel || o.outWidth == -1 || o.outHeight == -1) {
	            return ;
	        }
			o.inSampleSize = ImageTools.computeSampleSize(o, 400, 524288);

			o.inJustDecodeBounds = false;
			o.inDither = false;
			// ARGB_4444 takes 2 bytes per pixel against 4 for ARGB_8888.
			o.inPreferredConfig = Bitmap.Config.ARGB_4444;
			try {
				bitmap = BitmapFactory.decodeFile(attachment.client_path,o);
			} catch (OutOfMemoryError e) {
				Toast.makeText(this, "内存不足，请退出程序重新进入！", Toast.LENGTH_LONG).show();
				 saveAndClose();
				return;
			}

			Drawable dl = new BitmapDrawable(bitmap);
			attach_photo_img.setImageDrawable(dl);
			attach_photo_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent i = new Intent(android.content.Intent.ACTION_VIEW);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Uri uri = Uri.fromFile(new File(attachment.client_path));

						i.setDataAndType(uri, "image/*");
						Setting.isMyApp = false;
						startActivityForResult(i, 0);
					} catch (Exception e) {
					}
				}
			});
			attach_photo_del_img = (ImageView) ll
					.findViewById(R.id.attach_photo_del_img);
			attach_photo_del_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("温馨提示");
					builder.setMessage("删除后将无法恢复，您确认删除吗？").setCancelable(false)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Only the row and its map entry go; the image file and
									// thumbnail stay on disk.
									mainLayout.removeView(ll);
									attachmentMap.remove(ll.getId());
									imageCount -- ;
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
	}
	
	/**
	 * A shared file passed in is copied into the note's folder, as onShare does for images. The
	 * empty path from saveRecord attaches newRecorderFilePath from the latest startRecord.
	 */
	private void onAudio(String oldRecorderPath) {
		if (!oldRecorderPath.equals("")) {
			// The extension comes from the shared path, e.g. "a.mp3" gives a new name ending in
			// mp3.
			newRecorderFilePath = randomName(oldRecorderPath.substring(oldRecorderPath.lastIndexOf(".") + 1));
			Utils.copyFile(oldRecorderPath, newRecorderFilePath);
		}
		Attachment attachment = new Attachment(
				(telriRioApplication) getApplicationContext(), null, 0);
		attachment.setFilePath(newRecorderFilePath);
		// When loadIcon fails no row is added and nothing from this file is saved.
		if (attachment.loadIcon()) {
			addAudioAttachView(attachment,false);
			if(isPauseSave){
				saveAndClose();
			}
		}
	}
	/**
	 * Runs after the camera returns; tempFileName still holds the EXTRA_OUTPUT path because
	 * randomName was last called for the camera intent.
	 */
	private void onPhoto() {
		Attachment attachment = new Attachment(
				(telriRioApplication) getApplicationContext(), null, 1);
		attachment.setFilePath(tempFileName);
		try {
			ImageTools.saveMyBitmap(String.valueOf(currentNote.note_id),
					tempFileName);
		} catch (IOException e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
		}
		if (attachment.loadIcon()) {
			addPhotoAttachView(attachment,false);
		}
	}
	
	/**
	 * Resolves the picked uri through the media store, falling back to the uri path when there is
	 * no cursor. An IllegalArgumentException leaves the path empty and nothing is added.
	 */
	private void onGallery(Intent intentData) {
		String newImagePath = randomName("jpg");
		String oldImagePath = "";
		try {
		Uri uri = intentData.getData();
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor=managedQuery(uri,proj,null,null,null);  
		if (cursor != null){
		int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		oldImagePath = cursor.getString(index);
		}
	     else{
	    	 oldImagePath = uri.getPath();
		}
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
		if (!oldImagePath.equals("")) {
			Utils.copyFile(oldImagePath,newImagePath);
			Attachment attachment = new Attachment((telriRioApplication) getApplicationContext(), null, 1);
			attachment.setFilePath(newImagePath);
			if (attachment.loadIcon()) {
				try {
					ImageTools.saveMyBitmap(String.valueOf(currentNote.note_id),
							newImagePath);
				} catch (IOException e) {
					e.printStackTrace();
				}catch (OutOfMemoryError e) {
				}
				addPhotoAttachView(attachment,false);
			}
		}

	}
	/**
	 * Copies the image found at Setting.HANDWRITE_IMG_PATH in as a photo attachment, then deletes
	 * the temporary brush file.
	 */
	private void onHandWrite() {
		String newImagePath = randomName("jpg");
		String oldImagePath = Setting.HANDWRITE_IMG_PATH;
		if (!oldImagePath.equals("")) {
			Utils.copyFile(oldImagePath,newImagePath);
			Attachment attachment = new Attachment((telriRioApplication) getApplicationContext(), null, 1);
			attachment.setFilePath(newImagePath);
			if (attachment.loadIcon()) {
				try {
					ImageTools.saveMyBitmap(String.valueOf(currentNote.note_id),
							newImagePath);
				} catch (IOException e) {
					e.printStackTrace();
				}catch (OutOfMemoryError e) {
					
				}
				addPhotoAttachView(attachment,false);
			}
			MyUtils.deleteFile(new File(Setting.BRUSHTEMP_IMG_TEMP_PATH));
		}
	}
	private SyncTask syncTask = null;
	private void saveAndClose() {
		// A second save cannot start while one is running.
		if(saveTask != null && saveTask.getStatus() == GenericTask.Status.RUNNING)
			return;
		 String creEidt = CRE_mainedit.getText().toString().trim();
		// Nothing to save: the screen just closes.
		if ("".equals(creEidt) && attachmentMap.isEmpty()) {
			if (!isListCome&&!isShareCome) {
				Intent mIntent = new Intent(this, MainActivity.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(mIntent);
			}
			finish();
		}else if ("".equals(creEidt) && !attachmentMap.isEmpty()) {
			// specialNote makes fillNote use fileName as the title. If both counts are 0 while the
			// map is not empty, fileName keeps its earlier value.
			specialNote = true;
			if(imageCount > 0 && audioCount > 0){
				fileName = "未命名笔记";
			}else if(imageCount > 0 && audioCount == 0){
				fileName = "图片笔记";
			}else if(imageCount == 0 && audioCount > 0){
				fileName = "录音笔记";
			}
			saveTask = new SaveTask();
			saveTask.setListener(saveListener);
			saveTask.execute();
			MobclickAgent.onEvent(CreateNoteActivity.this, "creatNote");
		}else{
			MobclickAgent.onEvent(CreateNoteActivity.this, "creatNote");
			saveTask = new SaveTask();
			saveTask.setListener(saveListener);
			saveTask.execute();
		}
		// Runs right after execute, while the save continues in the background.
		if(imageCount == 0)
		{
			File file = new File(Setting.THUMBNAIL_DIR_PATH+currentNote.note_id+"/thumbnail.jpg");
			if( file.exists() ){
				file.delete();
			}
		}
		
	}
	/**
	 * Binds views and listeners; must run before anything uses CRE_mainedit, cre_note_audio or
	 * cre_note_category.
	 */
	private void registerBottomListener() {
		startTimeTv = (TextView)findViewById(R.id.record_time_tv);
		flashingImg = (ProgressBar)findViewById(R.id.flashing_img);
		create_time_tv = (TextView)findViewById(R.id.create_time_tv);
		create_time_tv.setText(Utils.ANDROID_DATE_FORMATTER_WEEK.format(new Date()));
		cre_storage = (ImageView)findViewById(R.id.create_header_storage);
		cre_storage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saving is refused while a recording is in progress.
				if(AmrUtils.isRecording){
					 Toast.makeText(CreateNoteActivity.this, "录音中，请先保存录音", 1000).show();
				}else{
					saveAndClose();
				}
			}
		});
		CRE_mainedit = (EditText)findViewById(R.id.CRE_mainedit);
		CRE_mainedit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CRE_mainedit.setCursorVisible(true);
				return false;
			}
		});
		cre_note_category = (ImageView)findViewById(R.id.cre_note_category_selection);
		cre_note_category.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!InfoConstants.LoginState)
				{
					CustomDialog.tiyandialog(CreateNoteActivity.this,handler);
				}else{
					Intent mIntent = new Intent();
					mIntent.setClass(CreateNoteActivity.this, CreateNoteCategoryActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putLong("categoryId", notebookId);
					mBundle.putString("categoryName", notebook);
					mIntent.putExtras(mBundle);
					startActivityForResult(mIntent, 0);
				}
			}
		});
		cre_note_photo = (ImageView)findViewById(R.id.cre_note_photo_selection);
		cre_note_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(CreateNoteActivity.this, "editPhoto");	
				AlertDialog.Builder builder = new AlertDialog.Builder(context);			
				builder.setTitle("选择图片来源");
				builder.setItems(mPhotoItems, new DialogInterface.OnClickListener() {		
					public void onClick(DialogInterface dialog, int which) {
						switch(which)
						{
						case 0:
							Intent localIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							 InfoConstants.pick = true;
							localIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(randomName("jpg"))));
							Setting.isMyApp = false;
							startActivityForResult(localIntent, 0);
							break;
						case 1:
							Intent localIntent1 = new Intent(Intent.ACTION_PICK, null);
							 InfoConstants.pick = true;
							 localIntent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); 
							Setting.isMyApp = false;
							// Request GALLERY always posts message 2 from onActivityResult; case 2
							// ignores a null intent, as after a cancel.
							startActivityForResult(localIntent1, GALLERY);
							break;
						case 2: 
							InfoConstants.pick = false;
							break;
						}		
					}
				});		
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		cre_note_audio = (ImageView)findViewById(R.id.cre_note_voice_selection);
		cre_note_audio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggle: the first press starts recording, the second stops it and posts 3 with
				// the empty path from saveRecord.
				if(!AmrUtils.isRecording){
					cre_note_audio.setImageResource(R.drawable.cre_note_voice_btn_selector2);
					startRecord();
				}else{
					MobclickAgent.onEvent(CreateNoteActivity.this, "editVoice");
					cre_note_audio.setImageResource(R.drawable.cre_note_voice_btn_selector);
					Message rmsg = new Message();
					rmsg.what = CREATE_RECORD_NOTE;
					Bundle bundle = new Bundle();
					bundle.putString("record_path", saveRecord());
					rmsg.setData(bundle);
					handler.sendMessage(rmsg);
				}
			}
		});
		cre_note_handwrite = (ImageView)findViewById(R.id.cre_note_handwrite_selection);
		cre_note_handwrite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(CreateNoteActivity.this, "editHand");

		    	Intent handwriteIntent = new Intent(CreateNoteActivity.this, TuyaActivity.class);
		    	// The handwriting screen's result code 10 posts message 10, which runs
		    	// onHandWrite.
		    	startActivityForResult(handwriteIntent, 10);
				InfoConstants.notetohandwrite = true;
			}
		});
		back_btn = (ImageView)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(AmrUtils.isRecording){
					 Toast.makeText(CreateNoteActivity.this, "录音中，请先保存录音", 1000).show();
				} else{
					String str = CRE_mainedit.getText().toString().trim();
					// With text or attachments, back asks through the quit dialog (message 19)
					// instead of closing.
					if ("".equals(str) && attachmentMap.isEmpty()) {
						if (!isListCome&&!isShareCome) {
							Intent mIntent = new Intent(CreateNoteActivity.this, MainActivity.class);
							mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(mIntent);
						}
						finish();
					}else{
						handler.sendEmptyMessage(19);
					}
				}
			}
		});
	}
	/**
	 * Runs on the task's background thread. Attachments are inserted only when insertNote returns
	 * a value above 0.
	 */
	private boolean save(){
		boolean bSuccess = false;
		fillNote(currentNote);
		if(currentNote != null)
		{
			long ret = idb.getDB().insertNote(currentNote);
			if(ret > 0){
				saveAttachment(currentNote);
				bSuccess = true;
			}
		}

		return bSuccess;
	}
	/**
	 * Description is the first 150 chars and title the first 20, both from the untrimmed text.
	 * E.g. 8 chars: both take all 8; 200 chars: description 150, title 20.
	 */
	private void fillNote(Note note) {
		String content = CRE_mainedit.getText().toString();
		note.content = content;
		note.category_id = notebookId;
		note.category = notebook;
		int MaxDescription = 150,MaxTitle = 20;
		int titleLength;
		int length = CRE_mainedit.getText().toString().length();
		if (MaxDescription > length)
			MaxDescription = length;
		note.description = CRE_mainedit.getText().toString().substring(0,
				MaxDescription);
		if(MaxTitle >= MaxDescription){
			titleLength = MaxDescription;
		}else
			titleLength = MaxTitle;
		if(specialNote)
			note.title = fileName;
		else
			note.title = CRE_mainedit.getText().toString().substring(0, titleLength);
		// Create, update and sync times are all the moment of saving.
		note.create_time = new Date();
		note.update_time = note.create_time;
		note.sync_time = note.create_time;
		// A shared note takes userId from the preferences, 0 when it is unset.
		if(!isShareCome)
			note.user_id = Setting.USER_ID;
		else
			note.user_id = getSharedPreferences("com.tallenex.android_preferences", MODE_PRIVATE).getInt("userId", 0);
		note.size = 0;
		note.type = 1;
		note.tag_count = attachedTagNames != null ? attachedTagNames.length : 0;
		// Coordinates come from Setting, as left by getLocationT or an earlier run.
		note.gps_x = Setting.gpx_x;
		note.gps_y = Setting.gpx_y;
		if(getLocationT.isAlive())
			getLocationT.stop();

	}
	/**
	 * Stores longitude in gpx_x and latitude in gpx_y; any exception, a null location included,
	 * leaves Setting as it was.
	 */
	Thread getLocationT= new Thread(new Runnable() {
		
		@Override
		public void run() {
			try {
				getGps gps =new getGps(CreateNoteActivity.this);
				Location location=gps.getportLocation();
				Setting.gpx_x =String.valueOf(location.getLongitude());
				Setting.gpx_y = String.valueOf(location.getLatitude());
			} catch (Exception e) {
			}
			
		}
	});
	private void getLocation() {
		if(locationTask == null || locationTask.getStatus() != GenericTask.Status.RUNNING){
			locationTask = new LocationTask();
			locationTask.execute();
		}
	}
	private LocationTask locationTask=null;

	private class LocationTask extends GenericTask{
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			GsmCellLocation location=(GsmCellLocation)tm.getCellLocation();
			Response res;
			try {
				res = iApp.agent.requestGeoPoint(String.valueOf(location.getCid()), String.valueOf(location.getLac()));
				if(res != null){
						try {
							String[] points;
							points = new String(res.asString().getBytes(),"UTF-8").split(",");
							Utils.debug(points[0]);
							Utils.debug(points[1]);

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
				}

			} catch (HttpException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			
		}
	}
	private void saveTags(Note note)
	{
		if(attachedTagNames != null)
		{
			HashMap<String, String> tagIds = new HashMap<String, String>();
			long lastId = 0;
			for(String name : attachedTagNames)
			{
				Tag tag = new Tag();
				tag.name = name;
				tag.description = "no description";
				tag.privacy = 0;
				tag.note_id = note.note_id;
				tag.user_id = Setting.USER_ID;
				tag.create_time = new Date();
				tag.update_time = tag.create_time;
				tag.tag_id = Utils.generateID(Setting.USER_ID);
				if(true == tagIds.containsKey(String.valueOf(tag.tag_id)))
				{
					tag.tag_id = lastId+1;
				}
				lastId = tag.tag_id;
				idb.getDB().insertTag(tag);
				tagIds.put(String.valueOf(tag.tag_id), tag.name);
			}
		}
	}
	
	/**
	 * Each mapped attachment gets the note id, a time and a generated id. If the id was already
	 * used in this save, it becomes the previous id + 1, e.g. a repeated 500 after 500 becomes
	 * 501.
	 */
	private void saveAttachment(Note note)
	{
		if(attachmentMap != null)
		{
			HashMap<String, String> attIds = new HashMap<String, String>();
			long lastId = 0;
			Attachment attachment;
			for (Integer key : attachmentMap.keySet()) {
				attachment = attachmentMap.get(key);
				attachment.note_id = note.note_id;
				attachment.create_time = new Date();
				attachment.attachment_id = Utils.generateID(Setting.USER_ID);
				if(true == attIds.containsKey(String.valueOf(attachment.attachment_id)))
				{
					attachment.attachment_id = lastId + 1;
				}
				lastId = attachment.attachment_id;
				attIds.put(String.valueOf(attachment.attachment_id), attachment.client_path);
				idb.getDB().insertAttachment(attachment);
			  
			}
		}
	}
	private boolean isListCome = false;
	private boolean isLog = false;
	/**
	 * The three checks run one after another, so one result can post more than one message.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intentData) {
		super.onActivityResult(requestCode, resultCode, intentData);
		Setting.isMyApp = true;
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
		
		switch (resultCode) {
		case 11:
			Message msg1 = new Message();
			msg1.what = 4;
			msg1.obj = intentData;
			handler.sendMessage(msg1);
			break;
		case 10:
			handler.sendEmptyMessage(10);
			break;
		case 66:
			Message msg3 = new Message();
			msg3.what = 66;
			msg3.obj = intentData;
			handler.sendMessage(msg3);
			break;
		}
		
		switch (requestCode) {
		case GALLERY:
            Message msg2 = new Message();
            msg2.what = 2;
            msg2.obj = intentData;
            handler.sendMessage(msg2);
			break;		
		}
	}
	/**
	 * Reads the notebookId and notebookName extras sent back with result code 11.
	 */
	private void onCategory(Intent intentData) {
		Bundle bundle = intentData.getExtras();
		notebookId = bundle.getLong("notebookId");
		notebook = bundle.getString("notebookName");
	}
	/**
	 * Besides returning the path, it records it in tempFileName for onPhoto.
	 */
	private String randomName(String type) {
		tempFileName = Utils.generateAttachmentPath(currentNote.note_id,type);
		return tempFileName;
	}
	
	
	private double returnAttchSize(String path) {
		double fileSize = -1;
		try {
			File f = new File(path);
			FileInputStream fis;

			fis = new FileInputStream(f);
			fileSize = fis.available() / (1048576);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return fileSize;
	}

	private boolean checkAttachmentSize(String path) {
		boolean isCheckSuc = false;
		try {
			File f = new File(path);
			FileInputStream fis = new FileInputStream(f);
			if (fis.available() > SINGLEFILESIZE) {
				Toast.makeText(this, R.string.toast_single_attchment_too_big,
						Toast.LENGTH_LONG).show();
			} else {
				isCheckSuc = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isCheckSuc;
	}

	/**
	 * Stops the timer task, releases the player, recycles the last bitmap and cancels any
	 * recording.
	 */
	@Override
	protected void onDestroy() {
		setAudioClose();
		if(bitmap != null){
			bitmap.recycle();
			System.gc();
		}
		if(amrUtils != null)
			amrUtils.cancelRecord();
		super.onDestroy();
	}
	
	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(context);
	}
	/**
	 * Back is consumed while recording or when there is content to save. With nothing to save the
	 * screen finishes and the key still goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(AmrUtils.isRecording){
				 Toast.makeText(CreateNoteActivity.this, "录音中，请先保存录音", 1000).show();
				 return flag;
			} else{
				String str = CRE_mainedit.getText().toString().trim();
				if ("".equals(str) && attachmentMap.isEmpty()) {
					if (!isListCome&&!isShareCome) {
						Intent mIntent = new Intent(this, MainActivity.class);
						mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(mIntent);
					}
					if(imageCount == 0)
					{
						File file = new File(Setting.THUMBNAIL_DIR_PATH+currentNote.note_id+"/thumbnail.jpg");
						if( file.exists() ){
							file.delete();
						} 
					}
					finish();
				}else{
					CustomDialog.showCustomNoteQuit(CreateNoteActivity.this,handler);
					return flag;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * newRecorderFilePath is set here and read by onAudio after saveRecord.
	 */
	private void startRecord() {
		startTimeTv.setVisibility(View.VISIBLE);
		flashingImg.setVisibility(View.VISIBLE);
		amrUtils = new AmrUtils(startTimeTv,this);
		newRecorderFilePath = randomName("amr");
		amrUtils.recordChat(newRecorderFilePath);
	}
	/**
	 * Returns an empty string, on which onAudio attaches newRecorderFilePath.
	 */
	private String saveRecord() {
		startTimeTv.setVisibility(View.GONE);
		flashingImg.setVisibility(View.GONE);
		String fileRecorder ="";
		amrUtils.stopRecord();
		amrUtils.cancelRecord();
		return fileRecorder;
	}
	/**
	 * The player is stopped if it is playing at that moment, and released either way.
	 */
	private void setAudioClose()
	{
		if(mTimerTask != null)
			mTimerTask.cancel();
	  if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
		  mMediaPlayer.stop();
	  }
	  if (mMediaPlayer != null) {
		  mMediaPlayer.release();
	  }
    }
	private ProgressDialog savingDialog = null;
	private SaveTask saveTask = null;
	/**
	 * onPostExecute runs on the UI thread. With auto sync on: offline posts 88; with the wifi-only
	 * preference (default true) and no wifi, 7; a sync already running, 5; otherwise a new
	 * SyncTask starts and 6 is posted.
	 */
	private TaskListener saveListener = new TaskListener() {

		@Override
		public String getName() {
			return "getShareNotesListener";
		}

		@Override
		public void onCancelled(GenericTask task) {
			
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			savingDialog.dismiss();
			boolean autosync = iPre.getBoolean("SNYC_TYPE_AUTO", false);
			if (autosync) {
				if (online.online()) {
					boolean wifesync = iPre.getBoolean("SNYC_TYPE_WIFE", true);
					if (wifesync) {
						if (online.isWifiActive()) {
							if (syncTask != null && syncTask.getStatus() == SyncTask.Status.RUNNING) {
								handler.sendEmptyMessage(5);
							} else {
								syncTask = new com.tallenex.network.SyncTask(context, null);
								syncTask.execute();
								handler.sendEmptyMessage(6);
							}		
						} else
							handler.sendEmptyMessage(7);
					} else {
						if (syncTask != null && syncTask.getStatus() == SyncTask.Status.RUNNING) {
							handler.sendEmptyMessage(5);
						} else {
							syncTask = new com.tallenex.network.SyncTask(context, null);
							syncTask.execute();
							handler.sendEmptyMessage(6);
						}
					}
				} else
					handler.sendEmptyMessage(88);
			}
			if(!isListCome){
				if(!isShareCome){
					Intent intent = new Intent(CreateNoteActivity.this,
							MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("notebook", notebook);
					intent.putExtra("notebookId", notebookId);					
					setResult(11, intent);
				}
				}else{
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("notebook", notebook);
					intent.putExtra("notebookId", notebookId);
					setResult(11, intent);
				}	
			setResult(1119);
			finish();
		}

		@Override
		public void onPreExecute(GenericTask task) {
			try {
			// A failure to show the dialog is ignored and the save goes on.
			savingDialog = ProgressDialog.show(CreateNoteActivity.this, "保存", "正在保存资料…" ,true);
			} catch (Exception e) {
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			
		}

	};
	/**
	 * save() runs off the UI thread; onPreExecute of saveListener has already shown the dialog
	 * dismissed here.
	 */
	private class SaveTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			save();
			savingDialog.dismiss();
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}

	}
}
