/*
 * Supplies one full-size ImageView per image file path for a Gallery-style view, decoding the file
 * each time a position is shown.
 */
package com.tallenex.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.tallenex.utils.Utils;

import java.util.Vector;

public class ImageAdapter extends BaseAdapter {

	private Vector<String> imagesName = new Vector<String>();

	private Context mContext;

	public ImageAdapter(Context context) {
		mContext = context;
	}

	public int getCount() {
		return imagesName.size();
	}

	/**
	 * Keeps the caller's Vector itself, so later changes to it show up at the next redraw.
	 */
	public void refresh(Vector<String> files) {
		imagesName = files;
        this.notifyDataSetChanged();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Decodes on every call and builds a new ImageView each time; convertView is never reused.
		Bitmap myBitmap = Utils.decodeFile(imagesName.get(position));
		ImageView image = new ImageView(mContext);
		image.setImageBitmap(myBitmap);
		image.setAdjustViewBounds(true);
		image.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
		return image;
	}
}
