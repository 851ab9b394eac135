/*
 * Hosts the repair request list as four swipeable pages, each a BaoXiuListFragment given a
 * "status" argument of "all", "unpaid", "doing" or "done". A row of four tab views mirrors the
 * pager. Tapping a tab highlights it and moves the pager, and swiping fires onPageSelected, which
 * highlights the matching tab, so both paths go through setSelectedView. A report button opens the
 * new-request screen for a result, but it is hidden when the caller is the map screen. A returned
 * flag can close this list.
 */
package com.android.silin.silin_repair;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.silin.activitys.BaseFragmentActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.silinkeji.dongya.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

@NBSInstrumented
public class TianYueHengBaoXiuListActivity extends BaseFragmentActivity {

    /**
     * Page order is fixed at creation: 0 all, 1 unpaid, 2 doing, 3 done. The index mappings in
     * onClick and onPageSelected depend on this order.
     */
    private List<BaoXiuListFragment> dataList;

    private MyFragmentPageAdapter pageAdapter;

    @ViewInject(R.id.viewPagerId)
    private ViewPager viewPagerId;
    @ViewInject(R.id.tv_repair_all)
    public  View tv_repair_all;
    @ViewInject(R.id.tv_repair_off)
    public  View tv_repair_off;
    @ViewInject(R.id.tv_repair_on)
    private View tv_repair_on;
    @ViewInject(R.id.tv_repair_notPay)
    public  View tv_repair_notPay;
    @ViewInject(R.id.tv_baxoiu)
    public TextView tv_baxoiu;

    @ViewInject(R.id.tv_main_back) public TextView tv_main_back;
    
    /**
     * fromWhere is used only to decide whether the report button is shown.
     */
    private String fromWhere;
    @Override
    public int initLayoutView() {
        return R.layout.activity_baoxiu_list;
    }

    @Override
    public void initViewListener() {
        tv_main_back.setOnClickListener(this);
        tv_baxoiu.setOnClickListener(this);
        tv_repair_all.setOnClickListener(this);
        tv_repair_notPay.setOnClickListener(this);
        tv_repair_off.setOnClickListener(this);
        tv_repair_on.setOnClickListener(this);
    }

