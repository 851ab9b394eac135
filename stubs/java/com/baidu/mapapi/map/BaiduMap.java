// Stand-in for the Baidu map SDK's BaiduMap (a map host that is not rebuilt here): a plain type, so
// that the app's map helpers compile.
package com.baidu.mapapi.map;

public class BaiduMap {
}
