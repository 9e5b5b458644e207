/*
 * A ListAdapter that can also be told to redraw; NoteArrayAdapter implements refresh by calling
 * notifyDataSetChanged.
 */
package com.tallenex.ui.adapter;

import android.widget.ListAdapter;

public interface NoteAdapter extends ListAdapter {
	public void refresh();
}
