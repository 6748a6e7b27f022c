// Stand-in for the maker's base library (not served by any registry): the keys of the tool tiles.
package com.feisukj.base.bean.ad;

public class ADConstants {
    public static final String cengwang = "cengwang";
    public static final String pingapp = "pingapp";
    public static final String wifitest = "wifitest";
    public static final String trafficjk = "trafficjk";
    public static final String pinggame = "pinggame";
    public static final String netzd = "netzd";
}
