// Stand-in for Google's native ad templates, which no registry here serves: an empty view that
// activity_settings holds, and the style builder. No native ad ever reaches it.
package com.google.android.ads.nativetemplates

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.nativead.NativeAd

class TemplateView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun setStyles(styles: NativeTemplateStyle) {}
    fun setNativeAd(ad: NativeAd) {}
}

class NativeTemplateStyle private constructor() {
    class Builder {
        fun withMainBackgroundColor(color: ColorDrawable) = this
        fun build() = NativeTemplateStyle()
    }
}
