/*
 * The "我的" tab. It fills the nickname and phone, the avatar, the community name and the house
 * description from Constant. The tabs under it open login or the personal settings, the house
 * list, the room binding page and the system settings. The static instance is set while the views
 * exist. The "refreshMyUI" receiver is registered in onCreateView and removed in onDestroyView, so
 * it refreshes the texts only while the views exist.
 */
package com.android.silin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.silin.Constant;
import com.android.silin.activitys.BindRoomWebViewActivity;
import com.android.silin.activitys.LoginActivity;
import com.android.silin.activitys.PersonSetActivity;
import com.android.silin.activitys.SystemSetActivity;
import com.android.silin.silin_user_identity.HouseActivity;
import com.android.silin.utils.BitmapUtil;
import com.silinkeji.dongya.R;

import org.xutils.x;

/**
 * 我的: avatar, nickname, phone, community and house, with the entries to log in or to the user's
 * own screens. Shown again when it comes back into view and on the "refreshMyUI" broadcast.
 */
public class MyFragment extends Fragment implements View.OnClickListener {

    /** Set while the fragment's views exist. */
    public static MyFragment instance;

    /**
     * The views are kept so that refresh and the broadcast can update them later.
     */
    private ImageView userIcon;
    private TextView tvNickname;
    private TextView tvTel;
    private TextView tvCommunity;
    private TextView tvHouse;

    /**
     * Runs a full refresh when any sender broadcasts the "refreshMyUI" action.
     */
    private final BroadcastReceiver refreshMyUI = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        userIcon = (ImageView) view.findViewById(R.id.user_icon_img);
        tvNickname = (TextView) view.findViewById(R.id.tv_user_nickname);
        tvTel = (TextView) view.findViewById(R.id.tv_user_tel);
        tvCommunity = (TextView) view.findViewById(R.id.tv_community);
        tvHouse = (TextView) view.findViewById(R.id.tv_house);
        view.findViewById(R.id.rel_person).setOnClickListener(this);
        view.findViewById(R.id.rel_my_house).setOnClickListener(this);
        view.findViewById(R.id.rel_bind_room).setOnClickListener(this);
        view.findViewById(R.id.rel_system_set).setOnClickListener(this);
        instance = this;
        // Registered here and removed in onDestroyView; each register needs a matching unregister,
        // or the receiver outlives the views it updates.
        getActivity().registerReceiver(refreshMyUI, new IntentFilter("refreshMyUI"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super, while getActivity() is still attached.
        getActivity().unregisterReceiver(refreshMyUI);
        super.onDestroyView();
        instance = null;
    }

    /**
     * Refreshes the user, then the community, then the house, all read from Constant at the time
     * of the call.
     */
    private void refresh() {
        refreshUserAvatar();
        refreshCommunity();
        refreshHouse();
    }

    public void refreshCommunity() {
        // Shows empty text when no community is chosen.
        tvCommunity.setText(Constant.getCommunity() != null ? Constant.getCommunity().getCommunityName() : "");
    }

    public void refreshUserAvatar() {
        // When logged out, the nickname shows "未登录" and the phone is cleared, so no old user's
        // data stays on screen.
        if (Constant.isLogined()) {
            tvNickname.setText(Constant.getNickName());
            tvTel.setText(Constant.getMobile());
        } else {
            tvNickname.setText("未登录");
            tvTel.setText("");
        }
        String avatar = Constant.getAvatar();
        // With no avatar, the bundled default image is shown; either way the picture is cut to a
        // circle by circleImageOptions.
        x.image().bind(userIcon, avatar != null ? avatar : "assets://activity_myinformation_headimg.png", BitmapUtil.circleImageOptions);
    }

    public void refreshHouse() {
        // Shows empty text when there is no current role.
        tvHouse.setText(Constant.getRole() != null ? Constant.getRole().getHouseDesc() : "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_person:
                // The person row sends logged-out users to login, and the others to their
                // settings.
                if (!Constant.isLogined()) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), PersonSetActivity.class));
                }
                break;
            case R.id.rel_my_house:
                startActivity(new Intent(getActivity(), HouseActivity.class));
                break;
            case R.id.rel_system_set:
                startActivity(new Intent(getActivity(), SystemSetActivity.class));
                break;
            case R.id.rel_bind_room:
                // The room binding page is opened at Constant.qrBaseUrl.
                startActivity(new Intent(getActivity(), BindRoomWebViewActivity.class).putExtra("url", Constant.qrBaseUrl));
                break;
        }
    }
}
