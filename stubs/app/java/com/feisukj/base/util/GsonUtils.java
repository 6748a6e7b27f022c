// Stand-in for the maker's base library (not served by any registry): JSON parsing, handed on to Gson.
package com.feisukj.base.util;

import com.google.gson.Gson;

public class GsonUtils {
    public static <T> T parseObject(String json, Class<T> cls) {
        return new Gson().fromJson(json, cls);
    }
}
