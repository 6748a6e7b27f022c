/*
 * Immutable reading of an integer signal value, with the location where it was taken and an
 * optional time.
 */
package com.valrobex.speed.bean

class SignalBean(val location: String, val time: String?, val signal: Int)
