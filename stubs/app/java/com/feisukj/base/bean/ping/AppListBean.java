// Stand-in for the maker's base library (not served by any registry): the "app_list" config.
package com.feisukj.base.bean.ping;

import java.util.List;

public class AppListBean {
    public Data data;

    public static class Data {
        public List<AppItemBean> games;
        public List<AppItemBean> video;
        public List<AppItemBean> social;
        public List<AppItemBean> train_tickets;
    }
}
