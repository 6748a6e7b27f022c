// Stand-in for the maker's base library (not served by any registry): asks for runtime permissions behind an explaining dialog.
package com.feisukj.base.util.permission

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

object PermissionUtils {
    fun askPermission(context: Context, message: String, permissions: Array<String>, onGranted: () -> Unit) {
        if (allGranted(context, permissions)) {
            onGranted()
            return
        }
        val activity = context as FragmentActivity
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton("确定") { _, _ ->
                val fragment = PermissionFragment()
                fragment.permissions = permissions
                fragment.onGranted = onGranted
                activity.supportFragmentManager.beginTransaction().add(fragment, null).commitAllowingStateLoss()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    internal fun allGranted(context: Context, permissions: Array<String>) = permissions.all {
        !defined(context, it) || ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    // Known to the package manager, or one of the platform's own (Robolectric's package manager lists only declared ones).
    private fun defined(context: Context, permission: String) = try {
        context.packageManager.getPermissionInfo(permission, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        Manifest.permission::class.java.fields.any { it.type == String::class.java && it.get(null) == permission }
    }
}

/** Headless fragment that makes the system request and reports back once all are granted. */
class PermissionFragment : Fragment() {
    var permissions: Array<String> = emptyArray()
    var onGranted: () -> Unit = {}
    private val launcher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        val granted = PermissionUtils.allGranted(requireContext(), permissions)
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        if (granted) onGranted()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        launcher.launch(permissions)
    }
}
