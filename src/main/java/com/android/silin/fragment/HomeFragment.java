/*
 * The home tab. It puts the current community's name into MainActivity's title, shows that
 * community's adverts as tappable pictures, and shows the bill, repair and passport entries. The
 * bill and repair entries depend on the stored permission, and the passport entry on MainActivity.
 * The static instance is set while the views exist, and every async callback checks it before
 * touching views, so a response that arrives after the views are gone is dropped. Other screens
 * can call refreshHomePage or freshHomeButtonsAndPermission to rebuild the page after the
 * community, house or permission changes.
 */
package com.android.silin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.android.silin.CommonHttpRequest;

import com.android.silin.Constant;
import com.android.silin.activitys.MainActivity;
import com.android.silin.activitys.WebViewActivity;
import com.android.silin.beans.Advert;
import com.android.silin.beans.Community;
import com.android.silin.beans.HttpErrorResult;
import com.android.silin.beans.UserPermission;
import com.android.silin.interfaces.OnDataCallBack;
import com.android.silin.manager.SiLinDataManager;
import com.android.silin.silin_bill.NewBillListActivity;

import com.android.silin.silin_repair.TianYueHengBaoXiuListActivity;
import com.android.silin.silin_utils.PermissionUtils;
import com.silinkeji.dongya.R;

import org.xutils.x;

/**
 * 首页: shows the current community in MainActivity's title, its adverts and the entries the
 * permission allows.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    /** Set while the fragment's views exist. */
    public static HomeFragment instance;

    /**
     * The entry views are kept so initButtons can show or hide them again after the views are
     * built.
     */
    private View homeBill;
    private View homeRepair;
    private View homePassport;
    private LinearLayout homeAdverts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is attached by the container, not here, so the false attach flag is needed.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        homeBill = view.findViewById(R.id.home_bill);
        homeBill.setOnClickListener(this);
        homeRepair = view.findViewById(R.id.home_repair);
        homePassport = view.findViewById(R.id.home_passport);
        homeAdverts = (LinearLayout) view.findViewById(R.id.home_adverts);
        homePassport.setOnClickListener(this);
        homeRepair.setOnClickListener(this);
        // Set before the first refresh, so the callbacks that refresh starts see a live fragment.
        instance = this;
        // With a current community, the title, buttons and adverts are all refreshed; without one,
        // only the buttons are set from the stored permission.
        if (Constant.getCommunity() != null) {
            refreshHomePage(Constant.getCommunity());
        } else {
            initButtons(Constant.getPermission());
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so pending callbacks stop before they touch views that no longer exist.
        instance = null;
    }

    /** Reloads the permission of the current community and house, then rebuilds every tab. */
    public static void freshHomeButtonsAndPermission() {
        PermissionUtils.loadPermissionNet(new PermissionUtils.PermissionCallback() {
            @Override
            public void onSuccess(String resultString) {
                // The permission is read back from Constant only after the load succeeds; on error
                // the tabs keep their current state.
                MainActivity.onRefreshPermission(Constant.getPermission());
            }

            @Override
            public void onError(HttpErrorResult result) {
            }
        });
    }

    /**
     * Refresh order: the title, then the buttons from the permission held now, then the adverts.
     * After that the passport whitelist is fetched, and the buttons are set again once it arrives.
     */
    public void refreshHomePage(Community community) {
        // The title view belongs to MainActivity, so it is only set while that activity exists.
        if (MainActivity.instance != null) {
            MainActivity.instance.tv_main_title.setText(community.getCommunityName());
        }
        initButtons(Constant.getPermission());
        loadAdverts(community);
        SiLinDataManager.get().getPassportWhiteList(new OnDataCallBack() {
            @Override
            public void onSuccess(Object tBean) {
                // The whitelist can arrive after the views are destroyed, and initButtons would
                // then touch stale views.
                if (instance != null) {
                    initButtons(Constant.getPermission());
                }
            }

            @Override
            public void onError(HttpErrorResult errorBean) {
            }
        });
    }

    /** One picture per advert of the community; a tap opens the advert's page. */
    private void loadAdverts(Community community) {
        // Cleared at once, so the old community's adverts are gone while the new ones load.
        homeAdverts.removeAllViews();
        String url = String.format(Constant.advertListUrl, community.getCommunityGuid());
        CommonHttpRequest.get().requestDataGet(url, false, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String resultString) {
                // A response that comes after onDestroyView is ignored.
                if (instance == null) {
                    return;
                }
                // Cleared again on success, so overlapping loads leave only the last response's
                // adverts and do not add both sets.
                homeAdverts.removeAllViews();
                // Each advert object is captured by its own click listener, which opens
                // WebViewActivity with the advert's url and the page source "广告".
                for (final Advert advert : JSON.parseObject(resultString, Advert.class).getAdvs()) {
                    ImageView image = new ImageView(getActivity());
                    image.setContentDescription(advert.getTitle());
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("url", advert.getUrl());
                            intent.putExtra("pageFrom", "广告");
                            startActivity(intent);
                        }
                    });
                    // A width of 0 with weight 1 splits the row evenly among the adverts. The
                    // height is 120dp turned into pixels and cut to an int, for example 120 × 2.0
                    // = 240 px, or 120 × 1.5 = 180 px.
                    homeAdverts.addView(image, new LinearLayout.LayoutParams(0, (int) (120 * getResources().getDisplayMetrics().density), 1));
                    // The picture is loaded asynchronously into the view that has just been added.
                    x.image().bind(image, advert.getPic());
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onError(HttpErrorResult result) {
            }

            @Override
            public void onCancelled(String resultString) {
            }
        });
    }

    /**
     * With no permission, both the bill and repair entries are hidden; with one, an entry is shown
     * only when its getType result is 0 or more.
     */
    public void initButtons(UserPermission permission) {
        homeBill.setVisibility(permission != null && permission.getType("billingv2") >= 0 ? View.VISIBLE : View.GONE);
        homeRepair.setVisibility(permission != null && permission.getType("issueReportv2") >= 0 ? View.VISIBLE : View.GONE);
        // The passport entry depends only on MainActivity and stays hidden when that activity is
        // gone.
        boolean passport = MainActivity.instance != null && MainActivity.instance.isPassportValid();
        homePassport.setVisibility(passport ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_bill:
                startActivity(new Intent(getActivity(), NewBillListActivity.class));
                break;
            case R.id.home_passport:
                // Opening the passport is handed to MainActivity.
                MainActivity.instance.intentPassport();
                break;
            case R.id.home_repair:
                startActivity(new Intent(getActivity(), TianYueHengBaoXiuListActivity.class));
                break;
        }
    }
}
