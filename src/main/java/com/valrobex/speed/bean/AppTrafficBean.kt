/*
 * Mutable holder that pairs an app's package name, display name and uid with a traffic count.
 */
package com.valrobex.speed.bean

class AppTrafficBean {
    var packName: String? = null
    var name: String = ""
    var uid: Int = 0
    var traffic: Long = 0
}
