// Stands for the Baidu search SDK's CityInfo (not served): a city and how many results it holds.
package com.baidu.mapapi.search.core;

public class CityInfo {
    public String city;
    public int num;
}
