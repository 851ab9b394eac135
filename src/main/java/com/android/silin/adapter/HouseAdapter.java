/*
 * Adapts a list of user roles into rows that show a community description and a house description.
 * getView inflates a fresh item layout on every call without reusing convertView. It sets each
 * text only when its source value is non-null, so a missing value leaves the layout's default
 * text.
 */
package com.android.silin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.silin.beans.UserRole;
import com.silinkeji.dongya.R;

import java.util.List;

public class HouseAdapter extends BaseAdapter {
    private Context context;
    private List<UserRole> list;

    public HouseAdapter(Context context, List<UserRole> list) {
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
        return position;

    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_community, null);
        TextView nameId = (TextView) view.findViewById(R.id.nameId);
        TextView addressId = (TextView) view.findViewById(R.id.addressId);

        if (list.get(position).getCommunityDesc() != null) {

            nameId.setText(list.get(position).getCommunityDesc());
        }
        if (list.get(position).getHouseDesc() != null) {
            String des = "";
            // The role description is appended in parentheses only when it is non-null and
            // non-empty; e.g. house 'B-201' with description 'Owner' shows 'B-201(Owner)', while a
            // null role shows just 'B-201'.
            if (list.get(position).getRole()!=null){
                des = list.get(position).getRole().getDescription();
            }
            if (des != null && !"".equals(des)) {
                addressId.setText(list.get(position).getHouseDesc() + "(" + des + ")");

            }else {
                addressId.setText(list.get(position).getHouseDesc());
            }

        }


        return view;
    }

}
