// Stand-in for the maker's base library (not served by any registry): one row of the "app_list" config.
package com.feisukj.base.bean.ping;

public class AppItemBean {
    public String category;
    public String title;
    public String address;
    public String icon;
    public Boolean isTitle;

    public AppItemBean(String category, String title, String address, String icon, Boolean isTitle) {
        this.category = category;
        this.title = title;
        this.address = address;
        this.icon = icon;
        this.isTitle = isTitle;
    }
}
