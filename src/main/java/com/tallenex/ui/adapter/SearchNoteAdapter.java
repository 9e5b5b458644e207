/*
 * Binds search results, each a HashMap with keys "title", "dis", "time", "img", "sm1" and "sm3",
 * to list rows. getView reuses rows through a ViewHolder, shows the thumbnail unless "img" is the
 * text "none", and shows comment, photo and attachment icons from per-row flags that are instance
 * fields cleared at the end of each call.
 */
package com.tallenex.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallenex.android.R;
import com.tallenex.utils.AsyncImageLoader;
import com.tallenex.utils.asyncimg.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchNoteAdapter extends BaseAdapter {

	/** Remember our context so we can use it when constructing views. */
	private Context mContext;

	protected LayoutInflater mInflater;

    private ArrayList<HashMap<String, Object>> data;
    
	private final ImageDownloader imageDownloader;
	
	/**
	 * Valid only during one getView call; each call sets them and clears them before returning.
	 */
	private boolean isHasComment=false;
	private boolean isHasImg=false;
	private boolean isHasAttachment=false;
	
	
	public SearchNoteAdapter(Context context,ArrayList<HashMap<String, Object>> data ) {
		this.data = data;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		imageDownloader = new ImageDownloader(context);
	}
	

	@Override
	public int getCount() {
		return  data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.search_note_item, null);
			
			holder.title = (TextView) convertView.findViewById(R.id.title_tv);
			holder.dis = (TextView) convertView.findViewById(R.id.dis_tv);
			holder.time = (TextView) convertView.findViewById(R.id.time_tv);
			holder.img = (ImageView) convertView.findViewById(R.id.thumb_img);
			holder.imgBg = (RelativeLayout) convertView.findViewById(R.id.thumb_img_bg);
			holder.sm1Img = (ImageView) convertView.findViewById(R.id.sm1_img);
			holder.sm2Img = (ImageView) convertView.findViewById(R.id.sm2_img);
			holder.sm3Img = (ImageView) convertView.findViewById(R.id.sm3_img);
			holder.sm4Img = (ImageView) convertView.findViewById(R.id.sm4_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// These values must be Strings or null, or the casts throw ClassCastException.
		holder.title.setText((String) data.get(position).get("title"));
		holder.dis.setText((String) data.get(position).get("dis"));
		holder.time.setText((String) data.get(position).get("time"));
		
		// "none" marks a result without an image; any other value is treated as a download URL. A
		// missing "img" key throws NullPointerException.
		if (!"none".equals(data.get(position).get("img").toString())) {
			imageDownloader.download(data.get(position).get("img").toString(), holder.img);
			holder.img.setVisibility(View.VISIBLE);
			holder.imgBg.setVisibility(View.VISIBLE);
			isHasImg = true;
		} else {
			holder.img.setVisibility(View.GONE);
			holder.imgBg.setVisibility(View.GONE);
		}
		
		// The value's text is parsed as an int, so "3" shows the comment icon, "0" does not, and
		// non-numeric text throws NumberFormatException.
		if(Integer.parseInt(data.get(position).get("sm1").toString()) > 0){
			isHasComment = true;
		}
		
		// A positive "sm3" count shows the attachment icon, which lives in sm3Img.
		if(Integer.parseInt(data.get(position).get("sm3").toString()) > 0){
			isHasAttachment = true;
		}
		
		if(isHasComment){
			holder.sm1Img.setVisibility(View.VISIBLE);
		} else {
			holder.sm1Img.setVisibility(View.GONE);
		}
		
		if(isHasImg){
			holder.sm2Img.setVisibility(View.VISIBLE);
		} else {
			holder.sm2Img.setVisibility(View.GONE);
		}
		
		if(isHasAttachment){
			holder.sm3Img.setVisibility(View.VISIBLE);
		} else {
			holder.sm3Img.setVisibility(View.GONE);
		}
		// Clearing here keeps one row's icons from showing on the next row bound.
		isHasComment=false;
		isHasImg=false;
		isHasAttachment = false;
		
		return convertView;

	}
	
	
	/**
	 * Keeps the caller's list without copying; refresh() alone expects that list to have been
	 * changed in place.
	 */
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
		public RelativeLayout imgBg;
		public TextView title;
		public TextView time;
		public TextView dis;
		public ImageView img;
		public ImageView sm1Img;
		public ImageView sm2Img;
		public ImageView sm3Img;
		public ImageView sm4Img;
	}


	/**
	 * Only delegates to BaseAdapter, so overriding it changes nothing.
	 */
	@Override
	public void notifyDataSetChanged() {
		
		super.notifyDataSetChanged();
	}




}
