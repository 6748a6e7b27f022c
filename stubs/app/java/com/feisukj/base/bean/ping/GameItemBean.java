// Stand-in for the maker's base library (not served by any registry): one game of the "game_list" config.
package com.feisukj.base.bean.ping;

public class GameItemBean {
    public String icon;
    public String title;
    public String address;
}
