package com.cylara.news.core.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.Toolbar
import com.cylara.news.core.extensions.dpToPx
import com.facebook.drawee.view.SimpleDraweeView

/** A toolbar that shows the station's brand image in its middle. */
class BrandToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.toolbarStyle,
) : Toolbar(context, attrs, defStyleAttr) {
    val brandImage = SimpleDraweeView(context).also {
        addView(it, LayoutParams(120.dpToPx(), 32.dpToPx(), Gravity.CENTER))
    }

    /** Shows the image at [url]; an empty one clears it. */
    fun setBrandImageUrl(url: String) {
        brandImage.setImageURI(url.ifEmpty { null })
    }
}
