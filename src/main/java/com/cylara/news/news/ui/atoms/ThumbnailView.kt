package com.cylara.news.news.ui.atoms

import android.content.Context
import android.util.AttributeSet
import com.facebook.drawee.drawable.p
import com.facebook.drawee.view.SimpleDraweeView
import com.cylara.news.home.HomeStyleables
import com.nbcuni.telemundostation.telemundo39.R

class ThumbnailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : SimpleDraweeView(context, attrs, defStyle) {
    init {
        hierarchy.w(R.drawable.placeholder, p.c.i_3)

        context.obtainStyledAttributes(
            attrs,
            HomeStyleables.ThumbnailView,
            0,
            0,
        ).apply {
            // Attribute index 0 of the styleable, false when unset.
            val isHero = getBoolean(0, false)
            hierarchy.u(
                when {
                    // Hero thumbnails use h_2. Others keep i_3, the same value set in the first
                    // call above.
                    isHero -> p.c.h_2
                    else -> p.c.i_3
                },
            )
            // Typed arrays must be recycled after reading so they can be reused.
            recycle()
        }
    }
}
