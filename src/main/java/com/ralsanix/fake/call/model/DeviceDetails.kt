package com.ralsanix.fake.call.model

/** One phone style: its index, its picture (a drawable id) and its name. */
class DeviceDetails(val id: Int, val image: Int, val name: String)
