/*
 * Feeds the overlay manager a list of overlay options that callers replace through addMarkerList,
 * and returns false from both the marker and polyline click handlers.
 */
package com.android.silin.utils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;

import java.util.ArrayList;
import java.util.List;

public class MarkerManagerUtils extends OverlayManager {
    private List<OverlayOptions> makerlist ;

    /**
     * 构造函数
     *
     * @param baiduMap
     *            该类管理的地图控件
     */
    public MarkerManagerUtils(BaiduMap baiduMap) {
        super(baiduMap);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }

    /**
     * Returns the stored list. If none was set, it creates and keeps an empty list, so this method
     * never returns null.
     */
    @Override
    public List<OverlayOptions> getOverlayOptions() {

        if(makerlist!=null){
            return makerlist;
        }

        makerlist = new ArrayList<>();
        return makerlist;
    }

    /**
     * Stores the caller's list by reference, so later changes to it show through; passing null
     * makes the next lookup start an empty list.
     */
    public void addMarkerList(List<OverlayOptions> list){
        makerlist = list;
    }
}
