/*
 * Shows a full-screen pager of images whose addresses arrive in the "picList" extra, starting at
 * "position", with "(current/total)" in the title. Each address becomes one prebuilt page, with a
 * loader picked by its prefix, and tapping a page closes the screen. If the static right_listener
 * is set, the right header button deletes the current picture after a prompt. The delete calls
 * that listener, records the address, sets result 999 with all deleted addresses, and removes the
 * same index from both lists.
 */
package com.android.silin.activitys;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.silin.utils.BitmapUtil;
import com.android.silin.utils.DialogBuildUtils;
import com.android.silin.utils.ImageManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.silinkeji.dongya.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@NBSInstrumented
public class PicPreviewActivity extends BaseActivity {

    // 预览页的内容，它是一个集合，一个View就是一页内容
    private List<View> list;
    // 预览页适配器
    private PageAdapter adapter;

    /**
     * Collects every address deleted while the screen is open; each delete returns the whole list.
     */
    private ArrayList<String> delList;
    //图片的集合
    private List<String> picUrls;
    @ViewInject(R.id.wel_viewPager)
    private  ViewPager wel_viewPager;


    @ViewInject(R.id.tv_main_back)
    private TextView tv_main_back;
    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;
    @ViewInject(R.id.tv_rightId)
    private TextView tv_rightId;

    private int type;

    //点击右边按钮删除
    public static  View.OnClickListener right_listener;

    @Override
    public int initLayoutView() {
        return R.layout.activty_pic_preview;
    }

    @Override
    public void initViewListener() {
        tv_main_back.setOnClickListener(this);
        tv_rightId.setOnClickListener(this);
    }

    @Override
    public void initData() {

        //预览类型
        type = getIntent().getIntExtra("type", 0);
        picUrls = (List<String>) getIntent().getSerializableExtra("picList");

        int  curPosition = getIntent().getIntExtra("position", 0);

        // With no pictures the method returns before the adapter is set, so the pager stays empty
        // and delList stays null.
        if(picUrls==null || picUrls.size()==0) {
            return;
        }

        delList = new ArrayList<String>();
        if(right_listener!=null){
            tv_rightId.setText("删除");
        }

        // Positions are 0-based, so the title adds one: position 2 of 5 shows "(3/5)".
        tv_main_title.setText("(" + (curPosition+1) + "/" + picUrls.size() + ")");

        // Page views are built only for type 0; other types leave the pager empty.
        list = new ArrayList<View>();
        if(type==0) {
            for (int i = 0; i < picUrls.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_welcome_img, null);
                ImageView img = (ImageView) view.findViewById(R.id.img_welcomeId);
                String url = picUrls.get(i);

                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("http") || url.startsWith("file://")) {
                        x.image().bind(img, url, BitmapUtil.previewImageOptions);
                    } else if (url.startsWith("imageManager://")) {
                        ImageManager.get().show(img, url.substring(15, url.length()));
                    } else if (url.startsWith("slimage://")) {
                        ImageManager.get().show(img, url.substring(10, url.length())+".jpg");
                    } else {
                        x.image().bind(img,"file://"+url, BitmapUtil.previewImageOptions);
                    }

                    Log.e("Info","--预览----预览界面-adapter---url---" + url+"---picUrls.size()--->"+picUrls.size());
                }

                // Tapping a picture closes the preview.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        finish();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                // 添加到View集合中
                list.add(view);

            }
        }
        adapter = new PageAdapter();
        wel_viewPager.setAdapter(adapter);
        wel_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                NBSEventTraceEngine.onPageSelectedEnter(position, this);
                // Keeps the title in step with the page the user swipes to.
                tv_main_title.setText("(" + (position + 1) + "/" + picUrls.size() + ")");
                NBSEventTraceEngine.onPageSelectedExit();
            }


            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // 设置当前哪一页
       wel_viewPager.setCurrentItem(curPosition);
    }



    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()){
            case R.id.tv_main_back:
                finish();
                break;
            case R.id.tv_rightId:
                if(right_listener!=null){
                    new DialogBuildUtils(PicPreviewActivity.this, DialogBuildUtils.DialogStyle.HintBtnDialog).setTitle("提示").setMessage("您确定要删除该照片吗？")
                            .setLeftButton("删除",new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            // The caller's listener runs first, receiving the dialog button's
                            // view, before anything is removed.
                            right_listener.onClick(v);
                            int selPosition = wel_viewPager.getCurrentItem();
                            // The address is recorded before removal, while the index still points
                            // at it.
                            delList.add(picUrls.get(selPosition));
                            Intent delIntent = new Intent();
                            delIntent.putStringArrayListExtra("delImgPath", delList);
                            delIntent.putExtra("hasDel", true);
                            // The result is set again on each delete, so the caller receives the
                            // latest full delList whenever the screen closes.
                            setResult(999, delIntent);

                            // Removes the same index from both lists before notifying;
                            // getItemPosition then makes the pager rebuild its pages.
                            list.remove(selPosition);
                            picUrls.remove(selPosition);
                            adapter.notifyDataSetChanged();

                            Log.e("Info", "--预览--&&&&listPic.size()-->" + picUrls.size());

                            if(picUrls!=null && picUrls.size()>0){
                                // Deleting the first page passes -1, which ViewPager clamps to 0
                                // and selects no page, so the title is set here too. Once the last
                                // picture is gone the activity finishes with the result already set.
                                wel_viewPager.setCurrentItem(selPosition-1);
                                tv_main_title.setText("(" + (wel_viewPager.getCurrentItem() + 1) + "/" + picUrls.size() + ")");
                            }else{
                                // With no pictures left, the screen closes with the result already
                                // set.
                                finish();
                            }
                            NBSEventTraceEngine.onClickEventExit();

                        }
                    }).setRightButton("取消",null).create().show();
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }


    /**
     * Serves the prebuilt views in list rather than making pages on demand.
     */
    class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is made again after a delete, so a removed page's view goes.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        // container参数就是ViewPager

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt view to the pager and returns it as the page key, which
            // isViewFromObject matches by identity.
            container.addView(list.get(position), 0);
            return list.get(position); // 这是放入集合中的每一个view
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in list for reuse.
            container.removeView((View) object);
        }
    }

}
