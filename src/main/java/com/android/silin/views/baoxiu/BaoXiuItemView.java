/*
 * Shows one BaoXiuData repair record as a row. The constructor inflates property_repair_item into
 * this LinearLayout and caches five child views. setData then copies the description, id and
 * creation time as text, uses the task status code to pick an icon and a label colour, and sets
 * the label text itself from getTaskStatusDesc.
 */
package com.android.silin.views.baoxiu;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.silin.beans.BaoXiuData;
import com.android.silin.interfaces.BaseView;
import com.silinkeji.dongya.R;

/**
 *  报修列表的子项
 */
public class BaoXiuItemView extends LinearLayout implements BaseView<BaoXiuData> {

    /**
     * Looked up once in the constructor, so setData does no view searches.
     */
    private TextView repairContentView;
    private TextView repairOrderView;
    private TextView repairTimeView;
    private ImageView statusIconView;
    private TextView statusTextView;

    public BaoXiuItemView(Context context) {
        this(context, null);
    }

    public BaoXiuItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaoXiuItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout's children to this view, which has to
        // happen before the findViewById calls below.
        inflate(context, R.layout.property_repair_item, this);
        repairContentView = (TextView) findViewById(R.id.tv_repair_content);
        repairOrderView = (TextView) findViewById(R.id.tv_repair_order);
        repairTimeView = (TextView) findViewById(R.id.tv_repair_time);
        statusIconView = (ImageView) findViewById(R.id.status_icon);
        statusTextView = (TextView) findViewById(R.id.status_text);
    }

    @Override
    public void setData(BaoXiuData data) {
        repairContentView.setText(data.getDescription());
        // The id is appended to a fixed label, so an id of 42 shows as that label followed by 42.
        repairOrderView.setText("报修单号："+data.getId());
        repairTimeView.setText(data.getGmtCreate());
        // getTaskStatus must not be null, since equals is called on it; matching is exact and
        // case-sensitive, so "create" falls through to the final else.
        if (data.getTaskStatus().equals("CREATE")){
            statusIconView.setImageResource(R.drawable.labrary_icon_waiting);
            statusTextView.setTextColor(getResources().getColor(R.color.main));
            statusIconView.setVisibility(VISIBLE);
            statusTextView.setVisibility(VISIBLE);
        }else if (data.getTaskStatus().equals("ASSIGNMENT")){
            statusIconView.setImageResource(R.drawable.labrary_icon_waiting);
            statusTextView.setTextColor(getResources().getColor(R.color.main));
            statusIconView.setVisibility(VISIBLE);
            statusTextView.setVisibility(VISIBLE);
        }else if (data.getTaskStatus().equals("RANK")){
            statusIconView.setImageResource(R.drawable.labrary_icon_waiting);
            statusTextView.setTextColor(getResources().getColor(R.color.text_unable));
            statusIconView.setVisibility(VISIBLE);
            statusTextView.setVisibility(VISIBLE);
        }else if (data.getTaskStatus().equals("DONE")){
            statusIconView.setImageResource(R.drawable.labrary_icon_waiting);
            statusTextView.setTextColor(getResources().getColor(R.color.text_unable));
            statusIconView.setVisibility(VISIBLE);
            statusTextView.setVisibility(VISIBLE);
        }else if (data.getTaskStatus().equals("CLOSE")){
            statusIconView.setImageResource(R.drawable.labrary_icon_no1);
            statusTextView.setTextColor(getResources().getColor(R.color.text_unable));
            statusIconView.setVisibility(VISIBLE);
            statusTextView.setVisibility(VISIBLE);
        }else if (data.getTaskStatus().equals("EXPIRE")){
            statusIconView.setImageResource(R.drawable.labrary_icon_no1);
            statusTextView.setTextColor(getResources().getColor(R.color.text_unable));
            statusIconView.setVisibility(VISIBLE);
            statusTextView.setVisibility(VISIBLE);
        }else {
            statusIconView.setImageResource(R.drawable.labrary_icon_waiting);
            statusTextView.setTextColor(getResources().getColor(R.color.text_unable));
            statusIconView.setVisibility(VISIBLE);
            statusTextView.setVisibility(VISIBLE);
        }
        // Every branch above makes both views visible, so calling setData again fully rebinds the
        // row.
        statusTextView.setText(data.getTaskStatusDesc());
    }
}
