package com.valrobex.speed.bean

import java.io.Serializable

/**
 * One speed test result; saved in speed.db and passed to SpeedDetailsActivity.
 */
class SpeedBean : Serializable {
    var timestamp: Long = 0
    var time: String = ""
    var title: String = ""
    //1 Wi-Fi, 0 mobile
    var type: Int = 0
    var linkSpeed: Int = 0
    var outIP: String? = null
    var inIP: String? = null
    var operator: String? = null
    var pingTime: Int = 0
    var downSpeed: Long = 0
    var upSpeed: Long = 0
}
