/*
 * Binds a list of friend rows, each a HashMap with keys "name", "sharenote", "friend" and "img",
 * to inflated list items. getView reuses recycled rows through a ViewHolder kept in the view tag
 * and hands the "img" value to ImageDownloader to fill the thumbnail.
 */
package com.tallenex.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallenex.android.R;
import com.tallenex.utils.AsyncImageLoader;
import com.tallenex.utils.asyncimg.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendListAdapter extends BaseAdapter {

	/** Remember our context so we can use it when constructing views. */
	private Context mContext;
	protected LayoutInflater mInflater;
	/**
	 * Shared with the caller, not copied; refresh() without arguments relies on the caller
	 * changing this same list in place.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private final ImageDownloader imageDownloader;

	public FriendListAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
		this.data = data;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		imageDownloader = new ImageDownloader(context);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * Row ids are just positions, so they change when rows are inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.friend_share_friendlist_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name_tv);
			holder.sharenote = (TextView) convertView.findViewById(R.id.share_note_count_tv);
			holder.friend = (TextView) convertView.findViewById(R.id.share_friend_count_tv);
			holder.img = (ImageView) convertView.findViewById(R.id.thumb_img);
			// Keeping the holder in the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The "name" value must be a String or null, or the cast throws ClassCastException.
		holder.name.setText((String) data.get(position).get("name"));
		// String.valueOf accepts any count type; a missing key shows the text "null".
		holder.sharenote.setText(String.valueOf(data.get(position).get("sharenote")));
		holder.friend.setText(String.valueOf(data.get(position).get("friend")));
		
		// Runs for every bind, including recycled rows, so the downloader receives the new URL for
		// the reused ImageView; a missing "img" key throws NullPointerException.
		imageDownloader.download(data.get(position).get("img").toString(), holder.img);

		return convertView;

	}

	public void refresh(ArrayList<HashMap<String, Object>> data) {
		this.data = data;
		notifyDataSetChanged();
	}
	
	public void refresh() {
		notifyDataSetChanged();
	}
	
	
	private void loadImage(String thumbnail,final ImageView fav) {
		Drawable cacheImage = AsyncImageLoader.loadDrawable( thumbnail,new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable) {
						fav.setImageDrawable(imageDrawable);
					}
				});
		if (cacheImage != null) {
			fav.setImageDrawable(cacheImage);
		}
	}

	private static class ViewHolder
	{
		public TextView name;
		public TextView sharenote;
		public TextView friend;
		public ImageView img;
	}
}
