// Stand-in for the maker's base library (not served by any registry): the store channel (none here).
package com.feisukj.base;

public class BaseConstant {
    public static final String channel = "";
}
