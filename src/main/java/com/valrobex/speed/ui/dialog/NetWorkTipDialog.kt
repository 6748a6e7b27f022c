package com.valrobex.speed.ui.dialog

import android.app.AlertDialog
import android.content.Context

/**
 * Warns that the test runs on mobile data; 继续 hands on to onConfirm.
 */
class NetWorkTipDialog(private val context: Context, private val onConfirm: () -> Unit) {
    fun show() {
        AlertDialog.Builder(context)
            .setMessage("当前为移动网络，测速将消耗流量，是否继续？")
            .setPositiveButton("继续") { _, _ -> onConfirm() }
            .setNegativeButton("取消", null)
            .show()
    }
}
