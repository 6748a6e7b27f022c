/*
 * Mutable holder of a traffic count and a time, with text fields for a display number and its
 * unit.
 */
package com.valrobex.speed.bean

class TrafficBean {
    var num: String? = null
    var unit: String? = null
    var traffic: Long = 0
    var time: Long = 0
}
