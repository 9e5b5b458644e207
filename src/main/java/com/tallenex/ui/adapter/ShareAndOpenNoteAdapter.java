/*
 * Adapter that fills a list with RichNote rows, each showing the note's title, its formatted
 * update time, its description with HTML removed, and a thumbnail icon. Each row view is inflated
 * once and then reused, with its child views cached in a ViewHolder stored as the view's tag.
 * refresh(list) swaps in a new list and redraws, while refresh() redraws the current list.
 * Thumbnails come from AsyncImageLoader: a drawable returned at once is shown right away, and
 * otherwise the callback sets it when loading finishes.
 */
package com.tallenex.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallenex.android.R;
import com.tallenex.data.RichNote;
import com.tallenex.helper.ProfileImageCacheCallback;
import com.tallenex.utils.AsyncImageLoader;
import com.tallenex.utils.Utils;

import java.util.ArrayList;

public class ShareAndOpenNoteAdapter extends BaseAdapter
{

	private final String TAG = "RichOpenNoteAdapter";
	private boolean isFromShareActivty=false;
	protected StringBuilder mMetaBuilder;
	protected LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Starts empty, so getCount returns 0 and no rows are drawn until refresh(list) supplies
	 * notes.
	 */
	private ArrayList<RichNote> richNotes = new ArrayList<RichNote>();
	@SuppressWarnings("unused")
	private ProfileImageCacheCallback callback = new ProfileImageCacheCallback() {
		public void refresh(String url, Bitmap bitmap) {
			ShareAndOpenNoteAdapter.this.refresh();
		}
	};

	public ShareAndOpenNoteAdapter(Context context)
	{
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mMetaBuilder = new StringBuilder();
	}
	
	public ShareAndOpenNoteAdapter(Context context , boolean isfromshare)
	{
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mMetaBuilder = new StringBuilder();
	}

	public int getCount()
	{
		return richNotes.size();
	}

	public Object getItem(int position)
	{
		return richNotes.get(position);
	}

	public long getItemId(int position)
	{
		// The row position serves as the id, so a given id can point to a different note after the
		// list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;

		// A null convertView means there is no recycled row, so a new one is inflated and its
		// views are looked up once; a recycled row gets its holder back from the tag instead.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.mynotelist_content, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.mynotelist_content_notetitle);
			holder.time = (TextView) convertView.findViewById(R.id.mynotelist_content_notetime);
			holder.discription = (TextView) convertView.findViewById(R.id.mynotelist_content_notedescription);
			holder.profileImage = (ImageView) convertView.findViewById(R.id.mynotelist_content_icon);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// position must lie in 0..size-1, because get throws outside that range.
		RichNote richNote = richNotes.get(position);

		holder.title.setText(richNote.getNote().title);
		holder.time.setText(Utils.NYR_FULL_DATE_FORMATTER.format(richNote
				.getNote().update_time));
		String profileImageUrl = richNote.getNote().profileImageUrl;
		
		// An empty or missing description sets empty text, so a recycled row does not keep the
		// previous note's description.
		if(richNote.getNote().description!=null&&richNote.getNote().description!=""){
			
			String comment = String.valueOf(richNote.getNote().description);
			comment = Utils.replaceHtml(Utils.filterHtml(comment));
			holder.discription.setText(comment);
		} else {
			holder.discription.setText("");
		}
		
		//当有图片附件时，显示图片附件图标
		if((richNote.getNote().thumbnail==null)||("".equals(richNote.getNote().thumbnail))){
			
			holder.profileImage.setVisibility(View.GONE);
			
		} else {
			
			holder.profileImage.setVisibility(View.VISIBLE);
			
		}
		// Runs even when the icon is hidden, so a hidden icon still has the thumbnail value passed
		// to the loader.
		loadImage(richNote.getNote().thumbnail, holder.profileImage);

		return convertView;
	}

	private void loadImage(String thumbnail,final ImageView fav)
	{
		// Two ways to get an image: a non-null return value is set at once, and the callback sets
		// the drawable later.
		Drawable cacheImage = AsyncImageLoader.loadDrawable(thumbnail,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable) {
						fav.setImageDrawable(imageDrawable);
					}
				});
		if (cacheImage != null) {
			fav.setImageDrawable(cacheImage);
		}
	}

	public void refresh(ArrayList<RichNote> richNote)
	{

		// Keeps the caller's list object itself, so later changes the caller makes to that list
		// appear on the next redraw.
		this.richNotes = richNote;

		notifyDataSetChanged();
	}

	public void refresh()
	{
		// Redraws from the current list without replacing it; the profile image callback calls
		// this.
		notifyDataSetChanged();
	}

	private static class ViewHolder
	{
		public TextView title;
		public ImageView fav;
		public ImageView has_image;
		public TextView commentsNum;
		public TextView likeNum;
		public TextView tags;
		public TextView discription;
		public TextView time;
		public TextView author;
		public ImageView profileImage;

	}
}
