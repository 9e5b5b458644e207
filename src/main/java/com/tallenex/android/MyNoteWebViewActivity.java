/*
 * Shows one note's HTML content in a zoomable WebView. The note arrives as a parcelable extra,
 * normally set by createIntent, and is read before any view setup. The content is rewritten so
 * resource references point at local files and images are width-limited, then loaded as a string.
 * The default note instead loads a bundled asset page.
 */
package com.tallenex.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;

import com.tallenex.android.main.TelririoBaseActivity;
import com.tallenex.data.Note;
import com.tallenex.utils.Setting;

public class MyNoteWebViewActivity extends TelririoBaseActivity {
	
	private WebView myNoteContentWebView = null;
	private ImageView myNoteDelBtn = null;
	private static final String EXTRA_NOTE = "note";	
	private static final String LAUNCH_ACTION = "com.tallenex.android.MYNOTEWEBVIEWACTIVITY";
	
	private Note currentNote = null;
	
	/**
	 * Addressed by action string rather than by class, so intent resolution decides which activity
	 * receives it.
	 */
	public static Intent createIntent(Note note) {
		Intent intent = new Intent(LAUNCH_ACTION);
		intent.putExtra(EXTRA_NOTE, note);
		return intent;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mynote_webview_info);
		
		context = this;
		telriRioApplication.getInstance().addActivity(this);
		getNote();
		
		myNoteContentWebView = (WebView) findViewById(R.id.mynote_content_info);
		myNoteContentWebView.getSettings().setSupportZoom(true);
		myNoteContentWebView.getSettings().setBuiltInZoomControls(true);
		myNoteContentWebView.getSettings().setJavaScriptEnabled(true);
		myNoteContentWebView.getSettings().setSaveFormData(false);
		
		// With null or empty content nothing is loaded, even for the default note, and the scroll
		// bar settings are skipped.
		if(currentNote.content != null && !currentNote.content.equals("")) {
			String RESOURCE_TAG = "TELRIRIO_RESOURCE_HOST/";
			String RESOURCE_PATH = "file://"
								   + Setting.RESOURCE_DIR_PATH + "/"
								   + String.valueOf(currentNote.note_id) + "/";
			
			String IMG_TAG = "<img";
			String IMG_TAG_FINAL = "";
			
			System.out.println("Setting.disD ->" + Setting.disD);
			
			// Exact float comparison: only a value of exactly 2.0 gets the 320px limit, and every
			// other value gets 300px.
			if(Setting.disD == 2.0f) {
				IMG_TAG_FINAL = "<img  style = \"max-width:320px;height:auto\"";
			}else {
				IMG_TAG_FINAL = "<img  style = \"max-width:300px;height:auto\"";
			}
			String startTag = "<body <style=\"word-break: break-all\" width=\"100\"> ";
			String endTag = "<meta  name=\"viewport\"content=\"minimum-scale=0.1; maximum-scale=5;  initial-scale=1\"> </body>";
			
			String contentStr = startTag + currentNote.content.replaceAll(RESOURCE_TAG, RESOURCE_PATH).replace(IMG_TAG, IMG_TAG_FINAL)  + endTag;
			
			if(currentNote.note_id == Setting.DEFAULT_CREATE_NOTE_ID) {
				myNoteContentWebView
					.loadUrl("file:///android_asset/default.html");
			}else {
				myNoteContentWebView.loadDataWithBaseURL(null,
                        contentStr, "text/html",
                        "utf-8", null);
			}
			//不出现水平滚动条和水平滚动条的空白间隙
			myNoteContentWebView.setHorizontalScrollBarEnabled(false);
			myNoteContentWebView.setHorizontalFadingEdgeEnabled(false);
		}
		
		myNoteDelBtn = (ImageView) findViewById(R.id.mynote_Web_del_img);
		myNoteDelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyNoteWebViewActivity.this.finish();
			}
		});
	}
	
	private void getNote() {
		// The launching intent must carry the note extra; with no extras or no note, onCreate
		// fails on a null dereference.
		currentNote = ((Note) getIntent().getExtras().getParcelable(EXTRA_NOTE));
	}
}
