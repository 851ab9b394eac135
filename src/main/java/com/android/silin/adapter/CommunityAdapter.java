/*
 * Turns a list of Community beans into list rows inflated from item_community, with each row
 * showing the community name over its address. The adapter keeps the caller's list itself, so
 * count and items always come from its current contents.
 */
package com.android.silin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.silin.beans.Community;
import com.silinkeji.dongya.R;

import java.util.List;

/**
 * Shows one row per Community: its name above its address.
 */
public class CommunityAdapter extends BaseAdapter {
    private Context context;
    private List<Community> list;

    public CommunityAdapter(Context context, List<Community> list) {
        this.context = context;
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // The row id is just the position, so an id follows the slot and not the community when
        // the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and both texts are set again on each call, so no text
        // from the row's old position stays.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_community, null);
        ((TextView) view.findViewById(R.id.nameId)).setText(list.get(position).getCommunityName());
        ((TextView) view.findViewById(R.id.addressId)).setText(list.get(position).getAddress());
        return view;
    }
}
