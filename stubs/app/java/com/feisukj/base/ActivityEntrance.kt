// Stand-in for the maker's base library (not served by any registry): the registry of entrance activities.
package com.feisukj.base

enum class ActivityEntrance {
    HomeActivity, SplashActivityAD, SplashActivity;

    var cls: Class<*>? = null
}
