package com.ralsanix.fake.call

/*
 * The twelve incoming call screens, one per phone style, in the order of
 * SelectDeviceActivity.setDevice. Each holds only its own look, a plain placeholder background
 * colour; CallScreenActivity does the rest.
 */

class OppoCallF11Activity : CallScreenActivity(R.color.styleOppoF11)

class SamsungCallActivity : CallScreenActivity(R.color.styleSamsungS7)

class AndroidXiaomi9CallActivity : CallScreenActivity(R.color.styleXiaomi9)

class iosCallActivity : CallScreenActivity(R.color.styleIos)

class OppoCallActivity : CallScreenActivity(R.color.styleOppo)

class Samung9CallActivity : CallScreenActivity(R.color.styleS10)

class IosCallSlideActivity : CallScreenActivity(R.color.styleIosSlide)

class OnePlusCallActivity : CallScreenActivity(R.color.styleOnePlus)

class SamsungMActivity : CallScreenActivity(R.color.styleSamsungS20)

class MotoCallActivity : CallScreenActivity(R.color.styleMotoG8)

class AndroidNougatCallActivity : CallScreenActivity(R.color.styleNougat)

class MIUICallActivity : CallScreenActivity(R.color.styleMiui)
