// Stand-in for the maker's base library (not served by any registry): short toasts for a given context.
package com.feisukj.base.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private final Context context;

    private ToastUtils(Context context) {
        this.context = context;
    }

    public static ToastUtils getInstance(Context context) {
        return new ToastUtils(context);
    }

    public void showShortToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
