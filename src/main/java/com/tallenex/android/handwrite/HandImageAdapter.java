/*
 * Supplies image rows from a list of file paths. Each row decodes its file into a bitmap and shows
 * a marker button only for the entry at TuyaActivity.curPosition. The marker is hidden on every
 * row while TuyaActivity.saveFlag is set. Rows are recycled through an ItemView holder kept as the
 * view tag. notifyData refreshes the views and then sends the given code to the supplied handler.
 */
package com.tallenex.android.handwrite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.tallenex.android.R;

import java.util.ArrayList;

public class HandImageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Handler handler;
	private ArrayList<String> imagesPath = new ArrayList<String>();

	public HandImageAdapter(Context mContext, ArrayList<String> imagesPath,
			Handler handler) {

		// The caller's list object is held directly, so adding or removing paths there changes
		// getCount; call notifyData afterwards.
		this.imagesPath = imagesPath;
		inflater = LayoutInflater.from(mContext);
		this.handler = handler;
	}

	// 获取图片的个数
	@Override
	public int getCount() {
		return imagesPath.size();
	}

	// 获取图片在库中的位置
	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the path string.
		return position;
	}

	// 获取图片ID
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		if (convertView == null) {
			itemView = new ItemView();

			convertView = inflater.inflate(R.layout.cur_item, null);
			itemView.img = (ImageView) convertView.findViewById(R.id.wn_img);
			itemView.curImg = (Button) convertView.findViewById(R.id.cur_img);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}

		Bitmap bgimage = BitmapFactory.decodeFile(imagesPath.get(position));

		itemView.img.setImageBitmap(bgimage);
		if (TuyaActivity.curPosition == position) {

			itemView.curImg.setVisibility(View.VISIBLE);
		} else {
			itemView.curImg.setVisibility(View.INVISIBLE);
		}

		// Checked after the position test, so saveFlag wins and hides the marker even on the
		// current row.
		if (TuyaActivity.saveFlag) {
			itemView.curImg.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ItemView {
		ImageView img;
		Button curImg;
	}

	public void notifyData(int which) {
		notifyDataSetChanged();
		// 通知handler处理对应消息
		handler.sendEmptyMessage(which);

	}
}
