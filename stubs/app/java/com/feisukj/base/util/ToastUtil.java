// Stand-in for the maker's base library (not served by any registry): short toasts from any thread.
package com.feisukj.base.util;

import android.os.Looper;
import android.widget.Toast;

import com.feisukj.base.BaseApplication;

public class ToastUtil {
    public static void showToast(String text) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            BaseApplication.handler.post(() -> showToast(text));
            return;
        }
        Toast.makeText(BaseApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
