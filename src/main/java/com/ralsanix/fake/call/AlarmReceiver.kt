package com.ralsanix.fake.call

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives a scheduled call's alarm and starts the call screen of the phone style whose index is
 * "pref_device_pos" (the order of SelectDeviceActivity.setDevice), handing on "call_id".
 */
class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val screen = CALL_SCREENS.getOrNull(intent.getIntExtra("pref_device_pos", 0)) ?: return
        val call = Intent(context, screen)
        call.putExtra("call_id", intent.getIntExtra("call_id", -1))
        call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(call)
    }

    companion object {
        private val CALL_SCREENS = arrayOf(
            OppoCallF11Activity::class.java, SamsungCallActivity::class.java,
            AndroidXiaomi9CallActivity::class.java, iosCallActivity::class.java,
            OppoCallActivity::class.java, Samung9CallActivity::class.java,
            IosCallSlideActivity::class.java, OnePlusCallActivity::class.java,
            SamsungMActivity::class.java, MotoCallActivity::class.java,
            AndroidNougatCallActivity::class.java, MIUICallActivity::class.java
        )
    }
}
