/*
 * Stand-in for the Baidu map SDK in this project's stubs/ (not the vendor's code).
 * Something drawn over the map; BaiduMap.addOverlay returns one.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