    @Override
    public void initData() {
    	// initBar runs first so every tab has its label and the "all" highlight before the pager
    	// is attached.
    	initBar();
    	fromWhere = getIntent().getStringExtra("fromWhere");

    	// The comparison is exact and case-sensitive, so only the literal "BaoXIuMapActivity"
    	// hides the report button.
    	if("BaoXIuMapActivity".equals(fromWhere)){
    		tv_baxoiu.setVisibility(View.GONE);
    	}else{
    		tv_baxoiu.setVisibility(View.VISIBLE);
    	}
    	
        dataList = new ArrayList<>();
        BaoXiuListFragment allFragment = new BaoXiuListFragment ();
        Bundle allBundle = new Bundle();
        allBundle.putString("status", "all");
        allFragment.setArguments(allBundle);
        dataList.add(allFragment);

        BaoXiuListFragment notPayfragment = new BaoXiuListFragment ();
        Bundle notpaybundle = new Bundle();
        notpaybundle.putString("status", "unpaid");
        notPayfragment.setArguments(notpaybundle);
        dataList.add(notPayfragment);

        BaoXiuListFragment doingFragment = new BaoXiuListFragment ();
        Bundle doingBundle = new Bundle();
        doingBundle.putString("status", "doing");
        doingFragment.setArguments(doingBundle);
        dataList.add(doingFragment);

        BaoXiuListFragment finishfragment = new BaoXiuListFragment ();
        Bundle finishbundle = new Bundle();
        finishbundle.putString("status", "done");
        finishfragment.setArguments(finishbundle);
        dataList.add(finishfragment);

        // The adapter hands out these pre-built instances by index, so the list order fixes which
        // status each page shows.
        pageAdapter=new MyFragmentPageAdapter(getSupportFragmentManager(),dataList);
        viewPagerId.setAdapter(pageAdapter);
        viewPagerId.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                NBSEventTraceEngine.onPageSelectedEnter(position, this);
                // Maps the page index to its tab: 0 to all, 1 to unpaid, 2 to tv_repair_on and 3
                // to tv_repair_off. Any other index leaves the highlight unchanged.
                if(position==0){
                	setSelectedView(tv_repair_all);
                }else if(position==1){
                	setSelectedView(tv_repair_notPay);
                }else if(position==2){
                	setSelectedView(tv_repair_on);
                }else if(position==3){
                	setSelectedView(tv_repair_off);
                }
                NBSEventTraceEngine.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The pager starts on the "all" page, which matches the tab highlighted by initBar.
        viewPagerId.setCurrentItem(0);

    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_main_back:
                finish();
                break;
            case R.id.tv_baxoiu:
                //报修
                Intent intent=new Intent(TianYueHengBaoXiuListActivity.this, TianYueHengBaoXiuActiivity.class);
                // The request code is 888. The handling in onActivityResult checks the result code
                // instead, so closing this list depends on the opened screen returning result code
                // 888.
                startActivityForResult(intent, 888);
                break;
            case R.id.tv_repair_all:
                // The tab is highlighted at once. If the page really changes, onPageSelected
                // highlights the same tab again, so both calls agree.
                setSelectedView(tv_repair_all);
                //切换到第一页
                viewPagerId.setCurrentItem(0);
                break;
            case R.id.tv_repair_notPay:
                setSelectedView(tv_repair_notPay);
                //切换到第二页
                viewPagerId.setCurrentItem(1);
                break;
            case R.id.tv_repair_on:
                setSelectedView(tv_repair_on);
                //切换到第三页
                viewPagerId.setCurrentItem(2);
                break;
            case R.id.tv_repair_off:
                setSelectedView(tv_repair_off);
                //切换到第四页
                viewPagerId.setCurrentItem(3);
                break;
		default:break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
    /**
     * Sets each tab's label once from string resources, greys all four tabs, and then highlights
     * "all". Later selection changes recolour the tabs without relabelling them.
     */
    private void initBar() {
        setViewNoSelected(tv_repair_all, getString(R.string.bao_xiu_list_all));
        setViewNoSelected(tv_repair_notPay, getString(R.string.bao_xiu_list_unpay));
        setViewNoSelected(tv_repair_on, getString(R.string.bao_xiu_list_done));
        setViewNoSelected(tv_repair_off, getString(R.string.bao_xiu_list_finish));
        setSelectedView(tv_repair_all);
    }
    /**
     * All four tabs are cleared before the given view is highlighted, so exactly one tab stays
     * highlighted whichever was selected before. The view must be a tab container with
     * tv_community and line_orgine children.
     */
    public void setSelectedView(View view){
        setViewNoSelected(tv_repair_all);
        setViewNoSelected(tv_repair_notPay);
        setViewNoSelected(tv_repair_on);
        setViewNoSelected(tv_repair_off);
        setViewSelected(view);
    }


    /**
     * An unselected tab has grey text and an INVISIBLE underline. INVISIBLE, unlike GONE, keeps
     * the underline's space, so the tab height does not jump when the selection moves.
     */
    public void setViewNoSelected(View view,String name){
        TextView llg_type_name= (TextView) view.findViewById(R.id.tv_community);
        View line_orgine= view.findViewById(R.id.line_orgine);
        line_orgine.setVisibility(View.INVISIBLE);
        llg_type_name.setText(name);
        llg_type_name.setTextColor(getColor(R.color.color_888888));
    }
    /**
     * Same styling as the labelled version but keeps the current text. setSelectedView uses this
     * form on every selection change.
     */
    public void setViewNoSelected(View view){
        TextView llg_type_name= (TextView) view.findViewById(R.id.tv_community);
        View line_orgine= view.findViewById(R.id.line_orgine);
        line_orgine.setVisibility(View.INVISIBLE);
        llg_type_name.setTextColor(getColor(R.color.color_888888));
    }

    /**
     * A selected tab gets darker text and a visible underline, the reverse of the unselected
     * styling.
     */
    public void setViewSelected(View view){
        TextView llg_type_name= (TextView) view.findViewById(R.id.tv_community);
        View line_orgine= view.findViewById(R.id.line_orgine);
        line_orgine.setVisibility(View.VISIBLE);
        llg_type_name.setTextColor(getColor(R.color.color_333333));
    }
    /**
     * ViewPager 的页卡适配器
     */
    class MyFragmentPageAdapter extends FragmentStatePagerAdapter {
        List<BaoXiuListFragment> list;

        public MyFragmentPageAdapter (FragmentManager fm, List< BaoXiuListFragment> list) {
            super(fm);
            this.list = list;
        }
        @Override
        public Fragment getItem(int position) {
            // getItem returns the same fragment instance that was created in initData, carrying
            // its status argument, each time the pager asks for that position.
            return list.get(position);
        }
        @Override
        public int getCount() {
            return list.size();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch uses resultCode, not requestCode. Only a returned result code of 888 together
        // with a true "isBaoXiuUp" extra closes this list; any other result leaves it open.
        switch (resultCode) {
            case 888:
            	if (null!=data) {
            		 boolean isBaoXiuUp = data.getBooleanExtra("isBaoXiuUp", false);
                     if (isBaoXiuUp) {
                         finish();
                     }
				}
                break;
            default:break;
        }
    }
}
