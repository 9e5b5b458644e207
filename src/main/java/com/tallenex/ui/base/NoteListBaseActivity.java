/*
 * Abstract base for activities that show a list of notes. onCreate hides the title bar and
 * requests the progress feature, then _onCreate sets the subclass layout, creates a DatabaseRobot
 * over the shared database, runs setupState, and registers the list for clicks and context menus.
 * Subclasses supply the list view, adapter, layout id and note lookup by index. A click reloads
 * the note from the database by its id and opens one of two screens for result. The context menu
 * offers four fixed entries, and onContextItemSelected here handles none of them.
 */
package com.tallenex.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telririo.database.telriRioDatabase;
import com.tallenex.android.LookAndEditNoteActivity;
import com.tallenex.android.MyNoteActivity;
import com.tallenex.android.telriRioApplication;
import com.tallenex.data.Note;
import com.tallenex.database.DatabaseRobot;
import com.tallenex.ui.adapter.NoteAdapter;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.Setting;

public abstract class NoteListBaseActivity extends Activity implements
		Refreshable {
	protected static final String SIS_RUNNING_KEY = "running";
	protected TextView mProgressText;

	protected static final int STATE_ALL = 0;

	private static final String TAG2 = "WithHeaderActivity";

	public static final int CONTEXT_REPLY_ID = 2;
	public static final int CONTEXT_DM_ID = 5;
	public static final int CONTEXT_RETWEET_ID = 4;

	static final String TAG = "NoteListBaseActivity";
	static final int DIALOG_WRITE_ID = 0;
	public static final int CONTEXT_MORE_ID = 6;
	public static final int CONTEXT_ADD_FAV_ID = 7;
	public static final int CONTEXT_DEL_FAV_ID = 8;
	public static final int HEADER_STYLE_HOME = 1;
	public static final int HEADER_STYLE_WRITE = 2;
	public static final int HEADER_STYLE_BACK = 3;
	public static final int HEADER_STYLE_SEARCH = 4;

	protected Button backButton;
	protected TextView titleButton;
	protected ImageButton writeButton;
	protected ImageButton searchButton;
	protected ImageButton refreshButton;
	protected ImageButton homeButton;
	protected EditText searchEdit;
	protected SharedPreferences mPreferences;
	
	private DatabaseRobot idb;//数据库管理类

	/**
	 * Returns the highest context menu id defined here.
	 */
	protected int getLastContextMenuId() {
		return CONTEXT_DEL_FAV_ID;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why these calls come
		// before _onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		_onCreate(savedInstanceState);
	}

	protected boolean _onCreate(Bundle savedInstanceState) {
		setContentView(getLayoutId());

		// The click listener reads idb, so it must exist before registerOnClickListener is called.
		idb = new DatabaseRobot(telriRioDatabase.getInstance());//创建数据库管理类对象

		// Runs after setContentView, so subclasses can look up views from the layout here.
		setupState();
		registerForContextMenu(getNoteList());

		// This sets the list's own OnCreateContextMenuListener after registerForContextMenu, so
		// the list's menu comes from that anonymous listener and not from this activity's
		// onCreateContextMenu.
		registerOnClickListener(getNoteList());
		mPreferences = telriRioApplication.iPref;
		return true;
	}

	protected abstract ListView getNoteList();

	protected abstract String getActivityTitle();

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected abstract int getLayoutId();

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * Returning false marks no context item as handled here.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	private void draw() {
		getNoteAdapter().refresh();
	}

	private void goTop() {
		getNoteList().setSelection(1);
	}

	protected abstract void setupState();

	protected abstract NoteAdapter getNoteAdapter();

	protected void adapterRefresh() {
		getNoteAdapter().refresh();
	}

	public void doFavorite(String dir, String id) {
	}

	protected abstract boolean useBasicMenu();

	/**
	 * After a favorite succeeds, the rows are redrawn through the subclass adapter.
	 */
	public void onFavSuccess() {
		adapterRefresh();
	}

	public void onFavFailure() {
	}

	protected abstract void updateNote(Note note);

	protected abstract Note getContextItemNote(int i);

	private static class ViewHolder {
		public TextView notebookName;

		public ImageView profileImage;
		public TextView noteNum;
		public ImageView more;

	}

	protected void registerOnClickListener(ListView listview) {

		listview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				// The note index is the clicked position minus two, so position 5 maps to note 3
				// and positions 0 and 1 map to -2 and -1. The same index is stored globally in
				// InfoConstants.
				Note note = getContextItemNote(index - 2);
				InfoConstants.noteListPosition = index - 2;
				if (note == null) {
					Log.w(TAG, "Selected item not available.");
				} else {
					// The note is reloaded by note_id so that the opened screen uses the stored
					// copy rather than the list's copy.
					note = idb.getDB().queryNote(String.valueOf(note.note_id));
					// Type 1 opens the look-and-edit screen. Any other type opens MyNoteActivity
					// with the source marked as the database. Both set "list_come" and use request
					// code 0.
					if ( note != null && note.type == 1) {
						Intent intent = LookAndEditNoteActivity
								.createIntent(note);
						intent.putExtra("list_come", true);
						startActivityForResult(intent, 0);
					} else {
						Intent intent = MyNoteActivity.createIntent(note);// 创建Intent对象
						intent.putExtra(Setting.EXTRA_SOURCE, Setting.FROM_DB);//携带数据库来源数据
						intent.putExtra("list_come", true);
						NoteListBaseActivity.this.startActivityForResult(intent, 0);
					}
				}
			}
		});

		listview.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu arg0, View arg1,
					ContextMenuInfo arg2) {
				// The menu reuses the constants: CONTEXT_RETWEET_ID makes a note public,
				// CONTEXT_DM_ID makes it private, CONTEXT_MORE_ID deletes it and
				// CONTEXT_ADD_FAV_ID cancels.
				arg0.setHeaderTitle("笔记列表选择");
				arg0.add(0, CONTEXT_RETWEET_ID, 0, "设置权限为公开");
				arg0.add(0, CONTEXT_DM_ID, 0, "设置权限为私有");
				arg0.add(0, CONTEXT_MORE_ID, 0, "删除笔记");
				arg0.add(0, CONTEXT_ADD_FAV_ID, 0, "取消操作");
			}
		});

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
	}

}
