/*
 * Holds shared constants: network type codes, request addresses, preference keys with their
 * defaults, and the speed unit labels that the history list compares the stored unit setting
 * against.
 */
package com.valrobex.speed

object NstConstant {
    val NO_LOCATION_PERMISSION = listOf("_oppo")
    const val NET_TYPE_MOBILE = 0
    const val NET_TYPE_WIFI = 1
    const val URL = "https://dldir1.qq.com/qqfile/qq/PCQQ9.7.3/QQ9.7.3.28946.exe"
    const val IPURL = "http://apis.juhe.cn/ip/ipNew?ip="
    const val IPKEY = "&key=YOUR_API_KEY"
    const val CALIBRATION_FLAG = "calibration_flag"

    //校准次数
    const val CALIBRATION_NUM = "calibration_num"

    //每次校准时间
    const val CALIBRATION_TIME = "calibration_time"

    const val NUM = "num"
    const val NUM_50 = 50
    const val NUM_100 = 100
    const val NUM_10 = 10

    const val LIMIT = "limit"
    const val LIMIT_DEFAULT = 10

    //单位
    const val UNIT = "unit"
    /**
     * Each unit label is both the stored preference value and the suffix appended to formatted
     * speeds.
     */
    const val UNIT_kB = "kB/s"
    const val UNIT_Mb = "Mb/s"
    const val UNIT_Mbps = "Mbps"

    //起始日
    const val START_DAY = "start_day"
    const val START_DAY_DEFAULT = 1
}
