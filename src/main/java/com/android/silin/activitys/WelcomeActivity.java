/*
 * Onboarding pager. Three views are inflated from one item layout with different images and shown
 * in a ViewPager through the inner adapter. The go image is shown only when the last page is
 * selected. Tapping it either sets the existing MainActivity to its home page or starts a new
 * MainActivity, then closes this screen.
 */
package com.android.silin.activitys;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.silinkeji.dongya.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * 描述：欢迎引导页
 */
@NBSInstrumented
public class WelcomeActivity extends BaseActivity {

    @ViewInject(R.id.wel_viewPager)
    private ViewPager wel_viewPager;

    @ViewInject(R.id.img_go)
    private ImageView img_go;

    /**
     * Holds the page views in order. Both the adapter and the last-page check read it, so its size
     * sets the page count.
     */
    private List<View> list;

    private PageAdapter adapter;

    @Override
    public int initLayoutView() {
        return R.layout.activity_welcome;
    }

    @Override
    public void initViewListener() {
        img_go.setOnClickListener(this);
    }

    @Override
    public void initData() {
        list = new ArrayList<>();
        View view = LayoutInflater.from(this).inflate(R.layout.item_welcome_img, null);
        ((ImageView) view.findViewById(R.id.img_welcomeId)).setImageResource(R.drawable.welcom_1);
        list.add(view);

        View view1 = LayoutInflater.from(this).inflate(R.layout.item_welcome_img, null);
        ((ImageView) view1.findViewById(R.id.img_welcomeId)).setImageResource(R.drawable.welcom_2);
        list.add(view1);

        View view2 = LayoutInflater.from(this).inflate(R.layout.item_welcome_img, null);
        ((ImageView) view2.findViewById(R.id.img_welcomeId)).setImageResource(R.drawable.welcom_3);
        list.add(view2);

        // The adapter serves views from list, so list must be filled before setAdapter.
        adapter = new PageAdapter();
        wel_viewPager.setAdapter(adapter);
        wel_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                NBSEventTraceEngine.onPageSelectedEnter(position, this);
                // With three views the last index is 2, so img_go appears when position 2 is
                // selected and hides again when swiping back.
                if (position == list.size() - 1) {
                    img_go.setVisibility(View.VISIBLE);
                } else {
                    img_go.setVisibility(View.GONE);
                }
                NBSEventTraceEngine.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.img_go:
                // 跳转
                if (MainActivity.instance != null) {
                    MainActivity.homePage = 1;//首页
                } else {
                    startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                }
                finish();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }


    /**
     * Serves the prebuilt views instead of creating pages. Each view object is its own page key.
     */
    class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the key, so an identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view from list is added and returned each time, so a page removed in
            // destroyItem can be shown again later.
            container.addView(list.get(position), 0);
            return list.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the view from the container but keeps it in list for reuse.
            container.removeView(list.get(position));
        }
    }
}
