/*
 * Immutable record of a device's IP address, with an optional MAC address and name.
 */
package com.valrobex.speed.bean

class Device(val ipAddress: String, val macAddress: String?, val name: String?)
