/*
 * Base list adapter over a subclass-supplied items list, which must be assigned before the count
 * is read. Removing or swapping by position edits the list, then calls notifyDataSetChanged so
 * that views refresh.
 */
package com.welvetec.xqx.sdk.common.adapter;

import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.List;

public abstract class ListBaseAdapter<T> extends BaseAdapter {
	
	protected List<T> items;

	@Override
	public int getCount() {
		return items.size();
	}

	public void removeItem(int position) {
		items.remove(position);
		notifyDataSetChanged();
	}
	
	public void swapItems(int from, int to) {
	    Collections.swap(items, from, to);
	    notifyDataSetChanged();
	}
}
