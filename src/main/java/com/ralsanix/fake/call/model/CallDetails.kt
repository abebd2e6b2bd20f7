package com.ralsanix.fake.call.model

/**
 * One scheduled call. image is "no_photo" or a URI, audio is "none" or a path or URI, and device
 * is the phone style's index in AppData.mDeviceArrayList.
 */
class CallDetails(
    val id: Int,
    val name: String,
    val number: String,
    val date: String,
    val device: Int,
    val image: String,
    val audio: String
)
