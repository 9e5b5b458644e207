/*
 * Binds a list of Category objects to rows of a side menu, showing each name, its noteNumber and
 * one of two icons, with a background chosen by the row's place in the list. Tapping a row writes
 * that category into Setting and asks the hosting MainActivity to refresh and retitle.
 */
package com.tallenex.ui.main.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallenex.android.R;
import com.tallenex.android.main.MainActivity;
import com.tallenex.data.Category;
import com.tallenex.utils.Setting;

import java.util.ArrayList;

public class MenuListAdapter extends BaseAdapter {

	/**
	 * Row holder stored as the view's tag, so a recycled row skips the findViewById lookups.
	 */
	public final class ListItemsView {
		public ImageView menuIcon;
		public TextView menuText;
		public TextView menuTextCount;
		public RelativeLayout menuLayout;
	}
	private Activity context;
	/**
	 * Read on every getCount, getView and click; because refreshData swaps it, a click resolves
	 * its position against whichever list is current at that moment.
	 */
	private ArrayList<Category> cateListData;
	private LayoutInflater listInflater;

	public MenuListAdapter(Activity context,ArrayList<Category> cateListData) {
		this.context = context;
		this.cateListData = cateListData;
		listInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return cateListData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Category at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
						ViewGroup parent) {
		ListItemsView listItemsView;
		if (convertView == null) {
			listItemsView = new ListItemsView();
			convertView = listInflater.inflate(R.layout.menu_list_item,null);
			listItemsView.menuIcon = (ImageView) convertView.findViewById(R.id.menuIcon);
			listItemsView.menuText = (TextView) convertView.findViewById(R.id.menuText);
			listItemsView.menuTextCount = (TextView) convertView.findViewById(R.id.menuTextCount);
			listItemsView.menuLayout = (RelativeLayout) convertView.findViewById(R.id.menu_layout);
			convertView.setTag(listItemsView);
		} else {
			listItemsView = (ListItemsView) convertView.getTag();
		}
		listItemsView.menuText.setText(cateListData.get(position).name);
		listItemsView.menuTextCount.setText(String.valueOf(cateListData.get(position).noteNumber));
		// Icon and background are set on every bind because a recycled row would otherwise keep
		// the previous row's images; only the exact default-category name gets the first icon.
		if(cateListData.get(position).name.equals("默认分类"))
			listItemsView.menuIcon.setImageResource(R.drawable.cate_icon_1);
		else
			listItemsView.menuIcon.setImageResource(R.drawable.cate_icon_2);
		// Example with three rows: position 0 gets wnm1, position 1 gets wnm2 and position 2 gets
		// wnm3; a single row gets xb5_1 instead.
		if(getCount()==1){
			convertView.setBackgroundResource(R.drawable.xb5_1);
		}else{
			if (position==0) {
				convertView.setBackgroundResource(R.drawable.btn_wnm1_action);
			}else if(position==getCount()-1){
				convertView.setBackgroundResource(R.drawable.btn_wnm3_action);
			}else{
				convertView.setBackgroundResource(R.drawable.btn_wnm2_action);
			}
		}



		// A fresh listener captures this bind's position; the click casts context to MainActivity,
		// so the adapter must be built with one.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity mainActivity = (MainActivity)context;
				mainActivity.getScrollView().clickMenuBtn();
				// Setting is written before onRefresh(false), so anything that refresh reads from
				// it sees the tapped category.
				Setting.CURRENT_CATEGORY_POSITION = position;
				Setting.CURRENT_CATEGORY_ID = cateListData.get(position).cat_id;
				mainActivity.onRefresh(false);
				mainActivity.titleTv.setText(cateListData.get(position).name);
			}
		});
		return convertView;
	}

	/**
	 * Swaps in the new list reference and redraws; getCount reads its size, so a null list would
	 * throw.
	 */
	public void refreshData(ArrayList<Category> cateListData){
		this.cateListData = cateListData;
		notifyDataSetChanged();
	}
}
