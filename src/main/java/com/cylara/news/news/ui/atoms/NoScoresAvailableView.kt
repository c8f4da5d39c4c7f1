/*
 * Empty-state view that inflates its no-scores layout into itself as soon as it is built. It adds
 * no behaviour beyond that layout.
 */
package com.cylara.news.news.ui.atoms

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.cylara.news.home.databinding.NoScoresBinding

class NoScoresAvailableView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {
    private val binding: NoScoresBinding =
        NoScoresBinding.inflate(LayoutInflater.from(context), this, true)
}
