/*
 * Shows a pull-to-refresh list of repair records, loaded page by page through SiLinDataManager,
 * with one new BaoXiuItemView per item. fetchDataSync requests a page and reports the outcome back
 * through fetchDataDone and refreshMode.
 */
package com.android.silin.views.baoxiu;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.android.silin.beans.BaoXiuData;
import com.android.silin.beans.HttpErrorResult;
import com.android.silin.interfaces.OnDataCallBack;
import com.android.silin.manager.SiLinDataManager;
import com.android.silin.views.BaseRefreshListLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 报修列表
 */
public class BaoXiuListView extends BaseRefreshListLayout<BaoXiuData> {

    /**
     * Read each time fetchDataSync runs, so setStatus has to be called before the fetch it should
     * filter.
     */
    private String status ;

    public BaoXiuListView(Context context) {
    	this(context, null);
    }
    public BaoXiuListView(Context context, @Nullable AttributeSet attrs) {
    	this(context, attrs, 0);
    }
    
    public BaoXiuListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    	super(context, attrs, defStyleAttr);
    }

	@Override
	protected View getItemView(BaoXiuData t) {
        BaoXiuItemView view = new BaoXiuItemView(getContext());

        view.setData(t);
        return view;
	}

	@Override
	public void fetchDataSync(final int page) {
        SiLinDataManager.get().getBaoXiuList(page, status, mPageSize, new OnDataCallBack<BaoXiuData>() {

            @Override
            public void onSuccess(BaoXiuData baoXiuData) {
                // With totalPages 3, page 2 passes true and page 1 passes false; a totalPages of 0
                // makes page 0 pass true.
                fetchDataDone(baoXiuData.getContent());
                // Pages count from 0: the last one is totalPages - 1.
                refreshMode(page >= baoXiuData.getTotalPages() - 1);
            }

            @Override
            public void onError(HttpErrorResult httpErrorResult) {
                fetchDataDone(null);
                // On failure, the inherited page counter steps back by one but never goes below
                // zero.
                if (mCurPage > 0) {
                    mCurPage--;
                }
            }
        });
	}

	@Override
	public PullToRefreshBase.Mode getPullMode() {
		return PullToRefreshBase.Mode.BOTH;
	}

    /**
     * 任务状态
     */
    public void setStatus(String status){
        this.status = status ;

    }
}
