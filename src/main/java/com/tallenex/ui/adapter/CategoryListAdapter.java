/*
 * Supplies the rows of a list for picking a category: each row shows a Category's name, and a mark
 * on the row whose position equals the static selectFlag. The adapter reads the caller's ArrayList
 * directly. The caller changes that list or selectFlag and then calls refresh() to redraw, or
 * passes a replacement list to refresh(list).
 */
package com.tallenex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallenex.android.R;
import com.tallenex.data.Category;

import java.util.ArrayList;

/**
 * Lists notebook names to choose a category from.
 */
public class CategoryListAdapter extends BaseAdapter implements NoteAdapter {

	private static String TAG = "CategoryListAdapter";

	/** Row shown with the selected mark; set by the activity. */
	public static int selectFlag = 0;
	
	/** Remember our context so we can use it when constructing views. */
	private Context iContext;

	protected LayoutInflater iInflater;

	protected StringBuilder iStringBuilder;

	/**
	 * The activity's own list, so row positions match the positions it indexes.
	 */
	private ArrayList<Category> notebooks;

	public CategoryListAdapter(Context context, ArrayList<Category> notebooks) {
		iContext = context;
		iInflater = LayoutInflater.from(iContext);
		iStringBuilder = new StringBuilder();
		this.notebooks = notebooks;
	}

	@Override
	public int getCount() {
		return notebooks.size();
	}

	@Override
	public Object getItem(int position) {
		return notebooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so it changes when rows are inserted or removed before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row on every call and ignores convertView. Passing parent with false
		// applies its layout params without attaching the row.
		View view = iInflater.inflate(R.layout.create_category_content, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.notebookName = (TextView) view.findViewById(R.id.create_category_content_bookname);
		holder.isSelected = (ImageView) view.findViewById(R.id.create_category_selected);
		view.setTag(holder);
		Category notebook = notebooks.get(position);
		holder.notebookName.setText(notebook.name);
		// INVISIBLE rather than GONE keeps the mark's space, so names line up whether or not a row
		// is selected.
		holder.isSelected.setVisibility(position == selectFlag ? View.VISIBLE : View.INVISIBLE);
		return view;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	public void refresh(ArrayList<Category> notebooks) {
		// Swaps in the new list reference and redraws.
		this.notebooks = notebooks;
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		public TextView notebookName;
		
		public ImageView isSelected;
	}

}
