/*
 * Shows a stored note for viewing and editing: the note, its category and its attachments are
 * loaded from the local database, and each attachment gets a row inside one vertical layout, while
 * files missing on disk are queued for a background download. Camera, gallery, handwriting,
 * recording and category actions come back through click handlers or onActivityResult as Handler
 * messages, and each new row is stored in attachmentMap under its view id. Saving runs on a
 * SaveTask that inserts attachments that still have id 0, writes the text, title and description,
 * and returns to MainActivity. All audio rows share one MediaPlayer; a one-second timer posts
 * ticks that update the row at isPlayId, which is an index into the parallel lists tvList, pbList
 * and positionList.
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
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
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
import com.tallenex.database.DatabaseRobot;
import com.tallenex.network.CheckNetwork;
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
import com.tallenex.utils.Utils;
import com.tallenex.utils.audio.AmrUtils;
import com.tallenex.utils.getGps;
import com.umeng.analytics.MobclickAgent;

import dalvik.system.VMRuntime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

public class LookAndEditNoteActivity extends TelririoBaseActivity implements
		Serializable {

	/**
	 * Path of the recording in progress, set by startRecord through randomName("amr"); onAudio
	 * builds the new attachment from this path.
	 */
	private String newRecorderFilePath = "";
	/**
	 * When true, onAudio saves and closes the note right after adding the recorded row.
	 */
	private boolean isPauseSave = false;

	private static final String TAG = "LookAndEditNoteActivity";

	/**
	 * Action of the implicit intent built by createIntent.
	 */
	public static final String LAUNCH_ACTION = "com.tallenex.android.LOOKANDEDITNOTEACTIVITY";

	/**
	 * Request code for the gallery pick; onActivityResult turns it into handler message 2 whatever
	 * the result code is.
	 */
	private static final int GALLERY = 8;
	/**
	 * 6 * 1024 * 1024 = 6,291,456 bytes, passed as the minimum heap size in onCreate.
	 */
	private static final int CWJ_HEAP_SIZE = 6 * 1024 * 1024;
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes; checkAttachmentSize rejects any file with more bytes
     * available than this.
     */
    private final int SINGLEFILESIZE = 1024*1024*2;

	/**
	 * Every attachment path is built as ATTACHMENT_DIR_PATH + noteIdStr + "/" + name, so this must
	 * be set by getNoteFromBaseActivity before any row is added.
	 */
	private String noteIdStr = "0";

	static int whatTodo = 1;
	private Context mContext = this;
	private Note currentNote = null;
	private String notebook = null;
	private String tempnotebook = null;
	private String myNoteContent = null;
	/**
	 * Category sent to the category picker and to MainActivity after a save; it keeps the default
	 * id unless the note has a category.
	 */
	private long notebookId = Setting.DEFAULT_CATEGORY_ID;
	/**
	 * Most recent list loaded from the database; handler cases 90 and 91 replace it.
	 */
	private ArrayList<Attachment> attachments = new ArrayList<Attachment>();
	/**
	 * Maps a row's view id to the attachment that row shows; save inserts the new entries, and
	 * saveAndClose treats an empty map plus empty text as a note with nothing to keep.
	 */
	private HashMap<Integer, Attachment> attachmentMap = new HashMap<Integer, Attachment>();
	/**
	 * Images whose files are missing on disk; syncAttachs starts a download only when this queue
	 * is non-empty.
	 */
	private Queue<Attachment> attachToDownload = new LinkedList<Attachment>();
	/**
	 * Images and recordings whose files are missing; this is the list handed to SyncTask, so
	 * recordings are fetched with images.
	 */
	private List<Attachment> attachToDownload2 = new ArrayList<Attachment>();
	private SyncTask syncTask = null;

	private DatabaseRobot idb;
	/**
	 * Last path produced by randomName; onPhoto reads it, so it must still hold the camera output
	 * path when the camera returns.
	 */
	private String tempFileName = null;
	private EditText CRE_mainedit = null;
	private ImageView cre_note_photo = null, cre_note_audio = null,
			cre_note_category = null, cre_note_handwrite = null,cre_note_over = null;
	/**
	 * Set by text edits, added or deleted attachments, recording and a category change; while
	 * true, leaving shows the quit dialog instead of closing.
	 */
	private boolean change = false;
	private ImageView cre_storage = null;
	private TextView create_time_tv = null;
	private TextView startTimeTv;
	public MediaPlayer mMediaPlayer = null;;
	private CheckNetwork online = null;
	final String[] mPhotoItems = { "拍照", "相册", "取消" };
	private LayoutInflater layoutInflater;
	private LinearLayout mainLayout;
	/**
	 * Every audio row inflated, removed rows included; handler2 case 91 walks this list to take
	 * the old audio rows off the screen.
	 */
	private ArrayList<LinearLayout> videoLayoutList = new ArrayList<LinearLayout>();
	/**
	 * Id given to the next row; it advances only when a row is added with showback false.
	 */
	private int viewIndex = 0;
	/**
	 * Counts of image and audio rows on screen; saveAndClose uses them to choose a title for a
	 * note without text, and a zero image count deletes the note's thumbnail.
	 */
	private int imageCount = 0;
	private int audioCount = 0;
	/**
	 * Last decoded picture only; onDestroy recycles it.
	 */
	private Bitmap bitmap = null;
	/**
	 * When specialNote is true, save uses fileName as the title instead of the start of the text.
	 */
	private boolean specialNote = false;
	private String fileName = "";

	// 回放播放
	private ArrayList<TextView> tvList = new ArrayList<TextView>();
	/**
	 * tvList, pbList and positionList gain one entry for each audio row built, so an index into
	 * one of them names the same row in the others.
	 */
	private ArrayList<SeekBar> pbList = new ArrayList<SeekBar>();
	/**
	 * View id of each audio row, in the order the rows were built.
	 */
	private ArrayList<Integer> positionList = new ArrayList<Integer>();
	/**
	 * isPlaying is true while the shared player runs; isPlayId is the index of the playing row in
	 * the parallel lists.
	 */
	private boolean isPlaying = false;
	private final int DEFAULT_PLAY = 1000;
	/**
	 * DEFAULT_PLAY (1000) means no row is playing; handler case 99 ignores timer ticks while
	 * isPlayId holds it.
	 */
	private int isPlayId = DEFAULT_PLAY;

	ArrayList<String> filePath = null;
	int position = 0;
	ArrayList<Integer> indexList = null;

	private SharedPreferences iPre;;
	private Timer mTimer;
	/**
	 * Read from the "list_come" extra; when true, leaving without a save does not bring
	 * MainActivity to the front.
	 */
	private boolean isListCome = false;

	/**
	 * The note travels as the "note" extra, and getNoteFromBaseActivity reads it back with
	 * getParcelable.
	 */
	public static Intent createIntent(Note note) {
		Intent intent = new Intent(LAUNCH_ACTION);
		intent.putExtra("note", note);
		return intent;
	}

	/**
	 * The order of steps matters: views and the inflater must exist before getNoteFromBaseActivity
	 * builds attachment rows, and registerBottomListener reads currentNote and myNoteContent, so
	 * it must come after that load.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.create_new_note);
		// Heap tuning for decoding pictures: a 0.75 target use and the 6 MB minimum heap.
		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
		VMRuntime.getRuntime().setMinimumHeapSize(CWJ_HEAP_SIZE);
		telriRioApplication.getInstance().addActivity(this);
		iPre = telriRioApplication.iPref;
		context = this;
		isListCome = this.getIntent().getBooleanExtra("list_come", false);
		// The location thread fills Setting.gpx_x and gpx_y, which save() writes into the note.
		new Thread(getLocationT).start();
		// 隐藏软键盘
		this.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		online = new CheckNetwork(mContext);
		layoutInflater = getLayoutInflater();
		mainLayout = (LinearLayout) findViewById(R.id.CRE_cttach_media);
		idb = new DatabaseRobot(telriRioDatabase.getInstance());
		mMediaPlayer = new MediaPlayer();
		// true makes it read the note from the intent extras rather than reuse currentNote.
		getNoteFromBaseActivity(true);
		registerBottomListener();
		// No delay and a 1000 ms period; the task only posts message 99 while the player is
		// playing.
		mTimer = new Timer();
		mTimer.schedule(mTimerTask, 0L, 1000);
	}

	/**
	 * Builds one audio row. isExist chooses between the player controls and a download button.
	 * showback true means the row is rebuilt for an entry already in attachmentMap, so neither the
	 * map nor viewIndex changes. Each call appends to videoLayoutList and to the three parallel
	 * playback lists.
	 */
	private void addAudioAttachView(final Attachment attachment,
			boolean isExist, boolean showback) {

		final LinearLayout audioLayout = (LinearLayout) layoutInflater.inflate(
				R.layout.note_attachment_audio, null);
		// The row's view id doubles as its key in attachmentMap.
		audioLayout.setId(viewIndex);
		videoLayoutList.add(audioLayout);
		mainLayout.addView(audioLayout);

		if (!showback) {
			attachmentMap.put(audioLayout.getId(), attachment);
			viewIndex++;
		}

		// The count goes up even for rebuilt rows, which is why reset and handler2 set it to zero
		// first.
		audioCount++;

		// 下载音频
		ImageView downloadImg = (ImageView) audioLayout
				.findViewById(R.id.download_img);
		LinearLayout playVideoLl = (LinearLayout) audioLayout
				.findViewById(R.id.play_video_ll);

		if (isExist) {
			// A file on disk shows the player; a missing one shows only the download button.
			downloadImg.setVisibility(View.GONE);
			playVideoLl.setVisibility(View.VISIBLE);
		} else {
			downloadImg.setVisibility(View.VISIBLE);
			playVideoLl.setVisibility(View.GONE);
		}

		// Downloads this one recording with Rsync off the UI thread, then posts message 91 so that
		// handler2 rebuilds the audio rows on the UI thread.
		downloadImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(LookAndEditNoteActivity.this, "开始下载录音文件", 1000)
						.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Rsync rsync = new Rsync(mContext);
							rsync.downloadAttachment(attachment);

							// Position of this row in the parallel lists, or -1 when its id is not
							// in positionList.
							int downloadWhich = positionList
									.indexOf(audioLayout.getId());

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

		// 录音回放
		final ImageView attach_player_start_img = (ImageView) audioLayout
				.findViewById(R.id.player_start_img);
		final ImageView attach_player_stop_img = (ImageView) audioLayout
				.findViewById(R.id.player_stop_img);
		// Every bar shares seekListener, which acts only on the bar of the playing row.
		SeekBar progressBar = (SeekBar) audioLayout
				.findViewById(R.id.time_progress);
		progressBar.setOnSeekBarChangeListener(seekListener);
		pbList.add(progressBar);

		TextView startTimeTv = (TextView) audioLayout
				.findViewById(R.id.start_time_tv);
		tvList.add(startTimeTv);
		// The view id is added here at the same index as the bar and time label just added.
		positionList.add(audioLayout.getId());
		TextView endTimeTv = (TextView) audioLayout
				.findViewById(R.id.end_time_tv);

		// The same folder path is used for the duration lookup and for playback.
		StringBuilder attachClientPath = new StringBuilder();
		attachClientPath.append(Setting.ATTACHMENT_DIR_PATH).append(noteIdStr);
		Uri playUri = Uri.parse(attachClientPath + "/" + attachment.name);
		// The duration comes from a throwaway player. If the file is missing, MediaPlayer.create
		// returns null, the call throws, the exception is caught, and i stays 0 for the end-time
		// label.
		int i = 0;
		try {
			MediaPlayer durationPlayer = MediaPlayer.create(LookAndEditNoteActivity.this, playUri);
			i = durationPlayer.getDuration();
			durationPlayer.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		endTimeTv.setText(MyUtils.ShowTime(i));

		// 录音删除
		ImageView attach_audio_del_img = (ImageView) audioLayout
				.findViewById(R.id.attach_audio_del_img);

		TextView attach_filename_tv = (TextView) audioLayout
				.findViewById(R.id.camera_layout_filename_tv);
		TextView attach_filesize_tv = (TextView) audioLayout
				.findViewById(R.id.camera_layout_filesize_tv);
		TextView attach_file_createtime_tv = (TextView) audioLayout
				.findViewById(R.id.camera_layout_filecreatetime_tv);

		attach_filesize_tv.setText(String.valueOf(attachment.size) + "KB");
		// Shows the time the row was built, not when the attachment was created.
		attach_file_createtime_tv.setText(Utils.formatter(new Date()));
		attach_filename_tv.setText(attachment.name);

		attach_audio_del_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("温馨提示");
				builder.setMessage("删除后将无法恢复，您确认删除吗？")
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Deletion is refused while any recording plays, so the
										// playing row and its list entries stay in place.
										if (!isPlaying) {
											// Taking the entry out of attachmentMap keeps it out
											// of the save and out of the empty-note check; the
											// deleted flag is written to the database at once, not
											// when the note is saved.
											mainLayout.removeView(audioLayout);
											attachmentMap.remove(audioLayout
													.getId());
											attachment.deleted = 1;
											idb.getDB().updateAttachment(
													attachment);
											change = true;
											audioCount--;
										} else {
											Toast.makeText(
													LookAndEditNoteActivity.this,
													"正在播放中，无法删除:(", 1000)
													.show();
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
									}
								});
				builder.create().show();
			}
		});

		attach_player_start_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPlaying) {
					Toast.makeText(LookAndEditNoteActivity.this, "正在播放中！", 1000)
							.show();
				} else {
					isPlaying = true;
					// lastIndexOf is used because reset rebuilds rows under their old ids, so an
					// id can appear more than once in positionList, and the newest entry is the
					// one whose views are on screen.
					isPlayId = positionList.lastIndexOf(audioLayout.getId());

					attach_player_start_img.setVisibility(View.GONE);
					attach_player_stop_img.setVisibility(View.VISIBLE);
					try {
						// reset returns the shared player to its idle state, which setDataSource
						// requires whatever the previous playback left behind.
						mMediaPlayer.reset();
						mMediaPlayer.setDataSource(attachClientPath.toString()
								+ "/" + attachment.name);
						mMediaPlayer.prepare();
						mMediaPlayer.start();
						// On completion the row's labels go back to zero and the start image comes
						// back; isPlayId keeps its value until the next start.
						mMediaPlayer
								.setOnCompletionListener(new OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										isPlaying = false;
										tvList.get(isPlayId).setText(
												"00:00:00");
										pbList.get(isPlayId).setProgress(0);
										attach_player_start_img
												.setVisibility(View.VISIBLE);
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

		// This stop image is shown only after this row's start click, so isPlayId points at this
		// row; setting it back to DEFAULT_PLAY makes any tick already queued a no-op.
		attach_player_stop_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isPlaying = false;
				tvList.get(isPlayId).setText("00:00:00");
				pbList.get(isPlayId).setProgress(0);
				isPlayId = DEFAULT_PLAY;
				attach_player_start_img.setVisibility(View.VISIBLE);
				attach_player_stop_img.setVisibility(View.GONE);
				// The player is reset only if it is still running, since completion leaves it
				// stopped already.
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.reset();
				}
			}
		});
	}

	/**
	 * Builds one image row by reading the picture's size first and then decoding a smaller copy.
	 * If the size cannot be read, the row stays with no picture and no click or delete action,
	 * though imageCount still goes up.
	 */
	private void addPhotoAttachView(final Attachment attachment,
			boolean showback) {
		final LinearLayout photoLayout = (LinearLayout) layoutInflater.inflate(
				R.layout.note_attachment_img, null);

		photoLayout.setId(viewIndex);
		mainLayout.addView(photoLayout);

		if (!showback) {
			attachmentMap.put(photoLayout.getId(), attachment);
			viewIndex++;
		}

		imageCount++;
		ImageView attach_photo_img = (ImageView) photoLayout
				.findViewById(R.id.attach_photo_img);

		StringBuilder attachClientPath = new StringBuilder();
		attachClientPath.append(Setting.ATTACHMENT_DIR_PATH).append(noteIdStr);

		// 压缩图片
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile returns no pixels and only fills outWidth and
		// outHeight, which stay -1 when the file cannot be decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(attachClientPath + "/" + attachment.name,
				options);

		if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
		} else {
			// computeSampleSize picks inSampleSize from those bounds; a sample size of n decodes
			// 1/n of the width and of the height.
			options.inSampleSize = ImageTools.computeSampleSize(options, 400,
					512 * 1024);
			options.inJustDecodeBounds = false;
			options.inDither = false;
			// ARGB_4444 takes 2 bytes per pixel, half of ARGB_8888.
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;

			// Running out of memory saves the note and closes the screen, returning before the row
			// gets any listeners.
			try {
				bitmap = BitmapFactory.decodeFile(attachClientPath + "/"
						+ attachment.name, options);
			} catch (OutOfMemoryError e) {
				Toast.makeText(LookAndEditNoteActivity.this, "内存不足，请退出程序重新进入！",
						Toast.LENGTH_LONG).show();
				saveAndClose();
				return;
			}

			Drawable drawable;

			// A failed decode shows the failure drawable in place of the picture.
			if (bitmap == null) {
				drawable = this.getResources().getDrawable(
						R.drawable.download_img_fail);
			} else {
				drawable = new BitmapDrawable(bitmap);
			}

			attach_photo_img.setImageDrawable(drawable);

			// Opens the file in an outside image viewer; isMyApp is false while away and
			// onActivityResult sets it back to true.
			attach_photo_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Uri uri = Uri.fromFile(new File(attachClientPath
								+ "/" + attachment.name));
						intent.setDataAndType(uri, "image/*");
						Setting.isMyApp = false;
						startActivityForResult(intent, 0);
					} catch (Exception e) {

					}
				}
			});

			ImageView attach_photo_del_img = (ImageView) photoLayout
					.findViewById(R.id.attach_photo_del_img);

			// Confirming removes the row and its map entry and marks the attachment deleted in the
			// database; unlike audio rows, there is no playback check here.
			attach_photo_del_img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setTitle("温馨提示");
					builder.setMessage("删除后将无法恢复，您确认删除吗？")
							.setCancelable(false)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											mainLayout.removeView(photoLayout);
											attachmentMap.remove(photoLayout
													.getId());
											attachment.deleted = 1;
											change = true;
											idb.getDB().updateAttachment(
													attachment);
											imageCount--;
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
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
	 * Rows for files that are neither images nor audio show only the name and size, have no click
	 * or delete action, and do not change imageCount or audioCount.
	 */
	@SuppressWarnings("static-access")
	private void addAttachView(final Attachment attachment, boolean showback) {
		final LinearLayout attachmentLayout = (LinearLayout) layoutInflater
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
	 * The file comes from newRecorderFilePath, set by startRecord; the Attachment is built with 0
	 * here and with 1 for images.
	 */
	private void onAudio(String oldRecorderPath) {
		Attachment attachment = new Attachment(
				(telriRioApplication) getApplicationContext(), null, 0);
		attachment.setFilePath(newRecorderFilePath);

		// A row is added only when loadIcon returns true; isExist is true because the recording
		// was just written to disk.
		if (attachment.loadIcon()) {
			addAudioAttachView(attachment, true, false);
			if (isPauseSave) {
				saveAndClose();
			}
		}
	}

	/**
	 * tempFileName is the camera output path chosen by randomName("jpg") when the camera was
	 * opened; failures of saveMyBitmap are caught so that the row is still added.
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
		} catch (OutOfMemoryError e) {
		}
		if (attachment.loadIcon()) {
			addPhotoAttachView(attachment, false);
		}
	}

	/**
	 * Resolves the picked image to a file path, copies it into a new file in the note's attachment
	 * folder, and adds a row for the copy.
	 */
	private void onGallery(Intent intentData) {
		String newImagePath = randomName("jpg");

		String oldImagePath = "";

		try {
			Uri uri = intentData.getData();
			String[] projection = { Media.DATA };
			@SuppressWarnings("deprecation")
			Cursor cursor = this
					.managedQuery(uri, projection, null, null, null);
			// managedQuery returns the MediaStore data column; when it gives no cursor, the URI's
			// own path is used.
			if (cursor != null) {
				int cIndex = cursor.getColumnIndexOrThrow(Media.DATA);
				cursor.moveToFirst();
				oldImagePath = cursor.getString(cIndex);
			} else {
				oldImagePath = uri.getPath();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}

		// An IllegalArgumentException above leaves the path empty, and then nothing is added.
		if (!oldImagePath.equals("")) {
			Utils.copyFile(oldImagePath, newImagePath);

			Attachment attachment = new Attachment(
					(telriRioApplication) getApplicationContext(), null, 1);
			attachment.setFilePath(newImagePath);

			if (attachment.loadIcon()) {
				try {
					ImageTools.saveMyBitmap(String.valueOf(currentNote.note_id),
							newImagePath);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
				}
				addPhotoAttachView(attachment, false);
			}
		}
	}

	/**
	 * Copies the handwriting picture into the note's folder as a new attachment, then deletes the
	 * temporary drawing-paper image.
	 */
	private void onHandWrite() {
		String newImagePath = randomName("jpg");

		String oldImagePath = Setting.HANDWRITE_IMG_PATH;

		if (!oldImagePath.equals("")) {
			Utils.copyFile(oldImagePath, newImagePath);

			Attachment attachment = new Attachment(
					(telriRioApplication) getApplicationContext(), null, 1);
			attachment.setFilePath(newImagePath);

			if (attachment.loadIcon()) {
				try {
					ImageTools.saveMyBitmap(String.valueOf(currentNote.note_id),
							newImagePath);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
				}
				addPhotoAttachView(attachment, false);
			}

			// 删除手写信纸图片
			MyUtils.deleteFile(new File(Setting.BRUSHTEMP_IMG_TEMP_PATH));
		}
	}

	/**
	 * Finds the bottom bar and header views and wires their listeners; it reads currentNote and
	 * myNoteContent, so it runs after the note is loaded.
	 */
	private void registerBottomListener() {
		startTimeTv = (TextView) this.findViewById(R.id.record_time_tv);
		flashingImg = (ProgressBar) this.findViewById(R.id.flashing_img);
		create_time_tv = (TextView) this.findViewById(R.id.create_time_tv);

		// The header shows the note's last update time.
		Date update = this.currentNote.update_time;
		create_time_tv.setText(Utils.ANDROID_DATE_FORMATTER_WEEK.format(update));

		cre_storage = (ImageView) this.findViewById(R.id.create_header_storage);
		cre_storage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (AmrUtils.isRecording) {
					Toast.makeText(LookAndEditNoteActivity.this, "录音中，请先保存录音",
							1000).show();
				} else {
					saveAndClose();
				}
			}
		});

		CRE_mainedit = (EditText) this.findViewById(R.id.CRE_mainedit);
		// The text is set before the watcher is added, so loading the content does not set change.
		CRE_mainedit.setText(myNoteContent);
		CRE_mainedit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				change = true;
			}
		});

		// Returning false lets the EditText still handle the touch itself.
		CRE_mainedit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CRE_mainedit.setCursorVisible(true);
				return false;
			}
		});

		cre_note_category = (ImageView) this
				.findViewById(R.id.cre_note_category_selection);
		cre_note_category.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// 分类
				if (!InfoConstants.LoginState) {
					// When the user is not logged in, a dialog is shown and given handler, in
					// place of the category picker.
					CustomDialog.tiyandialog(LookAndEditNoteActivity.this,
							handler);
				} else {
					// Snapshot of the current name, which onCategory compares against to decide
					// whether anything changed.
					tempnotebook = notebook;
					Intent intent = new Intent();
					intent.setClass(LookAndEditNoteActivity.this,
							CreateNoteCategoryActivity.class);
					Bundle bundle = new Bundle();
					bundle.putLong("categoryId", notebookId);
					bundle.putString("categoryName", notebook);
					intent.putExtras(bundle);
					// Request code 0; the picker answers with result code 11, which
					// onActivityResult turns into message 4. Because 11 is not RESULT_OK, the
					// photo branch for request 0 is not taken.
					startActivityForResult(intent, 0);
				}
			}
		});

		cre_note_photo = (ImageView) this
				.findViewById(R.id.cre_note_photo_selection);
		cre_note_photo.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// 拍照
				MobclickAgent.onEvent(LookAndEditNoteActivity.this, "editPhoto");
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("列表选择框");
				builder.setItems(mPhotoItems,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								// The camera writes to a new path from randomName, which also
								// stores it in tempFileName; on RESULT_OK, request code 0 becomes
								// message 1, and onPhoto reads that path.
								case 0:
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									InfoConstants.pick = true;
									intent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(
													randomName("jpg"))));
									Setting.isMyApp = false;

									startActivityForResult(intent, 0);
									break;
								// Gallery results come back under GALLERY and become message 2;
								// handler case 2 skips them when no data intent arrives.
								case 1:
									Intent intent2 = new Intent(
											Intent.ACTION_PICK, null);
									InfoConstants.pick = true;
									intent2.setDataAndType(
											Media.EXTERNAL_CONTENT_URI,
											"image/*");
									Setting.isMyApp = false;
									startActivityForResult(intent2, GALLERY);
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

		cre_note_handwrite = (ImageView) this
				.findViewById(R.id.cre_note_handwrite_selection);
		cre_note_handwrite.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// 手写
				MobclickAgent.onEvent(LookAndEditNoteActivity.this, "editHand");
				Intent intent = new Intent(LookAndEditNoteActivity.this,
						TuyaActivity.class);
				// The handwriting screen is matched by its result code 10, not by this request
				// code.
				startActivityForResult(intent, 10);
				InfoConstants.notetohandwrite = true;
			}
		});

		cre_note_audio = (ImageView) findViewById(R.id.cre_note_voice_selection);
		cre_note_audio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 录音
				if (!AmrUtils.isRecording) {
					// The first click starts recording. The second stops it and posts message 3,
					// and onAudio takes the file from newRecorderFilePath.
					cre_note_audio
							.setImageResource(R.drawable.cre_note_voice_btn_selector2);
					startRecord();
					change = true;
				} else {
					MobclickAgent
							.onEvent(LookAndEditNoteActivity.this, "editVoice");
					cre_note_audio
							.setImageResource(R.drawable.cre_note_voice_btn_selector);
					Message recordMsg = new Message();
					recordMsg.what = 3;
					Bundle b = new Bundle();
					b.putString("record_path", saveRecord());
					recordMsg.setData(b);
					handler.sendMessage(recordMsg);
				}
			}
		});

		this.findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (AmrUtils.isRecording) {
							Toast.makeText(LookAndEditNoteActivity.this,
									"录音中，请先保存录音", 1000).show();
						} else {
							// With no changes the screen closes at once; otherwise message 19
							// shows the quit dialog.
							if (!change) {
								if (!isListCome) {
									Intent intent = new Intent(
											LookAndEditNoteActivity.this,
											MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									startActivity(intent);
								}

								finish();
							} else {
								handler.sendEmptyMessage(19);
							}
						}
					}
				});
	}

	/**
	 * Saves on a background task unless a save is already running. Empty trimmed text with no
	 * attachments leaves without saving. Empty text with attachments takes a title from the row
	 * counts, e.g. imageCount 2 and audioCount 0 give the image-only title. Any text saves
	 * normally.
	 */
	protected void saveAndClose() {
		if (saveTask == null || saveTask.getStatus() != Status.RUNNING) {

			String creEidt = CRE_mainedit.getText().toString().trim();

			if (("".equals(creEidt)) && (attachmentMap.isEmpty())) {
				Intent intent = new Intent(LookAndEditNoteActivity.this,
						MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			} else if (("".equals(creEidt)) && (!attachmentMap.isEmpty())) {
				specialNote = true;

				// When only other files remain, both counts are 0, no branch matches, and fileName
				// keeps its previous value, which starts as "".
				if (imageCount > 0 && audioCount > 0) {
					fileName = "未命名笔记";
				} else if (imageCount > 0 && audioCount == 0) {
					fileName = "图片笔记";
				} else if (imageCount == 0 && audioCount > 0) {
					fileName = "录音笔记";
				}
				saveTask = new SaveTask();
				saveTask.setListener(saveListener);
				saveTask.execute();
			} else {
				saveTask = new SaveTask();
				saveTask.setListener(saveListener);
				saveTask.execute();
			}

			// With no image rows left, the note's thumbnail file is deleted.
			if (imageCount == 0) {
				File file = new File(Setting.THUMBNAIL_DIR_PATH
						+ this.noteIdStr + "/thumbnail.jpg");
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * indexList holds row ids, which are attachmentMap keys, to delete; each one is marked deleted
	 * in the database and taken out of the map. The rows left are then rebuilt in the map's key
	 * order.
	 */
	private void reset(ArrayList<Integer> indexList) {
		for (int i = 0; i < indexList.size(); i++) {

			Attachment removed = attachmentMap.get(indexList.get(i));
			removed.deleted = 1;
			idb.getDB().updateAttachment(removed);

			attachmentMap.remove(indexList.get(i));
		}
		
		// Counts start again from zero because every rebuilt row adds to them.
		imageCount = 0;
		audioCount = 0;

		// The rows are rebuilt with showback true, so the map is not changed while its keys are
		// iterated; viewIndex is restored afterwards so that later rows do not reuse the rebuilt
		// ids.
		int nextIndex = viewIndex;
		for (Integer key : attachmentMap.keySet()) {
			// Rebuilt under its own key as its id, so deleting it removes its own entry.
			viewIndex = key;
			Attachment attachment = attachmentMap.get(key);
			if (attachment != null) {
				String attachname = attachment.name;
				// The type is the text after the last dot, matched in any case; a name with no dot
				// uses the whole name, since lastIndexOf returns -1 there.
				String attachType = attachname.substring(
						attachname.lastIndexOf(".") + 1, attachname.length());
				if (attachType.equalsIgnoreCase("jpg")
						|| attachType.equalsIgnoreCase("png")
						|| attachType.equalsIgnoreCase("gif")) {
					addPhotoAttachView(attachment, true);
				} else if (attachType.equalsIgnoreCase("amr")
						|| attachType.equalsIgnoreCase("mp3")
						|| attachType.equalsIgnoreCase("wav")) {
					// Rebuilt audio rows always show the player controls.
					addAudioAttachView(attachment, true, true);
				} else {
					addAttachView(attachment, true);
				}
			}
		}
		viewIndex = nextIndex;
	}

	/**
	 * Loads the note, its tags, category and attachments and builds the rows; files missing on
	 * disk are queued, and syncAttachs is called at the end.
	 */
	private void getNoteFromBaseActivity(boolean whichActivity) {

		if (whichActivity) {
			// 获取传递过来的note,并初始化，设置控件值。
			currentNote = (Note) this.getIntent().getExtras()
					.getParcelable("note");
		}

		// The note is read again from the database by id, so the fields shown come from the
		// database rather than from the intent.
		noteIdStr = String.valueOf(currentNote.note_id);
		currentNote = idb.getDB().queryNote(noteIdStr);
		currentNote.tagList = idb.getTagsName(currentNote);

		Category cat = idb.getCategory(currentNote);
		if (cat != null) {
			notebookId = cat.cat_id;
			notebook = cat.name;
		}

		attachments = idb.getAttachMents(currentNote);

		// 加载附件
		StringBuilder clientPath = new StringBuilder();
		clientPath.append(Setting.ATTACHMENT_DIR_PATH).append(
				currentNote.note_id);

		for (Attachment attachment : attachments) {
			if (attachment != null) {
				File file = new File(clientPath.toString() + "/"
						+ attachment.name);

				// Each attachment is stored under the current viewIndex. Only the add*View calls
				// advance it, so an attachment still to be downloaded holds that key until the
				// next attachment is stored there.
				attachmentMap.put(viewIndex, attachment);
				String attachname = attachment.name;
				String attachType = attachname.substring(
						attachname.lastIndexOf(".") + 1, attachname.length());
				if (attachType.equalsIgnoreCase("jpg")
						|| attachType.equalsIgnoreCase("png")
						|| attachType.equalsIgnoreCase("gif")) {
					// A missing image goes into both queues; a missing recording goes only into
					// the second, so recordings alone never start a download.
					if (!file.exists()) {
						attachToDownload.offer(attachment);
						attachToDownload2.add(attachment);
					} else {
						addPhotoAttachView(attachment, false);
					}
				} else if (attachType.equalsIgnoreCase("amr")
						|| attachType.equalsIgnoreCase("mp3")
						|| attachType.equalsIgnoreCase("wav")) {
					if (!file.exists()) {
						// 同步录音
						attachToDownload2.add(attachment);
					} else {
						addAudioAttachView(attachment, true, false);
					}
				} else {
					addAttachView(attachment, false);
				}
			}
		}

		// Starts a download only when at least one image is queued.
		syncAttachs();

		myNoteContent = Utils.safeContent(currentNote);
	}

	/**
	 * Runs on the SaveTask thread. It inserts new attachments first, then writes the text,
	 * category, a description of at most 150 characters and a title of at most 20. With 35
	 * characters the description has 35 and the title 20; with 12 characters both have 12. The
	 * untrimmed text is used here.
	 */
	private boolean save() {
		int descriptionLength = 150;
		int titleLength = 20;

		updateAttachment(currentNote);

		currentNote.content = CRE_mainedit.getText().toString();
		currentNote.category_id = notebookId;
		currentNote.category = notebook;

		int length = CRE_mainedit.getText().toString().length();

		if (150 > length) {
			descriptionLength = length;
		}

		currentNote.description = CRE_mainedit.getText().toString()
				.substring(0, descriptionLength);

		// The title can never be longer than the description.
		if (20 >= descriptionLength) {
			titleLength = descriptionLength;
		}

		if (specialNote) {
			currentNote.title = fileName;
		} else {
			currentNote.title = CRE_mainedit.getText().toString()
					.substring(0, titleLength);
		}

		// The coordinates are whatever the location thread has written so far.
		currentNote.update_time = new Date();
		currentNote.gps_x = Setting.gpx_x;
		currentNote.gps_y = Setting.gpx_y;
		
		// The location thread is stopped here if it is still running.
		if(getLocationT.isAlive()){
			getLocationT.stop();
		}

		idb.update(currentNote);
		return true;
	}

	/**
	 * Inserts only the attachments that still have id 0, giving each one a generated id, the note
	 * id and the current time. If an id repeats one given earlier in the same pass, it becomes the
	 * previous id plus 1, e.g. 500 then 500 gives 500 and 501.
	 */
	private void updateAttachment(Note note) {
		if (attachmentMap != null) {
			HashMap<String, String> attIds = new HashMap<String, String>();
			long lastId = 0;
			for (Integer key : attachmentMap.keySet()) {
				Attachment attachment = attachmentMap.get(key);
				if (attachment.attachment_id == 0) {
					attachment.note_id = note.note_id;
					attachment.create_time = new Date();
					attachment.attachment_id = Utils
							.generateID(Setting.USER_ID);

					// Only ids handed out in this call are checked.
					if (true == attIds.containsKey(String
							.valueOf(attachment.attachment_id))) {
						attachment.attachment_id = 1 + lastId;
					}
					lastId = attachment.attachment_id;

					attIds.put(String.valueOf(attachment.attachment_id),
							attachment.client_path);
					idb.getDB().insertAttachment(attachment);
				}
			}
		}
	}

	/**
	 * Several checks can fire for one result: request 0 with RESULT_OK means a camera shot, and
	 * result codes 10, 11 and 66 mean handwriting, category and reordering whatever the request
	 * was; GALLERY is matched by request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intentData) {
		// Set back to true on every return from an outside screen.
		Setting.isMyApp = true;
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			Message msg = new Message();
			msg.what = 1;// PHOTO_END
			handler.sendMessage(msg);
		}

		switch (resultCode) {
		case 10:// HAND_WRITE_END
			handler.sendEmptyMessage(10);
			break;
		case 11:
			// 分类
			Message categoryMsg = new Message();
			categoryMsg.what = 4;// CATEGORY_END
			categoryMsg.obj = intentData;
			handler.sendMessage(categoryMsg);
			break;
		case 66:
			Message reloadMsg = new Message();
			reloadMsg.what = 66;
			reloadMsg.obj = intentData;
			handler.sendMessage(reloadMsg);
			break;
		default:
			break;
		}
		switch (requestCode) {
		case GALLERY:
			Message msg = new Message();
			msg.what = 2;// GALLERY_END
			msg.obj = intentData;
			handler.sendMessage(msg);
			break;
		}

	}

	/**
	 * Reads the picked category from the "notebookId" and "notebookName" extras; change is set
	 * only when the name differs from the snapshot taken before the picker opened, and comparing
	 * two nulls counts as no change.
	 */
	private void onCategory(Intent intentData) {
		Bundle bundle = intentData.getExtras();
		notebookId = bundle.getLong("notebookId");
		notebook = bundle.getString("notebookName");
		if (tempnotebook == null ? notebook != null : !tempnotebook.equals(notebook)) {
			change = true;
		}
	}
	
	/**
	 * Also stores the name in tempFileName, which onPhoto reads later.
	 */
	private String randomName(String type) {
		tempFileName = Utils.generateAttachmentPath(currentNote.note_id, type);
		return tempFileName;
	}

	/**
	 * Returns whole megabytes from available(), or -1 when the file cannot be opened.
	 */
	@SuppressWarnings("unused")
	private double returnAttchSize(String path) {
		double size = -1;
		try {
			File file = new File(path);
			FileInputStream fis = new FileInputStream(file);
			// The divisions are integer ones done before widening to double, so 1,572,864 bytes
			// give 1.0.
			size = fis.available() / 1024 / 1024;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return size;
	}

	/**
	 * Returns true only when the file opens and has no more than SINGLEFILESIZE bytes available;
	 * larger files show a toast, and open errors give false.
	 */
	private boolean checkAttachmentSize(String path) {
		boolean result = false;

		try {
			File file = new File(path);
			FileInputStream fis = new FileInputStream(file);
			if (fis.available() > SINGLEFILESIZE) {
				Toast.makeText(LookAndEditNoteActivity.this,
						R.string.toast_single_attchment_too_big,
						Toast.LENGTH_LONG).show();
			} else {
				result = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onDestroy() {
		// Cancels the timer task and releases the shared player before the bitmap is recycled and
		// any recording is cancelled.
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

	/**
	 * Only the back key is handled here. While recording it is consumed; with changes it shows the
	 * quit dialog; otherwise the screen closes, removing the thumbnail when there are no image
	 * rows, and the key still goes on to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (AmrUtils.isRecording) {
				Toast.makeText(LookAndEditNoteActivity.this, "录音中，请先保存录音", 1000)
						.show();
				return true;
			} else {
				if (change) {
					CustomDialog.showCustomNoteQuit(this, this.handler);
					return true;
				} else {
					if (!isListCome) {
						Intent intent = new Intent(LookAndEditNoteActivity.this,
								MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}

					if (imageCount == 0) {
						File file = new File(Setting.THUMBNAIL_DIR_PATH
								+ currentNote.note_id + "/thumbnail.jpg");
						if (file.exists()) {
							file.delete();
						}
					}
					finish();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Short toast built from mContext.
	 */
	public void displayToast(final String text) {
		Toast toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	// 播放时定时刷新进度
	private TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			// Runs on the Timer thread, so it only posts message 99 and lets handler update the
			// views on the UI thread.
			if (mMediaPlayer != null && mMediaPlayer.isPlaying() && isPlaying) {
				handler.sendEmptyMessage(99);
			}
		}
	};

	/**
	 * Created as the activity is built, so it handles messages on the UI thread; it receives
	 * message 91 once a single recording has been downloaded.
	 */
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
			case 91:
				// Audio rows from the database are removed and rebuilt. A recording made here is
				// not in the database until the note is saved, so its row stays and is counted;
				// each rebuilt row adds to the count again.
				audioCount = 0;
				// Removed rows stay in videoLayoutList and in the parallel lists; the rebuilt rows
				// are appended after them.
				for (int i = 0; i < videoLayoutList.size(); i++) {
					Attachment shown = attachmentMap.get(videoLayoutList.get(i).getId());
					if (shown != null && shown.attachment_id == 0) {
						audioCount++;
						continue;
					}
					mainLayout.removeView(videoLayoutList.get(i));
					attachmentMap.remove(videoLayoutList.get(i).getId());
				}

				// 加载附件
				attachments = idb.getAttachMents(currentNote);

				StringBuilder clientPath = new StringBuilder();
				clientPath.append(Setting.ATTACHMENT_DIR_PATH).append(
						currentNote.note_id);

				// Every attachment from the database is stored in the map, but only audio
				// attachments get a row here, chosen by whether the file now exists.
				for (int i = 0; i < attachments.size(); i++) {
					Attachment attachment = attachments.get(i);
					if (attachment != null) {
						File file = new File(clientPath.toString() + "/"
								+ attachment.name);

						if (attachmentMap == null) {
							attachmentMap = new HashMap<Integer, Attachment>();
						}
						attachmentMap.put(viewIndex, attachment);

						String attachname = attachment.name;
						String attachType = attachname
								.substring(attachname.lastIndexOf(".") + 1,
										attachname.length());
						if (attachType.equalsIgnoreCase("amr")
								|| attachType.equalsIgnoreCase("mp3")
								|| attachType.equalsIgnoreCase("wav")) {
							if (!file.exists()) {
								addAudioAttachView(attachment, false, false);
							} else {
								addAudioAttachView(attachment, true, false);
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

	/**
	 * UI-thread dispatcher for activity results, recording, the quit dialog, reordering, finished
	 * downloads and playback ticks.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
			// Camera result: adds the shot as an image row.
			case 1: {
				onPhoto();
				change = true;
			}
				break;
			case 2: {
				Intent data = (Intent) m.obj;
				if (data != null) {
					onGallery(data);
					change = true;
				}
			}
				break;
			// The "record_path" value is turned into a string; onAudio builds the attachment from
			// newRecorderFilePath.
			case 3: {
				Bundle b = m.getData();
				String oldRecorderPath = b.get("record_path").toString();
				onAudio(oldRecorderPath);

			}
				break;
			case 4: {
				Intent data = (Intent) m.obj;
				onCategory(data);
			}
				break;
			case 10:
				onHandWrite();
				break;
			// Shows the dialog asking whether to save before leaving.
			case 19:
				CustomDialog.showCustomNoteQuit(LookAndEditNoteActivity.this,
						handler);
				break;
			// Save and leave, chosen in the quit dialog.
			case 53:
				saveAndClose();
				break;
			// Leave without saving, removing the thumbnail when no image rows remain.
			case 54:
				if (imageCount == 0) {
					File file = new File(Setting.THUMBNAIL_DIR_PATH
							+ currentNote.note_id + "/thumbnail.jpg");
					if (file.exists()) {
						file.delete();
					}
				}

				if (!isListCome) {
					Intent intent = new Intent(LookAndEditNoteActivity.this,
							MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
				finish();
				break;
			// Cases 56 and 57 clear the binding in preferences through SettingSyncAct.quitbind,
			// then open registration with a "login" extra or open login.
			case 56:
				SettingSyncAct.quitbind(iPre.edit());
				Intent intent = new Intent();
				intent.putExtra("login", true);
				intent.setClass(LookAndEditNoteActivity.this,
						RegisterActivity.class);
				startActivity(intent);
				finish();
				break;
			case 57:
				SettingSyncAct.quitbind(iPre.edit());
				Intent intent2 = new Intent();
				intent2.setClass(LookAndEditNoteActivity.this,
						LoginActivity.class);
				startActivity(intent2);
				finish();
				break;
			case 66: // 重新排列附件
				// Every row is removed first because reset adds back each one still in the map.
				mainLayout.removeAllViews();
				Intent reloadIntent = (Intent) m.obj;
				Bundle reloadBundle = reloadIntent.getBundleExtra("map");
				ArrayList<Integer> indexList = reloadBundle
						.getIntegerArrayList("indexlist");
				// The ids to delete arrive in the "indexlist" list of the "map" bundle extra.
				reset(indexList);
				break;
			case 90:
				// 加载附件: only those that waited for the download; the others have their rows.
				attachments = new ArrayList<Attachment>(attachToDownload2);
				// Both queues are emptied and then refilled below with any files that are still
				// missing; no new download is started from here.
				attachToDownload.clear();
				attachToDownload2.clear();

				StringBuilder clientPath = new StringBuilder();
				clientPath.append(Setting.ATTACHMENT_DIR_PATH).append(
						currentNote.note_id);

				for (Attachment attachment : attachments) {
					if (attachment != null) {
						File file = new File(clientPath.toString() + "/"
								+ attachment.name);

						attachmentMap.put(viewIndex, attachment);
						String attachname = attachment.name;
						String attachType = attachname
								.substring(attachname.lastIndexOf(".") + 1,
										attachname.length());

						if (attachType.equalsIgnoreCase("jpg")
								|| attachType.equalsIgnoreCase("png")
								|| attachType.equalsIgnoreCase("gif")) {
							if (!file.exists()) {
								attachToDownload.offer(attachment);
								attachToDownload2.add(attachment);
							} else {
								// Downloaded images go through saveMyBitmap before their row is
								// built, as new photos do.
								try {
									ImageTools.saveMyBitmap(String
											.valueOf(currentNote.note_id),
											clientPath + "/" + attachment.name);
								} catch (IOException e) {
									e.printStackTrace();
								} catch (OutOfMemoryError e) {
								}
								addPhotoAttachView(attachment, false);
							}
						} else if (attachType.equalsIgnoreCase("amr")
								|| attachType.equalsIgnoreCase("mp3")
								|| attachType.equalsIgnoreCase("wav")) {
							if (!file.exists()) {
								// 同步录音
								attachToDownload2.add(attachment);
							} else {
								addAudioAttachView(attachment, true, false);
							}
						} else {
							addAttachView(attachment, false);
						}
					}
				}
				break;
			// Playback tick: shows the position as hh:mm:ss and moves the bar.
			case 99:
				if (isPlayId == DEFAULT_PLAY) {
					break; // a tick queued before stop: no row plays now
				}
				int i = mMediaPlayer.getCurrentPosition();
				i = i / 1000;
				// e.g. 3,725,000 ms is 3725 s, giving 1 hour, 2 minutes and 5 seconds: 01:02:05.
				int hour = (i / 60) / 60;
				int minute = (i / 60) % 60;
				int second = i % 60;
				tvList.get(isPlayId)
						.setText(
								String.format("%02d:%02d:%02d", hour, minute,
										second));
				// Max and progress are both in milliseconds, so a bar position can be passed
				// straight to seekTo.
				pbList.get(isPlayId).setMax(mMediaPlayer.getDuration());
				pbList.get(isPlayId).setProgress(
						mMediaPlayer.getCurrentPosition());
				break;
			}
		}
	};

	/**
	 * Starts SyncTask over attachToDownload2 when images are queued, the device is online and no
	 * download is running. With the "SNYC_TYPE_WIFE" preference true, which is the default, Wi-Fi
	 * must also be active; when offline, the network settings dialog opens.
	 */
	private void syncAttachs() {
		if (!attachToDownload.isEmpty()) {
			if (online.online()) {
				boolean isWifeSync = iPre
						.getBoolean("SNYC_TYPE_WIFE", true);
				if (isWifeSync) {
					if (online.isWifiActive()) {
						if (syncTask != null
								&& syncTask.getStatus() == Status.RUNNING) {
							displayToast("目前正在下载附件！");
						} else {
							// InfoConstants.att is set to true before each download starts.
							InfoConstants.att = true;
							syncTask = new SyncTask(this, attachToDownload2);
							syncTask.setListener(syncListener);
							syncTask.execute();
						}
					} else {
						displayToast("当前没有连接至WiFi，无法下载附件哟 : (");
					}
				} else {
					if (syncTask != null
							&& syncTask.getStatus() == Status.RUNNING) {
						displayToast("目前正在下载！");
					} else {
						InfoConstants.att = true;
						syncTask = new SyncTask(LookAndEditNoteActivity.this,
								attachToDownload2);
						syncTask.setListener(syncListener);
						syncTask.execute();
					}
				}
			} else {
				setNetworks();
			}
		}
	}

	private SyncAttachTask syncAttachTask = null;

	/**
	 * Same checks as syncAttachs, but it runs SyncAttachTask with the database and the image-only
	 * queue; its listener also posts message 90 when done.
	 */
	@SuppressWarnings("unused")
	private void syncAttachs2() {
		if (!attachToDownload.isEmpty()) {
			if (online.online()) {
				boolean isWifeSync = iPre
						.getBoolean("SNYC_TYPE_WIFE", true);
				if (isWifeSync) {
					if (online.isWifiActive()) {
						if (syncAttachTask != null
								&& syncAttachTask.getStatus() == Status.RUNNING) {
							displayToast("目前正在下载附件！");
						} else {
							syncAttachTask = new SyncAttachTask(idb,
									attachToDownload);
							syncAttachTask.setListener(syncAttachListener);
							syncAttachTask.execute();
						}
					} else {
						displayToast("当前没有连接至WiFi，无法下载附件哟 : (");
					}
				} else {
					if (syncAttachTask != null
							&& syncAttachTask.getStatus() == Status.RUNNING) {
						displayToast("目前正在下载！");
					} else {
						syncAttachTask = new SyncAttachTask(idb,
								attachToDownload);
						syncAttachTask.setListener(syncAttachListener);
						syncAttachTask.execute();
					}
				}
			} else {
				setNetworks();
			}
		}
	}

	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(mContext);
	}

	/**
	 * Opened in saveListener.onPreExecute and dismissed when the save ends.
	 */
	private ProgressDialog savingDialog = null;

	private SaveTask saveTask;

	/**
	 * Shows the saving dialog before the task runs; afterwards it brings MainActivity to the front
	 * with the note's category, sets result 1119 and closes.
	 */
	private TaskListener saveListener = new TaskListener() {
		public String getName() {
			return "getShareNotesListener";
		}

		public void onCancelled(GenericTask task) {
		}

		public void onPostExecute(GenericTask task, TaskResult result) {
			savingDialog.dismiss();

			Intent intent = new Intent(LookAndEditNoteActivity.this,
					MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("notebook", notebook);
			intent.putExtra("notebookId", notebookId);
			startActivity(intent);
			setResult(1119);
			finish();
		}

		public void onPreExecute(GenericTask task) {
			savingDialog = ProgressDialog.show(
					LookAndEditNoteActivity.this, "保存", "正在保存资料…", true);
		}

		public void onProgressUpdate(GenericTask task, Object param) {
		}
	};

	/**
	 * Whatever the task's result, message 90 rebuilds the rows for the attachments that waited on
	 * the download.
	 */
	private TaskListener syncListener = new TaskListener() {
		public String getName() {
			return "syncNotesListener";
		}

		public void onCancelled(GenericTask task) {
		}

		public void onPostExecute(GenericTask task, TaskResult result) {
			handler.sendEmptyMessage(90);
		}

		public void onPreExecute(GenericTask task) {
			displayToast("开始加载图片啦！");
		}

		public void onProgressUpdate(GenericTask task, Object param) {
		}
	};

	private TaskListener syncAttachListener = new TaskListener() {
		public String getName() {
			return "syncAttachListener";
		}

		public void onCancelled(GenericTask task) {
		}

		public void onPreExecute(GenericTask task) {
			displayToast("开始加载图片啦！");
		}

		public void onPostExecute(GenericTask task, TaskResult result) {
			handler.sendEmptyMessage(90);
		}

		public void onProgressUpdate(GenericTask task, Object param) {
		}
	};

	/**
	 * Reads the current location once and stores longitude as gpx_x and latitude as gpx_y; any
	 * exception, including a missing location, leaves both values unchanged.
	 */
	private Thread getLocationT = new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				getGps mGetGps = new getGps(LookAndEditNoteActivity.this);
				Location mLocation = mGetGps.getportLocation();
				Setting.gpx_x = String.valueOf(mLocation.getLongitude()); // 经度
				Setting.gpx_y = String.valueOf(mLocation.getLatitude()); // 纬度
			} catch (Exception e) {
			}
		}
	});
	
	/**
	 * A new AmrUtils is made for each recording; onDestroy cancels the last one.
	 */
	private AmrUtils amrUtils = null;
	private ProgressBar flashingImg;

	/**
	 * Shows the recording time and indicator, then records into a new .amr path in the note's
	 * folder, which onAudio later reads from newRecorderFilePath.
	 */
	private void startRecord() {
		startTimeTv.setVisibility(View.VISIBLE);
		flashingImg.setVisibility(View.VISIBLE);
		amrUtils = new AmrUtils(startTimeTv, this);
		newRecorderFilePath = randomName("amr");
		amrUtils.recordChat(newRecorderFilePath);
	}

	/**
	 * Hides the indicators and stops the recorder; the path it returns is always empty, and
	 * onAudio reads the file from newRecorderFilePath instead.
	 */
	private String saveRecord() {
		startTimeTv.setVisibility(View.GONE);
		flashingImg.setVisibility(View.GONE);
		String path = "";

		amrUtils.stopRecord();
		amrUtils.cancelRecord();

		return path;
	}

	private void setAudioClose() {
		// Cancelling the task stops the progress ticks before the player is released.
		if (mTimerTask != null)
			mTimerTask.cancel();
		// The player is stopped if it is playing at destroy time, and released either way.
		if (mMediaPlayer != null && (mMediaPlayer.isPlaying())) {
			mMediaPlayer.stop();
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
	}

	/**
	 * Shared by every audio bar. Touching the playing row's bar pauses playback, dragging it
	 * seeks, and letting go resumes; bars of other rows are ignored.
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// isPlaying is checked first, so pbList is indexed only while a row plays and isPlayId
			// is valid.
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
			// fromUser skips the progress changes made by handler case 99, so they never cause a
			// seek.
			if (fromUser && isPlaying && seekBar == pbList.get(isPlayId)) {
				mMediaPlayer.seekTo(progress);
			}
		}
	};

	/**
	 * Runs save() away from the UI thread; saveListener shows the saving dialog before it and
	 * moves back to MainActivity after it.
	 */
	private class SaveTask extends GenericTask {
		public SaveTask() {
		}

		/**
		 * The result is null; saveListener.onPostExecute does the same work whatever the result
		 * is.
		 */
		protected TaskResult _doInBackground(TaskParams... params) {
			save();

			savingDialog.dismiss();
			return null;
		}

		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}
	}

}
