// Stand-in for the maker's ad library (not served by any registry): the exit dialog (no ad in it).
package com.feisukj.ad;

import android.app.Activity;
import android.app.AlertDialog;

public class BackDialog {
    private final Activity activity;

    public BackDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出吗？")
                .setPositiveButton("退出", (dialog, which) -> activity.finish())
                .setNegativeButton("取消", null)
                .show();
    }
}
