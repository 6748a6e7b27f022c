// Stand-in for the maker's base library (not served by any registry): a page's ad config ("tools_page").
package com.feisukj.base.bean.ad;

public class TypeBean {
    public Screen incentive_video_screen;

    public static class Screen {
        public Boolean status;
    }
}
