/*
 * Turns an image handed over in the "a_path" extra into a new note with that picture attached.
 * onCreate opens the database, or hands off to the initiate activity when that fails. It then
 * creates the note with a fresh id and category, copies the image to a path derived from that id,
 * and shows a scaled preview. The storage button saves the note and its attachment, then shows a
 * completion dialog whose button closes the activity. The static attaName set when the image is
 * copied becomes the attachment's stored name.
 */
package com.tallenex.android;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telririo.database.telriRioDatabase;
import com.tallenex.android.main.TelririoBaseActivity;
import com.tallenex.data.Attachment;
import com.tallenex.data.Note;
import com.tallenex.data.User;
import com.tallenex.database.DatabaseRobot;
import com.tallenex.utils.ImageTools;
import com.tallenex.utils.Setting;
import com.tallenex.utils.Utils;

import dalvik.system.VMRuntime;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class ReceiveShareNoteAct extends TelririoBaseActivity {
	private DatabaseRobot idb;
	private Note currentNote = null;
	private String tempFileName = null;
	private EditText CRE_mainedit = null;
	private ImageView cre_storage = null;
	private TextView create_time_tv = null;
	/**
	 * Holds the copied image's file name without ".jpg". It is static, so it holds the most
	 * recently copied file across instances.
	 */
	public static String attaName = "";
	private Bitmap bitmap = null;
	private User user = null;
	private Attachment attachment = null;
	private ImageView imageView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
		VMRuntime.getRuntime().setMinimumHeapSize(CWJ_HEAP_SIZE);
		
		telriRioApplication.getInstance().addActivity(this);
		this.context = this;
		this.iPre = telriRioApplication.iPref;
		// If the database cannot be opened, the initiate activity starts with is_first set to 1
		// and the same a_path, and this one finishes before any layout is set.
		try {
			idb = new DatabaseRobot(telriRioDatabase.getInstance());
		} catch (Exception e) {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.tallenex.android",
					"com.tallenex.android.telriRioInitiate"));
			intent.putExtra("is_first", 1);
			intent.putExtra("a_path", getIntent().getStringExtra("a_path"));
			startActivity(intent);
			finish();
			return;
		}
		setContentView(R.layout.receive_share_note);
		registerBottomListener();
		this.imageView = (ImageView) findViewById(R.id.receive_img);
		// Settings must be read before USER_ID is used for the user lookup and id generation.
		Setting.read(iPre);
        user = idb.queryUser(Setting.USER_ID + "");
        currentNote = new Note();
        currentNote.note_id = Utils.generateID(Setting.USER_ID);
        // With USER_ID 0, a fixed category id is used. Otherwise the user's default category is
        // taken, which needs a user row for that id.
        if (Setting.USER_ID == 0){
        	currentNote.category_id = -1119;
        }else{
        	currentNote.category_id = user.default_category_id;
        }
        // The note id must already exist here, since setAttachment names the copied file after it.
        String aPath = getIntent().getStringExtra("a_path").toString();
        
		setAttachment(aPath);
	}

	/**
	 * A 6 MiB minimum heap and a 0.75 target utilisation, applied in onCreate before any bitmap is
	 * decoded.
	 */
	private static final int CWJ_HEAP_SIZE = 6 * 1024 * 1024;
    private static final float TARGET_HEAP_UTILIZATION = 0.75f; 
	private void setPhoto() {
		// 得到图片的原始大小，并不将图片实际载入内存
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// The first pass reads only the dimensions. An outWidth or outHeight of -1 means the file
		// could not be decoded, and then no preview is shown.
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(attachment.client_path, newOpts);

		if (newOpts.mCancel || newOpts.outWidth == -1 || newOpts.outHeight == -1) {
			return;
		}
		// The sample size from ImageTools shrinks the second, real decode, with 400 and 1024*1024
		// passed as its limits.
		newOpts.inSampleSize = ImageTools.computeSampleSize(newOpts, 400, 1024*1024);
		newOpts.inJustDecodeBounds = false;
		newOpts.inDither = false;
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		try {
			bitmap = BitmapFactory.decodeFile(attachment.client_path, newOpts);
		} catch (OutOfMemoryError e) {
			Toast.makeText(this, "内存不足，请退出程序重新进入！", Toast.LENGTH_LONG).show();
			save();
			return;
		}
		Drawable d = new BitmapDrawable(bitmap);
		imageView.setImageDrawable(d);

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Tapping the preview opens the copied file in an external image viewer; any
					// failure to start it is ignored.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Uri uri = Uri.fromFile(new File(attachment.client_path));
					intent.setDataAndType(uri, "image/*");
					startActivityForResult(intent, 0);
				} catch (Exception e) {
				}
			}
		});
	}

	private void setAttachment(String filePath) {
		// randomName runs even for an empty path, so tempFileName is still set although nothing is
		// copied.
		String newImagePath = randomName("jpg");
		if (!filePath.equals("")) {
			// The return of copyFile is stored as size divided by 1000; for example, 250000 gives
			// 250.0.
			int length = Utils.copyFile(filePath, newImagePath);
			attachment = new Attachment((telriRioApplication) getApplicationContext(), null, 1);
			attachment.setFilePath(newImagePath);
			attaName = new File(newImagePath).getName().replace(".jpg", "");
			attachment.setSize(length / 1000f);
            try{
            	// A bitmap is also saved under the note id. IO errors are printed and
            	// out-of-memory is ignored, so the preview still runs.
            	ImageTools.saveMyBitmap(String.valueOf(currentNote.note_id),
                        newImagePath);
            }catch (IOException e) {
            	e.printStackTrace();
            }catch (OutOfMemoryError e) {  
            }
			setPhoto();
		}
	}

	private void registerBottomListener() {
		this.create_time_tv = (TextView) findViewById(R.id.create_time_tv);
		this.create_time_tv.setText(Utils.ANDROID_DATE_FORMATTER_WEEK
				.format(new Date()));

		this.cre_storage = (ImageView) findViewById(R.id.create_header_storage);
		this.cre_storage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog appears whatever save returns. It cannot be cancelled, so only its
				// button, which finishes the activity, closes it.
				save();

				final Dialog dialog = new Dialog(ReceiveShareNoteAct.this,
						R.style.MyDialog);
				View view = LayoutInflater.from(ReceiveShareNoteAct.this)
						.inflate(R.layout.share_complate_layout, null);
				dialog.setContentView(view);

				Button btn = (Button) view
						.findViewById(R.id.share_complate_btn);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				dialog.setCancelable(false);
				dialog.show();
			}
		});
		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		CRE_mainedit = (EditText) findViewById(R.id.CRE_mainedit);
		CRE_mainedit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// The cursor shows on first touch; returning false lets the text field handle the
				// touch as usual.
				CRE_mainedit.setCursorVisible(true);
				return false;
			}
		});
	}

	/**
	 * The attachment row is inserted only after insertNote returns a positive value, so it always
	 * refers to a stored note.
	 */
	private boolean save() {
		fillNote(currentNote);
		if (currentNote != null && idb.getDB().insertNote(currentNote) > 0) {
			saveAttachment(currentNote);
			return true;
		} else {
			return false;
		}
	}

	private void fillNote(Note note) {
		note.content = CRE_mainedit.getText().toString();
		// The description is the first 150 characters of the content: 200 characters give 150, and
		// 40 give all 40.
		int descriptionLength = 150 > CRE_mainedit.getText().toString().length()?CRE_mainedit.getText().toString().length():150;
		note.description = CRE_mainedit.getText().toString().substring(0, descriptionLength);
		note.title = "手迹笔记";
		// Create, update and sync times share one Date object.
		note.create_time = new Date();
		note.update_time = note.create_time;
		note.sync_time = note.create_time;
		note.user_id = Setting.USER_ID;
		note.size = 0;
		note.type = 1;
	}

	private void saveAttachment(Note note) {
		if (this.attachment != null) {
			// Links the attachment to the note and gives it its own id from the same generator
			// used for note ids.
			attachment.note_id = note.note_id;
			attachment.create_time = new Date();
			attachment.attachment_id = Utils.generateID(Setting.USER_ID);
			attachment.name = attaName + ".jpg";
			idb.getDB().insertAttachment(this.attachment);
		}
	}

	private String randomName(String type) {
		// The path comes from the note id and extension and is also kept in tempFileName.
		tempFileName = Utils.generateAttachmentPath(currentNote.note_id, type);
		return tempFileName;
	}
}
