/*
 * Builds a placeholder view for screens with nothing to show by inflating the no_data_view layout
 * and adjusting its image and text. Every overload first checks NetUtil.isNetworkConnected(). When
 * offline, it shows the no_net drawable and hides the text whatever was passed, and the caller's
 * description and image apply only when online. The object is a single instance created lazily and
 * shared through get().
 */
package com.android.silin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.silin.utils.NetUtil;
import com.silinkeji.dongya.R;

public class NoDataViewUtils {

    public static NoDataViewUtils instance;

    public Context context;

    /**
     * Creates the instance on the first call and returns that same one afterward.
     */
    public static NoDataViewUtils get(){

        if (instance==null){

            instance = new NoDataViewUtils();

        }
        return instance;
    }

    public View showNoDataView(Context context){

        // Keeps the application context rather than the one passed in, while the inflation below
        // still uses the passed context.
        this.context = context.getApplicationContext();

        View rv_view = LayoutInflater.from(context).inflate(R.layout.no_data_view, null);

        ImageView img_noData = (ImageView) rv_view.findViewById(R.id.img_noData);

        TextView tv_noDataInfo = (TextView) rv_view.findViewById(R.id.tv_noDataInfo);

        if (!NetUtil.isNetworkConnected()){

            img_noData.setImageResource(R.drawable.no_net);

            tv_noDataInfo.setVisibility(View.GONE);

        }

        return rv_view;

    }

    public View showNoDataView(Context context,String discription){

        this.context = context.getApplicationContext();

        View rv_view = LayoutInflater.from(context).inflate(R.layout.no_data_view, null);

        ImageView img_noData = (ImageView) rv_view.findViewById(R.id.img_noData);

        TextView tv_noDataInfo = (TextView) rv_view.findViewById(R.id.tv_noDataInfo);

        if (!NetUtil.isNetworkConnected()){

            img_noData.setImageResource(R.drawable.no_net);

            tv_noDataInfo.setVisibility(View.GONE);

        }else{

            // A null description keeps the layout's default text.
            if (discription!=null){

                tv_noDataInfo.setText(discription);

            }

        }

        return rv_view;

    }

    public View showNoDataView(Context context,int imgPic,String discription){

        this.context = context.getApplicationContext();

        View rv_view = LayoutInflater.from(context).inflate(R.layout.no_data_view, null);

        ImageView img_noData = (ImageView) rv_view.findViewById(R.id.img_noData);

        TextView tv_noDataInfo = (TextView) rv_view.findViewById(R.id.tv_noDataInfo);

        if (!NetUtil.isNetworkConnected()){

            img_noData.setImageResource(R.drawable.no_net);

            tv_noDataInfo.setVisibility(View.GONE);

        }else{

            // The custom image applies only when online; offline, no_net is shown instead.
            img_noData.setImageResource(imgPic);

            if (discription!=null){

                tv_noDataInfo.setText(discription);

            }

        }

        return rv_view;

    }

}
