package com.android.silin.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.silinkeji.dongya.R;

import java.util.ArrayList;

/**
 * A drop-down list shown under an anchor view. Each row is a RelativeLayout holding the item's
 * text and a check mark; item positions are the list indexes. The rows are laid into the given
 * content view when there is one.
 */
public class TopMiddlePopup extends PopupWindow {

    private final ListView listView;
    private int selected = -1;

    public TopMiddlePopup(Context context, int screenW, int screenH, AdapterView.OnItemClickListener listener,
                          ArrayList<String> items, int n) {
        this(context, screenW, screenH, listener, items, n, screenW > 0 ? screenW : ViewGroup.LayoutParams.MATCH_PARENT, null);
    }

    public TopMiddlePopup(Context context, int screenW, int screenH, AdapterView.OnItemClickListener listener,
                          ArrayList<String> items, int n, int width, View contentView) {
        super(contentView instanceof ViewGroup ? contentView : new LinearLayout(context),
                width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.top_popup_item, R.id.popup_item_text, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                row.findViewById(R.id.popup_item_check).setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
                return row;
            }
        });
        listView.setOnItemClickListener(listener);
        ((ViewGroup) getContentView()).addView(listView);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setOutsideTouchable(true);
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    /** Shows the list with the row at selectedPosition checked. */
    public void show(View anchor, int selectedPosition) {
        selected = selectedPosition;
        ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
        showAsDropDown(anchor);
    }
}
