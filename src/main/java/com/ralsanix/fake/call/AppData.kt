package com.ralsanix.fake.call

import com.ralsanix.fake.call.model.CallDetails
import com.ralsanix.fake.call.model.DeviceDetails

/** Lists shared by the screens for the life of the process. */
object AppData {
    var mDeviceArrayList = ArrayList<DeviceDetails>()
    var mCallArrayList = ArrayList<CallDetails>()
}
