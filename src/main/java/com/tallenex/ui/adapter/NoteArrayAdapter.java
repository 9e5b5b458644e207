/*
 * Binds Note objects to list rows showing title, update time, a plain-text description, a
 * thumbnail, a lock icon and small icons for photo, voice and attachment. getView reuses rows
 * through a ViewHolder and picks the thumbnail in a fixed order: a remote thumbnail name first,
 * then a local thumbnail file, otherwise the image area is hidden. Per-row flags are instance
 * fields that getView sets and then clears before it returns.
 */
package com.tallenex.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallenex.android.R;
import com.tallenex.data.Note;
import com.tallenex.utils.Setting;
import com.tallenex.utils.Utils;
import com.tallenex.utils.asyncimg.ImageDownloader;

import java.io.File;
import java.util.ArrayList;

public class NoteArrayAdapter extends BaseAdapter implements NoteAdapter {

	/** Remember our context so we can use it when constructing views. */
	private Context mContext;

	protected LayoutInflater mInflater;
	protected ArrayList<Note> notes;
	private final ImageDownloader imageDownloader;

	/**
	 * Holds the note of the row being bound; it is overwritten on each getView call.
	 */
	Note note;
	/**
	 * Shared by all rows; only meaningful inside one getView call, which resets them at its end.
	 */
	private boolean isHasComment=false;
	private boolean isHasImg=false;
	private boolean isHasRecord=false;
	private boolean isHasAttachment=false;
	/**
	 * Static, so every instance shares it; it holds the most recently decoded local thumbnail.
	 */
	private static Bitmap bgimage=null;
	View view=null;

	public NoteArrayAdapter(Context context, ArrayList<Note> notes) {
		this.notes = notes;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		imageDownloader = new ImageDownloader(context);
	}

	@Override
	public int getCount() {
		return notes.size();
	}

	@Override
	public Object getItem(int position) {
		return notes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mynotelist_content, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.mynotelist_content_notetitle);
			holder.time = (TextView) convertView.findViewById(R.id.mynotelist_content_notetime);
			holder.discription = (TextView) convertView.findViewById(R.id.mynotelist_content_notedescription);
			holder.imgBg = (RelativeLayout) convertView.findViewById(R.id.thumb_img_bg);
			holder.fav = (ImageView) convertView.findViewById(R.id.mynotelist_content_icon);
			holder.lockimg = (ImageView) convertView.findViewById(R.id.mynotelist_has_lock);
			holder.sm1Img = (ImageView) convertView.findViewById(R.id.note_list_has_comment);
			holder.sm2Img = (ImageView) convertView.findViewById(R.id.note_list_has_photo);
			holder.sm3Img = (ImageView) convertView.findViewById(R.id.note_list_has_voice);
			holder.sm4Img = (ImageView) convertView.findViewById(R.id.note_list_has_other_attach);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		note = notes.get(position);

		holder.title.setText(note.title);
		TextPaint tpaint = holder.title.getPaint();
		// Changes the TextView's own paint, so the bold setting stays on the row when it is
		// recycled.
		tpaint.setFakeBoldText(true);
		holder.time.setText(Utils.NYR_FULL_DATE_FORMATTER.format(note.update_time));

		if (note.description != null && note.description != "") {

			String comment = String.valueOf(note.description);
			// filterHtml runs first and replaceHtml second on the description text.
			comment = Utils.replaceHtml(Utils.filterHtml(comment));
			holder.discription.setText(comment);
		} else {
			holder.discription.setText("");
		}

		// For note_id 42 this is THUMBNAIL_DIR_PATH followed by "42/thumbnail.jpg".
		String path = Setting.THUMBNAIL_DIR_PATH + String.valueOf(note.note_id) + "/thumbnail.jpg";
		File file = new File(path);

		// A non-empty thumbnail name wins over a local file; it also sets isHasImg, so the photo
		// icon shows even when has_picture is false.
		if (note.thumbnail != null && !"".equals(note.thumbnail)) {
			holder.fav.setVisibility(View.VISIBLE);
			holder.imgBg.setVisibility(View.VISIBLE);
			isHasImg = true;
			imageDownloader.download("http://notes.example/static/note/" + note.thumbnail, holder.fav);
		} else if (file.exists()) {
			holder.fav.setVisibility(View.VISIBLE);
			holder.imgBg.setVisibility(View.VISIBLE);
			// Decoded synchronously each time this row binds, with no caching beyond the shared
			// field.
			bgimage = BitmapFactory.decodeFile(path);
			holder.fav.setImageBitmap(bgimage);
		} else {
			holder.fav.setVisibility(View.GONE);
			holder.imgBg.setVisibility(View.GONE);
		}

		// A privacy value of 0 shows the lock icon; any other value hides it.
		if (note.privacy == 0) {
			holder.lockimg.setVisibility(View.VISIBLE);
		} else {
			holder.lockimg.setVisibility(View.GONE);
		}
		
		if(isHasComment){
			holder.sm1Img.setVisibility(View.VISIBLE);
		} else {
			holder.sm1Img.setVisibility(View.GONE);
		}
		
		// Either a remote thumbnail found in this call or the note's has_picture flag makes the
		// photo icon visible.
		if(isHasImg || note.has_picture){
			holder.sm2Img.setVisibility(View.VISIBLE);
		} else {
			holder.sm2Img.setVisibility(View.GONE);
		}
		
		if(isHasRecord || note.has_voice){
			holder.sm3Img.setVisibility(View.VISIBLE);
		} else {
			holder.sm3Img.setVisibility(View.GONE);
		}
		
		if(isHasAttachment || note.has_attachment){
			holder.sm4Img.setVisibility(View.VISIBLE);
		} else {
			holder.sm4Img.setVisibility(View.GONE);
		}
		// Without this reset a flag set for one row would still be true when the next row binds
		// and would show its icons wrongly.
		isHasComment=false;
		isHasImg=false;
		isHasRecord=false;
		isHasAttachment=false;

		return convertView;

	}

	/**
	 * Replaces the list reference; the adapter then reads the caller's list directly.
	 */
	public void refresh(ArrayList<Note> note) {
		this.notes = note;
		notifyDataSetChanged();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		public RelativeLayout imgBg;
		public TextView title;
		public TextView time;
		public TextView discription;
		public ImageView fav;
		public ImageView lockimg;
		public ImageView sm1Img;
		public ImageView sm2Img;
		public ImageView sm3Img;
		public ImageView sm4Img;
	}

}
