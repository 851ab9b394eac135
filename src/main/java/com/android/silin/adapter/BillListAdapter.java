/*
 * Adapts a list of bill records into rows for an Android list view. getCount, getItem and
 * getItemId read the shared static list. getView fills each row from the record at its position:
 * the title, the formatted total with a yuan sign, the billing period, and a paid or unpaid label
 * with icon and text colour. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.android.silin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.silin.beans.BillContent;
import com.android.silin.utils.AmountFormatUtils;
import com.silinkeji.dongya.R;

import java.util.List;

public class BillListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Static, so every instance of this adapter shares it: constructing a new adapter replaces the
     * list that all existing ones read.
     */
    public static List<BillContent> list;

    public BillListAdapter(Context context, List<BillContent> list) {
        this.context = context;
        BillListAdapter.list = list;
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
        // A new holder is made on each call; when the row is recycled it is replaced by the one
        // saved in the view's tag.
        BillListAdapter.ViewHolder holder = new BillListAdapter.ViewHolder();

        if (convertView == null) {
            // Inflated with no parent, so layout parameters declared on the item's root element
            // are not applied.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.property_bill_item, null);

            holder.tv_fee_type = (TextView) convertView
                    .findViewById(R.id.tv_fee_type);
            holder.tv_fee_money = (TextView) convertView
                    .findViewById(R.id.tv_fee_money);
            holder.tv_fee_time = (TextView) convertView
                    .findViewById(R.id.tv_fee_time);
            holder.tv_fee_state = (Button) convertView
                    .findViewById(R.id.tv_fee_state);

            holder.status_icon = (ImageView) convertView.findViewById(R.id.status_icon);
            holder.status_text = (TextView) convertView.findViewById(R.id.status_text);

            convertView.setTag(holder);
        } else {
            holder = (BillListAdapter.ViewHolder) convertView.getTag();
        }

        BillContent myBill = list.get(position);

        holder.tv_fee_type.setText(myBill.getTitle());

        String totalFee = AmountFormatUtils.formatDouble5(myBill.getTotalFee());
        holder.tv_fee_money.setText("￥" + totalFee);

        // Each time string is cut to its first ten characters and the two are joined with ' 至 '; a
        // non-null string shorter than ten characters throws StringIndexOutOfBoundsException.
        if (myBill.getGmtBegin() != null && myBill.getGmtEnd() != null) {
            holder.tv_fee_time.setText(myBill.getGmtBegin().substring(0, 10)
                    + " 至 " + myBill.getGmtEnd().substring(0, 10));
        } else {
            // Clearing is needed because a recycled row may still show the previous bill's period.
            holder.tv_fee_time.setText("");
        }
        // A null status throws here; any status other than UNPAID and PAID leaves the icon, label
        // and colour from whichever bill this view showed before.
        if (myBill.getPayStatus().equals("UNPAID")) {
            holder.status_text.setText("未支付");
            holder.status_icon.setImageResource(R.drawable.labrary_icon_no);
            holder.status_text.setTextColor(context.getResources().getColor(R.color.main));
        } else if (myBill.getPayStatus().equals("PAID")) {
            holder.status_text.setText("已支付");
            holder.status_icon.setImageResource(R.drawable.labrary_icon_ok);
            holder.status_text.setTextColor(context.getResources().getColor(R.color.text_unable));
        }

        return convertView;
    }

    static class ViewHolder {

        TextView tv_fee_type;// 物业费类型
        TextView tv_fee_money;// 物业费用
        TextView tv_fee_time;// 时间
        Button tv_fee_state;// 状态
        ImageView status_icon;
        TextView status_text;

    }

}
