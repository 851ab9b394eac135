/*
 * The message tab. It shows the bill-notice and property-notice entries according to the stored
 * permission. A red point appears on the bill notice while the unread flag for the current user,
 * community and house is set in preferences. The static instance is set while the views exist, so
 * other code can call freshRedPoint or initMessageButton from outside.
 */
package com.android.silin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.silin.Constant;
import com.android.silin.beans.UserPermission;
import com.android.silin.silin_message.MessageListActivity;
import com.android.silin.silin_message.PropertyNotificationActivity;
import com.android.silin.utils.PreferenceUtil;
import com.silinkeji.dongya.R;

/**
 * 消息: the bill-notice entry with its unread red point, and the property-notice entry.
 */
public class MessageFragment extends Fragment implements View.OnClickListener {

    /** Set while the fragment's views exist. */
    public static MessageFragment instance;

    private View billNotice;
    private View billRedPoint;
    private View propertyNotice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        billNotice = view.findViewById(R.id.rel_bill_notice);
        billRedPoint = view.findViewById(R.id.img_bill_red_point);
        propertyNotice = view.findViewById(R.id.rel_property_notice);
        billNotice.setOnClickListener(this);
        propertyNotice.setOnClickListener(this);
        // Set as soon as the views are bound, since outside refresh calls rely on those fields.
        instance = this;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bill list clears the unread flag, so the entries are rebuilt on every return.
        initMessageButton();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        instance = null;
    }

    public void initMessageButton() {
        UserPermission permission = Constant.getPermission();
        // Shown only when a permission exists and its getType for "billingv2" is 0 or more.
        billNotice.setVisibility(permission != null && permission.getType("billingv2") >= 0 ? View.VISIBLE : View.GONE);
        // The property notice follows the "notice" type by the same rule.
        propertyNotice.setVisibility(permission != null && permission.getType("notice") >= 0 ? View.VISIBLE : View.GONE);
        freshRedPoint();
    }

    /** 刷新消息item右上角的小红点 */
    public void freshRedPoint() {
        // The flag is scoped to the user, the community and the house. For user u1, community c1
        // and house h1 the key is "unReadMessageBillingV2_u1_c_c1_h_h1". A key that is absent
        // counts as read.
        boolean unread = PreferenceUtil.get().getBoolean("unReadMessageBillingV2_" + Constant.getUser_guid()
                + "_c_" + Constant.getCommunityGuid() + "_h_" + Constant.getHouseGuid(), false);
        billRedPoint.setVisibility(unread ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_bill_notice:
                // The list is told which message type to show through the "messageType" extra.
                startActivity(new Intent(getActivity(), MessageListActivity.class).putExtra("messageType", "billingv2"));
                break;
            case R.id.rel_property_notice:
                startActivity(new Intent(getActivity(), PropertyNotificationActivity.class));
                break;
        }
    }
}
