/*
 * Image view that shows a center-cropped placeholder and picks the loaded image's scale type from
 * the isHero XML attribute. The attribute is read once, during construction.
 */
package com.cylara.news.news.ui.atoms

import android.content.Context
import android.util.AttributeSet
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.nbcuni.telemundostation.telemundo39.R

class ThumbnailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : SimpleDraweeView(context, attrs, defStyle) {
    init {
        // The placeholder always uses CENTER_CROP, whatever the hero setting.
        hierarchy.setPlaceholderImage(R.drawable.placeholder, ScalingUtils.ScaleType.CENTER_CROP)

        context.obtainStyledAttributes(
            attrs,
            R.styleable.ThumbnailView,
            0,
            0,
        ).apply {
            // False when unset.
            val isHero = getBoolean(R.styleable.ThumbnailView_isHero, false)
            hierarchy.setActualImageScaleType(
                when {
                    // Hero thumbnails use CENTER_INSIDE. Others keep CENTER_CROP, the same value
                    // set in the first call above.
                    isHero -> ScalingUtils.ScaleType.CENTER_INSIDE
                    else -> ScalingUtils.ScaleType.CENTER_CROP
                },
            )
            // Returns the TypedArray for reuse; it must not be read after this call.
            recycle()
        }
    }
}
