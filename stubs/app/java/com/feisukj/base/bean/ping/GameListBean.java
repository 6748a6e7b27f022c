// Stand-in for the maker's base library (not served by any registry): the "game_list" config.
package com.feisukj.base.bean.ping;

import java.util.List;

public class GameListBean {
    public Data data;

    public static class Data {
        public List<GameItemBean> cars;
    }
}
