// Stand-in for the Baidu map SDK: the address of a point (never asked for by the app).
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {
}
