/*
 * Wraps a location client that reports position fixes to a caller-supplied callback. start sets up
 * the client with bd09ll coordinates, GPS on, no address lookup, high-accuracy mode and a scan
 * span of 10000, then registers a listener and starts the client. Each fix is logged by its
 * location type. A fix with both latitude and longitude positive goes to the callback; any other
 * result, including a null fix, falls back to a position saved in preferences. stop halts the
 * client, and the callback can fire once per fix until then.
 */
package com.android.silin.utils;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class LocationUtils {

    private Context context = null;

    private LocationClient locClient;

    private boolean isFirst = true;

    /**
     * Called with longitude first and latitude second, on both the live and the fallback paths.
     */
    private LocCallback lCallback = null;

    public interface LocCallback {
        public void response(double longitude, double latitude);
    }

    /**
     * The client is created here, so stop can be called before start without a null client.
     */
    public LocationUtils(Context context, LocCallback lCallback) {
        this.context = context;
        locClient = new LocationClient(context);
        this.lCallback = lCallback;
    }

    /**
     * Each call registers one more listener on the same client before starting it.
     */
    public void start() {
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll"); //设置坐标系
        option.setOpenGps(true); //打开GPS
        option.setIsNeedAddress(false); //不需要地址信息
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //定位模式
        option.setScanSpan(10000);
        option.setIgnoreKillProcess(true);
        locClient.setLocOption(option);
        locClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation bdLoc) {
                // The chain of getLocType comparisons only chooses a log message; it does not
                // decide whether the coordinates are used.
                if (bdLoc != null) {
                    if (bdLoc.getLocType() == 61) {
                        Log.i("LocationUtils", "LocationUtils--GPS\u5b9a\u4f4d\u6210\u529f\uff01");
                    } else if (bdLoc.getLocType() == 161) {
                        Log.i("LocationUtils", "LocationUtils---\u7f51\u7edc\u5b9a\u4f4d\u6210\u529f\uff01");
                    } else if (bdLoc.getLocType() == 66) {
                        Log.i("LocationUtils", "LocationUtils---\u79bb\u7ebf\u4f4d\u6210\u529f\uff01");
                    } else if (bdLoc.getLocType() == 167) {
                        Log.i("LocationUtils", "LocationUtils---\u670d\u52a1\u7aef\u7f51\u7edc\u5b9a\u4f4d\u5931\u8d25\uff01");
                    } else if (bdLoc.getLocType() == 63) {
                        Log.i("LocationUtils", "LocationUtils---\u7f51\u7edc\u4e0d\u540c\u5bfc\u81f4\u5b9a\u4f4d\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u901a\u7545\uff01");
                    } else if (bdLoc.getLocType() == 62) {
                        Log.i("LocationUtils", "LocationUtils---\u65e0\u6cd5\u83b7\u53d6\u6709\u6548\u5b9a\u4f4d\u4f9d\u636e\u5bfc\u81f4\u5b9a\u4f4d\u5931\u8d25\uff0c\u4e00\u822c\u662f\u7531\u4e8e\u624b\u673a\u7684\u539f\u56e0\uff0c\u5904\u4e8e\u98de\u884c\u6a21\u5f0f\u4e0b\u4e00\u822c\u4f1a\u9020\u6210\u8fd9\u79cd\u7ed3\u679c\uff0c\u53ef\u4ee5\u8bd5\u7740\u91cd\u542f\u624b\u673a\uff01");
                    } else if (bdLoc.getLocType() == 162) {
                        Log.i("LocationUtils", "LocationUtils---\u8bf7\u6c42\u4e32\u5bc6\u6587\u89e3\u6790\u5931\u8d25\uff0c\u4e00\u822c\u662f\u7531\u4e8e\u5ba2\u6237\u7aefSO\u6587\u4ef6\u52a0\u8f7d\u5931\u8d25\u9020\u6210\uff01");
                    } else if (bdLoc.getLocType() == 167) {
                        Log.i("LocationUtils", "LocationUtils---\u670d\u52a1\u7aef\u5b9a\u4f4d\u5931\u8d25\uff0c\u8bf7\u60a8\u68c0\u67e5\u662f\u5426\u7981\u7528\u83b7\u53d6\u4f4d\u7f6e\u4fe1\u606f\u6743\u9650\uff0c\u5c1d\u8bd5\u91cd\u65b0\u8bf7\u6c42\u5b9a\u4f4d\uff01");
                    } else if (bdLoc.getLocType() == 502) {
                        Log.i("LocationUtils", "LocationUtils--- key\u53c2\u6570\u9519\u8bef\uff0c\u8bf7\u6309\u7167\u8bf4\u660e\u6587\u6863\u91cd\u65b0\u7533\u8bf7KE\uff01");
                    } else if (bdLoc.getLocType() == 505) {
                        Log.i("LocationUtils", "LocationUtils--- key\u4e0d\u5b58\u5728\u6216\u8005\u975e\u6cd5\uff0c\u8bf7\u6309\u7167\u8bf4\u660e\u6587\u6863\u91cd\u65b0\u7533\u8bf7KEY\uff01");
                    } else if (bdLoc.getLocType() == 602) {
                        Log.i("LocationUtils", "LocationUtils--- key mcode\u4e0d\u5339\u914d\uff0c\u60a8\u7684ak\u914d\u7f6e\u8fc7\u7a0b\u4e2d\u5b89\u5168\u7801\u8bbe\u7f6e\u6709\u95ee\u9898\uff0c\u8bf7\u786e\u4fdd\uff1asha1\u6b63\u786e\uff0c\u201c;\u201d\u5206\u53f7\u662f\u82f1\u6587\u72b6\u6001\uff1b\u4e14\u5305\u540d\u662f\u60a8\u5f53\u524d\u8fd0\u884c\u5e94\u7528\u7684\u5305\u540d\uff0c\u8bf7\u6309\u7167\u8bf4\u660e\u6587\u6863\u91cd\u65b0\u7533\u8bf7KEY\uff01");
                    } else {
                        Log.i("LocationUtils", "LocationUtils---\u5b9a\u4f4d\u8fd4\u56de\u7801\uff1a" + bdLoc.getLocType());
                    }

                    double latitude = bdLoc.getLatitude();  //纬度
                    double longitude = bdLoc.getLongitude();

                    Log.i("LocationUtils", "????latitude????longitude??????????" + latitude + "," + longitude);

                    // Only strictly positive values pass. 39.9, 116.4 reaches the callback, while
                    // 0.0, 0.0 or any negative coordinate triggers the saved fallback.
                    if (latitude > 0 && longitude > 0) {
                        lCallback.response(longitude, latitude);
                    } else {
                        Log.e("LocationUtils", "LocationUtils---\u5b9a\u4f4d\u5931\u8d25\u7ed9\u9ed8\u8ba4\u503c--");
                        backInitLocationInfo();
                    }

                } else {
                    Log.e("LocationUtils", "LocationUtils-----bdLoc == null");
                    backInitLocationInfo();
                }
            }
        });
        locClient.start();
    }

    /**
     * Reads the "initLocation" preference as JSON with numeric "longitude" and "latitude" keys.
     * For example, {"longitude":116.4,"latitude":39.9} gives response(116.4, 39.9). An empty
     * value, or JSON missing either key, produces no callback at all.
     */
    private void backInitLocationInfo() {
        // 定位失败时返回偏好设置中保存的默认位置
        String json = PreferenceUtil.get().getString("initLocation", "");
        if (json != null && !"".equals(json)) {
            try {
                JSONObject obj = NBSJSONObjectInstrumentation.init(json);
                double longitude = obj.getDouble("longitude");
                double latitude = obj.getDouble("latitude");
                lCallback.response(longitude, latitude);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        locClient.stop();
    }

    /**
     * Takes latitude before longitude for each point, which is the reverse of the callback's
     * order.
     */
    private double calculateDistance(double latitude01, double longitude01,
                                     double latitude02, double longitude02) {
        return GeoHasher.GetDistance(latitude01, longitude01, latitude02, longitude02);
    }
}
